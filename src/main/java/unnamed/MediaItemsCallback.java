/*
 * Turns a list of MediaBrowserCompat.MediaItem results into Parcels and hands them to a
 * MediaResultSender; a null list is passed on as null rather than as an empty list.
 */
package unnamed;

import android.os.Parcel;
import android.support.v4.media.MediaBrowserCompat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MediaItemsCallback extends BrowserResultBase {
    public final MediaItemSource subscriber;
    public final MediaResultSender result;

    public MediaItemsCallback(MediaItemSource subscriber, Object id, MediaResultSender result) {
        super(id);
        this.subscriber = subscriber;
        this.result = result;
    }

    @Override
    public void onResult(Object items) {
        this.sendItemsAsParcels((List) items);
    }

    public void sendItemsAsParcels(List items) {
        List parcels;
        // Used as the writeToParcel flags, so every item is written with flags 0.
        int i = 0;
        if (items != null) {
            parcels = new ArrayList();
            Iterator iterator = items.iterator();
            MediaBrowserCompat.MediaItem item;
            while (iterator.hasNext()) {
                item = (MediaBrowserCompat.MediaItem)iterator.next();
                // Each item gets its own freshly obtained Parcel, which is added to the list and
                // not recycled here; the parcels go to the receiver of sendResult.
                Parcel parcel = Parcel.obtain();
                item.writeToParcel(parcel, i);
                parcels.add(parcel);
            }
        }
        else {
            parcels = null;
        }
        this.result.sendResult(parcels);

    }
}
