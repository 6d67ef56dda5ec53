package app.evlatra;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers: image files decoded at a reduced size and turned upright by their EXIF
 * orientation, and bitmaps and image files rotated.
 */
public final class ImageUtils {

    private ImageUtils() {
    }

    /**
     * The clockwise turn in degrees that the file's EXIF orientation asks for; 0 without one.
     */
    public static int getImageRotation(String path) {
        try {
            // Mirrored and transposed orientations fall through to default and get no turn.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // An unreadable file counts as upright.
            return 0;
        }
    }

    /**
     * Decodes the file upright, subsampled by the largest power of two that keeps it at least
     * reqWidth x reqHeight; null if the file cannot be decoded.
     */
    public static Bitmap decodeBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int rotation = getImageRotation(path);
        // A 90 or 270 degree turn swaps the sides, so the sample size is picked for the upright
        // size.
        boolean turned = rotation % 180 != 0;
        int width = turned ? options.outHeight : options.outWidth;
        int height = turned ? options.outWidth : options.outHeight;
        options.inSampleSize = 1;
        // Example: 4000x3000 for 1000x700 gives 2000x1500 at 2 and 1000x750 at 4, but only 500
        // wide at 8, so the sample size is 4.
        while (width / (options.inSampleSize * 2) >= reqWidth && height / (options.inSampleSize * 2) >= reqHeight) {
            options.inSampleSize *= 2;
        }
        // The second pass decodes the pixels at the chosen sample size.
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // A failed decode returns null without rotating.
        return bitmap == null || rotation == 0 ? bitmap : rotate(bitmap, rotation);
    }

    /**
     * As decodeBitmap, then shrunk to fit maxWidth x maxHeight keeping the aspect ratio.
     */
    public static Bitmap decodeScaledBitmap(String path, int maxWidth, int maxHeight) {
        Bitmap bitmap = decodeBitmap(path, maxWidth, maxHeight);
        if (bitmap == null) {
            return null;
        }
        // Example: a 1000x750 decode for 800x800 gives scale min(0.8, 1.07) = 0.8, so the result
        // is 800x600.
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        // Never enlarges: a decode already within bounds is returned as it is.
        if (scale >= 1) {
            return bitmap;
        }
        // Each side is at least one pixel, because a zero size makes bitmap creation throw.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /**
     * A new bitmap turned clockwise by the given degrees.
     */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Writes src turned clockwise by the given degrees to dst as a JPEG whose JFIF header gives
     * dpi as the image resolution.
     */
    public static void rotateImage(File src, File dst, int degrees, int dpi) throws IOException {
        // Decoded at full size with no EXIF turn, so degrees is the only rotation applied.
        Bitmap bitmap = BitmapFactory.decodeFile(src.getAbsolutePath());
        if (bitmap == null) {
            throw new IOException("Cannot decode " + src);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG quality 90 on the 0 to 100 scale.
        rotate(bitmap, degrees).compress(Bitmap.CompressFormat.JPEG, 90, out);
        byte[] jpeg = out.toByteArray();
        // JFIF APP0 segment: "JFIF" at 6, density unit at 13 (1 = dots per inch), X and Y density
        // at 14 and 16, big endian.
        if (jpeg.length > 17 && new String(jpeg, 6, 4, "US-ASCII").equals("JFIF")) {
            jpeg[13] = 1;
            // Example: 300 dpi is 0x012C, so bytes 14 and 16 get 0x01 and bytes 15 and 17 get
            // 0x2C. Only the low 16 bits of dpi are kept.
            jpeg[14] = jpeg[16] = (byte) (dpi >> 8);
            jpeg[15] = jpeg[17] = (byte) dpi;
        }
        // Overwrites dst; it does not append.
        try (FileOutputStream fos = new FileOutputStream(dst)) {
            fos.write(jpeg);
        }
    }
}
