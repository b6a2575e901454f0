/*
 * Delivers a media-browser result through a ResultReceiver, sending the Bundle with code 0 on
 * success and with code -1 on error.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.os.ResultReceiver;

import androidx.media.MediaBrowserServiceCompat;

public class BrowserResultSender extends BrowserResultBase {
    public final MediaBrowserServiceCompat compat;
    public final ResultReceiver receiver;

    public BrowserResultSender(MediaBrowserServiceCompat compat, Object id, ResultReceiver receiver) {
        super(id);
        this.compat = compat;
        this.receiver = receiver;
    }

    @Override
    public void onResult(Object result) {
        // The result is cast to Bundle, so a non-null result of another type throws
        // ClassCastException.
        sendResult((Bundle) result);
    }

    public void sendResult(Bundle bundle) {
        this.receiver.send(0, bundle);
    }

    @Override
    public void onError(Bundle bundle) {
        this.receiver.send(-1, bundle);
    }
}
