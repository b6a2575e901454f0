/*
 * A bitmap drawable for an item snapshot that draws through a clip, an offset and a scale.
 * Snapshots created with a pos other than 0 start at 0.85 scale on both axes. The static setters
 * let other classes move the clip origin and the offset.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

class ItemBitmapDrawable extends BitmapDrawable {
    public final HwRecyclerView recyclerView;
    private int offsetX = 0;
    private int offsetY = 0;
    private int clipX;
    private int clipY;
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    private ItemBitmapDrawable(HwRecyclerView recyclerView, Resources res, Bitmap bitmap, int pos) {
        super(res, bitmap);
        this.recyclerView = recyclerView;
        if (pos != 0) {
            this.scaleX = 0.85f;
            this.scaleY = 0.85f;
        }
    }

    public ItemBitmapDrawable(HwRecyclerView recyclerView, Resources res, Bitmap bitmap, int pos,
            QuinticEaseOutInterpolator interpolator) {
        this(recyclerView, res, bitmap, pos);
    }

    private void setScale(float sx, float sy) {
        this.scaleX = sx;
        this.scaleY = sy;
    }

    private void setClipPosition(int x, int y) {
        clipX = x;
        clipY = y;
    }

    public static void setClipPositionOf(ItemBitmapDrawable drawable, int x, int y) {
        drawable.setClipPosition(x, y);
    }

    private void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    public static void setOffsetOf(ItemBitmapDrawable drawable, int x, int y) {
        drawable.setOffset(x, y);
    }

    @Override
    public void draw(Canvas canvas) {
        if (canvas == null) {
            Log.e("HwRecyclerView", "draw: canvas is null");
            return;
        }
        // The clip hides everything above and to the left of (clipX, clipY), and the bitmap origin
        // moves to the clip corner plus the offset. For example, clip (0, 40) with offset (0, -10)
        // draws from y 30 with its top 10 pixels cut. The scale is applied after the translation,
        // so the image shrinks around that origin, and save and restore keep these changes off the
        // rest of the canvas.
        canvas.save();
        canvas.clipRect(clipX, clipY, canvas.getWidth(), canvas.getHeight());
        canvas.translate(offsetX + clipX, offsetY + clipY);
        canvas.scale(scaleX, scaleY);
        super.draw(canvas);
        canvas.restore();
    }
}
