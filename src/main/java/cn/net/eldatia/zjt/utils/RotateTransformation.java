/*
 * Glide bitmap transformation that rotates each decoded image by a fixed angle; equals, hashCode
 * and updateDiskCacheKey all derive from that angle, so Glide's memory and disk caches keep one
 * entry per angle.
 */
package cn.net.eldatia.zjt.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Glide transformation that turns the image by a number of degrees (clockwise).
 */
public class RotateTransformation extends BitmapTransformation {
    private static final String ID = "cn.net.eldatia.zjt.utils.RotateTransformation";
    private final float degrees;

    public RotateTransformation(Context context, float degrees) {
        this.degrees = degrees;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The whole bitmap is drawn through the matrix with filtering, so the output size follows
        // the rotation: a 200x100 image turned 90 degrees comes back 100x200.
        return Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(), toTransform.getHeight(), matrix, true);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RotateTransformation && ((RotateTransformation) o).degrees == degrees;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + Float.floatToIntBits(degrees);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The key text is the class id followed by the angle as text, such as the id plus "90.0",
        // so two transformations with equal angles share cached results.
        messageDigest.update((ID + degrees).getBytes(StandardCharsets.UTF_8));
    }
}
