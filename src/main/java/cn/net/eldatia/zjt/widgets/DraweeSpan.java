/*
 * Replacement span that reserves a fixed box on a line of text and draws a drawable into it. The
 * text view calls attach, which starts one Glide load; the result is kept in drawable and the view
 * is invalidated so that draw runs again and paints it. Until then draw paints a grey box if
 * placeholder was asked for, and otherwise nothing.
 */
package cn.net.eldatia.zjt.widgets;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * An image inside text, loaded from a URL by Glide once the span is shown in a
 * {@link DraweeTextView}. It takes the layout size given, plus margins, and sits on the baseline.
 */
public class DraweeSpan extends ReplacementSpan {
    private final String url;
    private final boolean placeholder;
    private final int width;
    private final int height;
    private final int marginLeft;
    private final int marginTop;
    private final int marginRight;
    private Drawable drawable;
    /**
     * Stops a second request when attach is called again while a load is running.
     */
    private boolean loading;

    private DraweeSpan(Builder builder) {
        url = builder.url;
        placeholder = builder.placeholder;
        width = builder.width;
        height = builder.height;
        marginLeft = builder.marginLeft;
        marginTop = builder.marginTop;
        marginRight = builder.marginRight;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Starts loading the image for the view showing this span; the view is redrawn when it is
     * there.
     */
    void attach(final View view) {
        // Nothing is loaded while a load is running, after the image has arrived, or when there is
        // no URL.
        if (loading || drawable != null || url == null || url.isEmpty()) {
            return;
        }
        loading = true;
        // Loading through the application context ties the request to the application rather than
        // to the page. The target size is raised to at least 1, because CustomTarget rejects sizes
        // below 1.
        Glide.with(view.getContext().getApplicationContext()).load(url).into(new CustomTarget<Drawable>(
                Math.max(1, width), Math.max(1, height)) {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                drawable = resource;
                view.invalidate();
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, @Nullable Paint.FontMetricsInt fm) {
        if (fm != null) {
            // The line reaches height plus marginTop above the baseline and nothing below it, so a
            // 100-high image with a top margin of 8 asks for 108 px of ascent.
            fm.ascent = fm.top = -(height + marginTop);
            fm.descent = fm.bottom = 0;
        }
        // Horizontal advance: with a width of 100 and margins of 8 on each side, the span takes
        // 116 px.
        return marginLeft + width + marginRight;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, @NonNull Paint paint) {
        Drawable shown = drawable;
        if (shown == null && placeholder) {
            // A new grey drawable is made on each draw until the real image arrives.
            shown = new ColorDrawable(Color.rgb(0xEE, 0xEE, 0xEE));
        }
        if (shown == null) {
            return;
        }
        int left = (int) x + marginLeft;
        // The image's bottom sits on the baseline y and its left edge comes after the left margin;
        // marginTop only adds space above the image.
        shown.setBounds(left, y - height, left + width, y);
        shown.draw(canvas);
    }

    public static class Builder {
        private final String url;
        private final boolean placeholder;
        private int width = 100;
        private int height = 100;
        private int marginLeft;
        private int marginTop;
        private int marginRight;

        /**
         * @param placeholder true to show a grey box of the image's size until the image is there
         */
        public Builder(String url, boolean placeholder) {
            this.url = url;
            this.placeholder = placeholder;
        }

        public Builder setLayout(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setMargin(int margin) {
            // One margin for left, top and right; there is no bottom margin because the image ends
            // at the baseline.
            return setMargin(margin, margin, margin);
        }

        public Builder setMargin(int left, int top, int right) {
            marginLeft = left;
            marginTop = top;
            marginRight = right;
            return this;
        }

        public DraweeSpan build() {
            return new DraweeSpan(this);
        }
    }
}
