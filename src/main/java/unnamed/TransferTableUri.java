package unnamed;

import android.net.Uri;

import com.hihonor.android.wfdft.provider.WiFiDirectProvider;

/**
 * Content uri of the per-file transfer table of WiFiDirectProvider.
 */
public class TransferTableUri {
    private static final Uri CONTENT_URI =
            Uri.parse("content://" + WiFiDirectProvider.AUTHORITY + "/" + WiFiDirectProvider.TRANSFER_TABLE);

    public static Uri getContentUri() {
        return CONTENT_URI;
    }
}
