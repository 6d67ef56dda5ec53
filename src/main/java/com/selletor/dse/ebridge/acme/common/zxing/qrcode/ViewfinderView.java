package com.selletor.dse.ebridge.acme.common.zxing.qrcode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawn over the camera preview: darkens everything outside a centred square frame and marks the
 * candidate points the decoder reports (in preview-frame coordinates, scaled to the view).
 */
public final class ViewfinderView extends View
{
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<ResultPoint> possibleResultPoints = new ArrayList<>();
    /**
     * 1, not 0, so scaling points before setFrameSize never divides by zero.
     */
    private int frameWidth = 1;
    private int frameHeight = 1;

    public ViewfinderView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /** The size of the preview frames, so that result points can be placed on the view. */
    void setFrameSize(int width, int height)
    {
        // Clamped to at least 1 for the same reason.
        frameWidth = Math.max(width, 1);
        frameHeight = Math.max(height, 1);
    }

    /** May be called from the decode thread. */
    public void addPossibleResultPoint(ResultPoint point)
    {
        // Locked because the decode thread adds points while onDraw reads them on the UI thread.
        // postInvalidate may be called off the UI thread.
        synchronized (possibleResultPoints)
        {
            possibleResultPoints.add(point);
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        int width = getWidth();
        int height = getHeight();
        // A centred square of three quarters of the shorter side. A 1080x1920 view gives side 810
        // and a frame from 135,555 to 945,1365.
        int side = Math.min(width, height) * 3 / 4;
        Rect frame = new Rect((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2);

        // Translucent black over the four strips around the frame.
        paint.setColor(0x60000000);
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        paint.setColor(Color.YELLOW);
        synchronized (possibleResultPoints)
        {
            for (ResultPoint point : possibleResultPoints)
            {
                // Preview coordinates are scaled to the view, so x 960 in a 1920-wide frame lands
                // at 540 in a 1080-wide view.
                canvas.drawCircle(point.getX() * width / frameWidth, point.getY() * height / frameHeight, 6, paint);
            }
            // Each point is drawn once and then dropped, so only points reported since the last
            // draw appear.
            possibleResultPoints.clear();
        }
    }
}
