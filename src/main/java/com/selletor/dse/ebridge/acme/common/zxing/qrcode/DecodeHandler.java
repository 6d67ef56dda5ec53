/*
 * Handles the decode thread's messages. Each DECODE frame is decoded with one reader reused across
 * frames, and the outcome goes back to CameraQRCodeCapture on the UI thread; QUIT stops the
 * looper.
 */
package com.selletor.dse.ebridge.acme.common.zxing.qrcode;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Hashtable;

/**
 * Runs on the DecodeThread: decodes one camera preview frame (NV21, luminance first) per DECODE
 * message and reports the text, or asks the capture for the next frame when nothing was found.
 */
final class DecodeHandler extends Handler
{
    static final int DECODE = 1;
    static final int QUIT = 2;

    private final CameraQRCodeCapture capture;
    private final MultiFormatReader reader;

    DecodeHandler(CameraQRCodeCapture capture, Hashtable<DecodeHintType, Object> hints)
    {
        // Binds to the looper of the thread that builds it, so decoding runs on whichever thread
        // creates this handler.
        super(Looper.myLooper());
        this.capture = capture;
        this.reader = new MultiFormatReader();
        this.reader.setHints(hints);
    }

    @Override
    public void handleMessage(Message message)
    {
        if (message.what == DECODE)
        {
            decode((byte[]) message.obj, message.arg1, message.arg2);
        }
        else if (message.what == QUIT)
        {
            Looper.myLooper().quit();
        }
    }

    private void decode(byte[] data, int width, int height)
    {
        // Only the first width*height bytes, the luminance plane of an NV21 frame, are read. The
        // whole frame is used, uncropped and unmirrored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try
        {
            final Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            capture.runOnUiThread(() -> capture.handleDecode(result.getText()));
        }
        catch (ReaderException re)
        {
            // Nothing was found in this frame, so another frame is requested, which keeps the
            // one-shot loop going.
            capture.runOnUiThread(capture::requestPreviewFrame);
        }
        finally
        {
            // Clears the reader's state after every attempt, found or not.
            reader.reset();
        }
    }
}
