/*
 * Holds the text and the requested edge length. On toBitmap it encodes them with ZXing into a bit
 * matrix, copies that matrix pixel by pixel into an int array, and wraps the array in a new ARGB
 * bitmap.
 */
package app.qrcode;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Draws text as a square QR code image, black on white, with the ZXing encoder.
 */
public class QrCodeWriter {
    private final String contents;
    private final int size;

    public QrCodeWriter(String contents, int size) {
        this.contents = contents;
        this.size = size;
    }

    public Bitmap toBitmap() throws WriterException {
        // ZXing may return a matrix larger than size when the code does not fit, so the loops use
        // the matrix's own width and height.
        BitMatrix matrix = new QRCodeWriter().encode(contents, BarcodeFormat.QR_CODE, size, size);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The row-major index y * width + x matches the stride of width that setPixels
                // uses below.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
