/*
 * Runs a QR scan as its own screen. It opens the camera once the preview surface exists, asks for
 * one preview frame at a time, and posts each frame to the decode thread's handler as a DECODE
 * message. DecodeHandler answers on the UI thread with handleDecode, which ends the activity with
 * the text as "ipaddr", or with requestPreviewFrame for another try. onResume starts a new decode
 * thread; onPause closes the camera and queues QUIT, so each resume starts fresh.
 */
package com.selletor.dse.ebridge.acme.common.zxing.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The QR scanner started with the action com.selletor.dse.ebridge.acme.common.zxing.qrcode.SCAN
 * (SmbPrintDiscoveryFragment, request 12). It shows the camera preview under a ViewfinderView,
 * hands one preview frame at a time to the DecodeThread and returns the decoded text as the
 * result extra "ipaddr". Without a camera, or on Back, the result is RESULT_CANCELED.
 */
public class CameraQRCodeCapture extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback
{
    private SurfaceView surfaceView;
    private ViewfinderView viewfinderView;
    private DecodeThread decodeThread;
    private Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        surfaceView = new SurfaceView(this);
        viewfinderView = new ViewfinderView(this, null);
        root.addView(surfaceView);
        // Added after the SurfaceView so it is drawn on top of the preview.
        root.addView(viewfinderView);
        setContentView(root);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        decodeThread = new DecodeThread(this, new ArrayList<BarcodeFormat>(), null,
                new ViewfinderResultPointCallback(viewfinderView));
        decodeThread.start();
        surfaceView.getHolder().addCallback(this);
        // addCallback does not report a surface that already exists, so a surface kept from before
        // the pause is opened here directly.
        if (surfaceView.getHolder().getSurface() != null && surfaceView.getHolder().getSurface().isValid())
        {
            surfaceCreated(surfaceView.getHolder());
        }
    }

    @Override
    protected void onPause()
    {
        surfaceView.getHolder().removeCallback(this);
        closeCamera();
        if (decodeThread != null)
        {
            decodeThread.getHandler().obtainMessage(DecodeHandler.QUIT).sendToTarget();
            decodeThread = null;
        }
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        try
        {
            // Camera.open() gives the first back-facing camera, or null when there is none. The
            // null is turned into an exception so it takes the same cancel path as other open
            // failures.
            camera = Camera.open();
            if (camera == null)
            {
                throw new IOException("no back-facing camera");
            }
            camera.setPreviewDisplay(holder);
            Camera.Size size = camera.getParameters().getPreviewSize();
            // The viewfinder needs the preview size to scale decoder points onto the view.
            viewfinderView.setFrameSize(size.width, size.height);
            camera.startPreview();
            // Starts the one-frame-at-a-time loop; later frames are requested only through
            // DecodeHandler.
            requestPreviewFrame();
        }
        catch (IOException | RuntimeException e)
        {
            closeCamera();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        closeCamera();
    }

    /** Asks the camera for one more preview frame. */
    void requestPreviewFrame()
    {
        if (camera != null)
        {
            camera.setOneShotPreviewCallback(this);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera frameCamera)
    {
        if (decodeThread != null)
        {
            Camera.Size size = frameCamera.getParameters().getPreviewSize();
            // Width and height travel as arg1 and arg2 and the frame bytes as obj, the layout
            // DecodeHandler.handleMessage reads.
            decodeThread.getHandler().obtainMessage(DecodeHandler.DECODE, size.width, size.height, data).sendToTarget();
        }
    }

    /** Called on the UI thread with the text of the QR code: it is handed back as "ipaddr". */
    void handleDecode(String text)
    {
        Intent result = new Intent();
        result.putExtra("ipaddr", text);
        setResult(RESULT_OK, result);
        finish();
    }

    private void closeCamera()
    {
        if (camera != null)
        {
            // The callback is cleared before stopping and releasing so no further frame reaches
            // this activity. Nulling the field makes later calls, such as surfaceDestroyed after
            // onPause, do nothing.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
