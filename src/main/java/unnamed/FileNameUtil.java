/*
 * Stateless helper used wherever a file name must match however its accents were typed.
 */
package unnamed;

import java.text.Normalizer;

/**
 * File names travel in Unicode normalization form C, so a name typed with combining marks and
 * its precomposed spelling arrive as the same name.
 */
public class FileNameUtil {
    public static String normalize(String fileName) {
        // java.text.Normalizer throws NullPointerException for a null name, so callers must pass
        // one.
        return Normalizer.normalize(fileName, Normalizer.Form.NFC);
    }
}
