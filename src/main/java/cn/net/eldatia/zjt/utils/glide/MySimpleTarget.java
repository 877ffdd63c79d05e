/*
 * Glide CustomTarget for bitmaps: when a load finishes, it wraps the bitmap as a drawable, tints
 * it with the colour given at construction and sets the result on each ImageView passed in, in
 * order.
 */
package cn.net.eldatia.zjt.utils.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.net.eldatia.zjt.utils.DrawableUtil;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Glide target that tints the loaded bitmap with one colour and shows it in every view given.
 */
public class MySimpleTarget extends CustomTarget<Bitmap> {
    private final int color;
    private final ImageView[] imageViews;

    public MySimpleTarget(int color, ImageView... imageViews) {
        this.color = color;
        this.imageViews = imageViews;
    }

    @Override
    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        for (ImageView imageView : imageViews) {
            // A separate drawable is built for every view rather than one shared between them.
            Drawable drawable = DrawableUtil.tintDrawable(DrawableUtil.bitmapToDrawable(resource), color);
            imageView.setImageDrawable(drawable);
        }
    }

    /**
     * Does nothing, so the views keep the last tinted image after the request is cleared.
     */
    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
    }
}
