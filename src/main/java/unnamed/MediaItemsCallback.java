package unnamed;

import android.os.Parcel;
import android.support.v4.media.MediaBrowserCompat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MediaItemsCallback extends BrowserResultBase {
    public final MediaItemSource subscriber;
    public final MediaResultSender result;

    public MediaItemsCallback(MediaItemSource subscriber, Object obj, MediaResultSender result) {
        super(obj);
        this.subscriber = subscriber;
        this.result = result;
    }

    @Override
    public void onResult(Object obj) {
        // The result must be a List of MediaBrowserCompat.MediaItem; any other type throws
        // ClassCastException.
        this.sendItemsAsParcels((List) obj);
    }

    /**
     * Each item is written into its own obtained Parcel with flags 0. Nothing here recycles those
     * parcels once they are passed to the sender.
     */
    public void sendItemsAsParcels(List items) {
        List parcels;
        int i = 0;
        if (items != null) {
            parcels = new ArrayList();
            Iterator iterator1 = items.iterator();
            MediaBrowserCompat.MediaItem item;
            while (iterator1.hasNext()) {
                item = (MediaBrowserCompat.MediaItem)iterator1.next();
                Parcel obtain = Parcel.obtain();
                item.writeToParcel(obtain, i);
                parcels.add(obtain);
            }
        }
        else {
            // A null item list is passed on as null, while an empty list is passed on as an empty
            // list.
            parcels = null;
        }
        this.result.sendResult(parcels);

    }
}
