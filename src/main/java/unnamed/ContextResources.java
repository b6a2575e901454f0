/*
 * Resources wrapper that lets ResourceCache adjust each drawable it loads, holding the Context
 * only through a weak reference.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.lang.ref.WeakReference;

public class ContextResources extends ResourcesBase {
    public final WeakReference contextRef;

    public ContextResources(Context ctx, Resources real) {
        super(real);
        contextRef = new WeakReference<Context>(ctx);
    }

    @Override
    public Drawable getDrawable(int i) throws Resources.NotFoundException {
        Drawable drawable = super.getDrawable(i);
        // If the Context has been collected or no drawable came back, the drawable is returned
        // without going through ResourceCache.
        Context ctx = (Context) contextRef.get();
        if (drawable != null && ctx != null) {
            ResourceCache.getInstance().applyToDrawable(ctx, i, drawable);
        }
        return drawable;
    }
}
