/*
 * Adapts the platform MediaBrowserService item-load call: it wraps the platform Result in a
 * MediaResultSender and passes the item id to the MediaBrowserServiceImpl held in the base class's
 * impl field.
 */
package unnamed;

import android.content.Context;
import android.service.media.MediaBrowserService;

public class MediaBrowserLoader extends MediaBrowserServiceBase {
    public MediaBrowserLoader(Context context, MediaBrowserServiceImpl mediaBrowserService) {
        super(context, mediaBrowserService);
    }

    @Override
    public void onLoadItem(String itemId, MediaBrowserService.Result result) {
        MediaBrowserServiceImpl mediaBrowserService = (MediaBrowserServiceImpl)super.impl;
        MediaResultSender sendResult = new MediaResultSender(result);
        mediaBrowserService.onLoadItem(itemId, sendResult);
    }
}
