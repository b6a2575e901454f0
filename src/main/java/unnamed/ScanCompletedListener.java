/*
 * Media-scanner completion callback: it starts an ACTION_VIEW intent for the stored file path and
 * MIME type, and shows a failure toast when no app can open that type.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.widget.Toast;

import com.hihonor.android.wfdft.R;

/**
 * Once the media scanner has seen a received file, opens it with a viewer for its type.
 */
public class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {
    public final Context context;
    public final String mimeType;
    public final String filePath;

    public ScanCompletedListener(Context context, String mimeType, String filePath, Object unused) {
        this.context = context;
        this.mimeType = mimeType;
        this.filePath = filePath;
    }

    @Override
    public void onScanCompleted(String path, Uri scannedUri) {
        // The path and URI reported by the scanner are ignored; the URI comes from the path given
        // at construction.
        Uri uri = FileTransferNotifier.getUriForFile(filePath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        // NEW_TASK is needed to start an activity from a context that may not be an Activity, and
        // the read grant lets the chosen viewer open the URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AppLogger.error("FTSHistoryListActivity", "no activity for handling ACTION_VIEW intent");
            Toast.makeText(context, R.string.file_open_fail_Toast, Toast.LENGTH_SHORT).show();
        }
    }
}
