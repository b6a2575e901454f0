/*
 * Builds the session table's content URI once, from the provider's authority and table name, and
 * always hands out that same instance.
 */
package unnamed;

import android.net.Uri;

import com.hihonor.android.wfdft.provider.WiFiDirectProvider;

/**
 * Content uri of the per-session summary table of WiFiDirectProvider.
 */
public class SessionTableUri {
    private static final Uri CONTENT_URI =
            Uri.parse("content://" + WiFiDirectProvider.AUTHORITY + "/" + WiFiDirectProvider.SESSION_TABLE);

    public static Uri getContentUri() {
        return CONTENT_URI;
    }
}
