/*
 * Runs a looper thread that owns the DecodeHandler, so decoding happens off the caller's thread.
 * The constructor builds the ZXing hints once. run then prepares the looper, creates the handler
 * with those hints, releases the latch and loops. getHandler blocks other threads on that latch
 * until the handler exists.
 */
package com.selletor.dse.ebridge.acme.common.zxing.qrcode;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPointCallback;

import java.util.Collection;
import java.util.Hashtable;
import java.util.concurrent.CountDownLatch;

public class DecodeThread extends Thread
{
    private final CameraQRCodeCapture capture;
    private final CountDownLatch handlerInitLatch;
    private final Hashtable<DecodeHintType, Object> hints;
    private Handler handler;

    public DecodeThread(CameraQRCodeCapture capture, Collection<BarcodeFormat> decodeFormats,
            String characterSet, ResultPointCallback resultPointCallback)
    {
        this.capture = capture;
        this.handlerInitLatch = new CountDownLatch(1);

        hints = new Hashtable<DecodeHintType, Object>(3);

        // The caller's own collection is extended with DecodeFormats.FORMATS and stored as the
        // POSSIBLE_FORMATS hint, so the caller sees the added formats.
        decodeFormats.addAll(DecodeFormats.FORMATS);

        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        if (characterSet != null)
        {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
    }

    public Handler getHandler()
    {
        try
        {
            // If interrupted before run assigns the handler, this returns null.
            handlerInitLatch.await();
        }
        catch (InterruptedException ie)
        {
            // Interrupted while waiting; return the handler as it is.
        }
        return handler;
    }

    @Override
    public void run()
    {
        Looper.prepare();
        handler = new DecodeHandler(capture, hints);
        handlerInitLatch.countDown();
        Looper.loop();
    }

}
