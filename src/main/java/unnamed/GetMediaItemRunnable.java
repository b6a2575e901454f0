package unnamed;

import android.os.IBinder;
import android.support.v4.os.ResultReceiver;
import android.util.Log;

public class GetMediaItemRunnable implements Runnable {
    public final ServiceCallbacks callback;

    public final MediaBrowserServiceCompat2 service;

    public final String mediaId;

    public final ResultReceiver receiver;

    public GetMediaItemRunnable(MediaBrowserServiceCompat2 mediaBrowserServiceCompat2, ServiceCallbacks serviceCallbacks, String str, ResultReceiver resultReceiver) {
        this.service = mediaBrowserServiceCompat2;
        this.callback = serviceCallbacks;
        this.mediaId = str;
        this.receiver = resultReceiver;
    }

    @Override
    public void run() {
        // The client is looked up by its callback binder. An unregistered callback is logged and
        // dropped, so the receiver gets nothing from this run.
        IBinder asBinder = this.callback.asBinder();
        ClientConnection clientConnection = (ClientConnection) this.service.owner.connections.get(asBinder);
        if (clientConnection == null) {
            Log.w("MBServiceCompat", "getMediaItem for callback that isn't registered id=" + this.mediaId);
            return;
        }
        ServiceActions sa = this.service.owner;
        sa.performLoadItem(this.mediaId, clientConnection, this.receiver);
    }
}
