/*
 * Shrinks pictures for upload. The path variant decodes with a power-of-two sample size, turns the
 * picture upright from its EXIF orientation, then hands it to the bitmap variant. That variant
 * scales the longer side down to 1280 and writes a JPEG at quality 80 into the app's cache folder.
 * Both return null when decoding or writing fails.
 */
package com.zalnolor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Pictures made small enough to upload: at most MAX_SIDE pixels a side, as JPEG. */
public class ImageCompress {
    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 80;

    /** The rotation the camera wrote into the picture's EXIF data, in degrees. */
    public static int getBitmapDegree(String path) {
        try {
            // Only the three plain rotations are mapped; mirrored orientations, a missing tag and
            // an unreadable file all give 0.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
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
            return 0;
        }
    }

    public static Bitmap rotateBitmapByDegree(Bitmap bitmap, int degree) {
        if (degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Writes the bitmap, scaled down to fit, to dir/name.ext in the temporary folder; null on failure. */
    public static File scal(Bitmap bitmap, Context context, String dir, String name, String ext) {
        // Example: 4000x3000 gives scale 0.32 and 1280x960; pictures already within 1280 keep
        // scale 1 and are not copied.
        float scale = Math.min(1f, (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
        }
        File folder = new File(SystemUtil.getTempPath(context, dir));
        folder.mkdirs();
        File file = new File(folder, name + "." + ext);
        try (OutputStream out = new FileOutputStream(file)) {
            // The data is JPEG whatever ext says.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out) ? file : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The picture at srcPath, upright and scaled down, written as in scal(Bitmap, ...). */
    public static File scal(String srcPath, Context context, String dir, String name, String ext) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds only outWidth and outHeight are filled; no pixels are kept.
        BitmapFactory.decodeFile(srcPath, options);
        options.inSampleSize = 1;
        // Doubles the sample size while the halved longer side would still reach 1280: a
        // 4000-pixel side stops at 2, decoding about 2000 pixels, and the exact fit is left to
        // scal(Bitmap, ...).
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            return null;
        }
        return scal(rotateBitmapByDegree(bitmap, getBitmapDegree(srcPath)), context, dir, name, ext);
    }
}
