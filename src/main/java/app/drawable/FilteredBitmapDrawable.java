/*
 * Wraps a bitmap as a Drawable that draws it unscaled at the canvas origin, with dithering and
 * bitmap filtering on. Alpha and color filter are stored on the one Paint, so they affect every
 * later draw, and all size reports come straight from the bitmap.
 */
package app.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class FilteredBitmapDrawable extends Drawable {
    protected Bitmap bitmap;
    protected Paint paint;

    public FilteredBitmapDrawable(Bitmap b) {
        bitmap = b;
        paint = new Paint();
        paint.setDither(true);
        paint.setFilterBitmap(true);
    }

    @Override
    public void draw(Canvas c) {
        c.drawBitmap(bitmap, 0, 0, paint);
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getMinimumHeight() {
        return bitmap.getHeight();
    }

    @Override
    public int getMinimumWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getOpacity() {
        // Reported as translucent whatever the bitmap's pixels are, so callers never treat it as
        // opaque.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }
}
