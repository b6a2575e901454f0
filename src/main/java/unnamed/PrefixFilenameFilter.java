/*
 * Filename filter that accepts entries whose names start with the stored prefix, rejects a null
 * name and ignores the directory.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

public class PrefixFilenameFilter implements FilenameFilter {
    public String prefix;

    public PrefixFilenameFilter(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public boolean accept(File dir, String name) {
        return name != null && name.startsWith(this.prefix);
    }
}
