package cn.edu.brarador.cqutprint.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Image helpers for uploads and scans. Every file written is a JPEG.
 */
public class BitmapUtils {
    /** Longest side of an image prepared for upload. */
    private static final int UPLOAD_MAX_SIDE = 1920;
    /** An A4 page at 300 dpi is 2480 x 3508 pixels. */
    private static final int A4_SHORT_SIDE = 2480;
    private static final int A4_LONG_SIDE = 3508;
    private static final int JPEG_QUALITY = 85;

    /**
     * Writes a copy of the image at srcPath to dstPath, scaled down so its longer side is at most
     * 1920 px. Returns false when the source cannot be decoded or the copy cannot be written.
     */
    public static boolean getBitmap(String srcPath, String dstPath) {
        Bitmap bitmap = decodeSampled(srcPath, UPLOAD_MAX_SIDE, UPLOAD_MAX_SIDE);
        if (bitmap == null) {
            return false;
        }
        bitmap = scaleToFit(bitmap, UPLOAD_MAX_SIDE, UPLOAD_MAX_SIDE);
        return saveBmpSyn(dstPath, bitmap);
    }

    /**
     * Writes a copy of the image at srcPath to dstPath that fits an A4 page at 300 dpi (2480 x
     * 3508, either way round), for scanned pages.
     */
    public static boolean getA4ScaleCompressBitmap(String srcPath, String dstPath) {
        Bitmap bitmap = decodeSampled(srcPath, A4_LONG_SIDE, A4_LONG_SIDE);
        if (bitmap == null) {
            return false;
        }
        if (bitmap.getWidth() > bitmap.getHeight()) {
            bitmap = scaleToFit(bitmap, A4_LONG_SIDE, A4_SHORT_SIDE);
        } else {
            bitmap = scaleToFit(bitmap, A4_SHORT_SIDE, A4_LONG_SIDE);
        }
        return saveBmpSyn(dstPath, bitmap);
    }

    /**
     * A new bitmap turned clockwise by degree; null when bitmap is null.
     */
    public static Bitmap rotateBimap(Bitmap bitmap, int degree) {
        if (bitmap == null) {
            return null;
        }
        if (degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Decodes the image at path and turns it by degree; null when it cannot be decoded.
     */
    public static Bitmap rotateBimap(String path, int degree) {
        if (path == null) {
            return null;
        }
        return rotateBimap(BitmapFactory.decodeFile(path), degree);
    }

    /**
     * Writes bitmap to path on a background thread and returns at once.
     */
    public static void saveBmp(final String path, final Bitmap bitmap) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                saveBmpSyn(path, bitmap);
            }
        }).start();
    }

    /**
     * Writes bitmap to path as a JPEG before returning; false when it cannot be written.
     */
    public static boolean saveBmpSyn(String path, Bitmap bitmap) {
        if (path == null || bitmap == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The drawable's own bitmap, or the drawable drawn at its intrinsic size (1 x 1 when it has
     * none).
     */
    public static Bitmap drawableToBitamp(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    private static Bitmap decodeSampled(String path, int maxWidth, int maxHeight) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= maxWidth || options.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    private static Bitmap scaleToFit(Bitmap bitmap, int maxWidth, int maxHeight) {
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        if (scale >= 1f) {
            return bitmap;
        }
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
