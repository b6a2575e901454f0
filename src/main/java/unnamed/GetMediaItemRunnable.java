/*
 * Task that finds the client connection registered for a callback's binder and asks the owning
 * service to load one media item into the given result receiver.
 */
package unnamed;

import android.os.IBinder;
import android.support.v4.os.ResultReceiver;
import android.util.Log;

public class GetMediaItemRunnable implements Runnable {
    public final ServiceCallbacks callback;

    public final ServiceBinderImpl service;

    public final String mediaId;

    public final ResultReceiver receiver;

    public GetMediaItemRunnable(ServiceBinderImpl service, ServiceCallbacks callback, String mediaId, ResultReceiver receiver) {
        this.service = service;
        this.callback = callback;
        this.mediaId = mediaId;
        this.receiver = receiver;
    }

    @Override
    public void run() {
        IBinder binder = this.callback.asBinder();
        // Connections are keyed by the callback's binder, so a callback whose binder was never
        // registered yields null, and the request is dropped after a warning.
        ClientConnection clientConnection = (ClientConnection) this.service.owner.connections.get(binder);
        if (clientConnection == null) {
            Log.w("MBServiceCompat", "getMediaItem for callback that isn't registered id=" + this.mediaId);
            return;
        }
        this.service.owner.performLoadItem(this.mediaId, clientConnection, this.receiver);
    }
}
