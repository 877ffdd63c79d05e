/*
 * Text view whose content may carry DraweeSpans. setContent sets the text and then calls attach on
 * each span so that its image starts loading; text set through setText alone starts no loads. When
 * a finger lifts over an image span, the span's URL, all span URLs and its index are reported, and
 * the event is consumed.
 */
package cn.net.eldatia.zjt.widgets;

import android.content.Context;
import android.text.Layout;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView for text with images in it ({@link DraweeSpan}): the images load when the text is set
 * with {@link #setContent}, and a tap on one is reported to the ImageClickListener.
 */
public class DraweeTextView extends AppCompatTextView {

    public interface ImageClickListener {
        void onImageClick(View view, String imageUrl, String[] allImageUrls, int currentPosition);
    }

    private ImageClickListener imageClickListener;

    public DraweeTextView(Context context) {
        super(context);
    }

    public DraweeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContent(CharSequence content) {
        setText(content);
        for (DraweeSpan span : spans()) {
            span.attach(this);
        }
    }

    public void setOnImageClickListener(ImageClickListener listener) {
        this.imageClickListener = listener;
    }

    private DraweeSpan[] spans() {
        CharSequence text = getText();
        if (!(text instanceof Spanned)) {
            return new DraweeSpan[0];
        }
        return ((Spanned) text).getSpans(0, text.length(), DraweeSpan.class);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (imageClickListener != null && event.getAction() == MotionEvent.ACTION_UP && getLayout() != null
                && getText() instanceof Spanned) {
            Layout layout = getLayout();
            // Makes the touch coordinates relative to the text layout by taking off the padding
            // and adding the scroll.
            int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
            int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
            // getOffsetForHorizontal returns the nearest offset on the line, so a tap beside the
            // text still maps to some character.
            int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
            Spanned text = (Spanned) getText();
            DraweeSpan[] all = spans();
            for (int i = 0; i < all.length; i++) {
                int start = text.getSpanStart(all[i]);
                int end = text.getSpanEnd(all[i]);
                // The test includes the span's end offset, so a tap that maps to the offset just
                // after an image also counts for that image.
                if (offset >= start && offset <= end) {
                    // URLs are listed in the order getSpans returns the spans, and the reported
                    // position is the index in that same list.
                    String[] urls = new String[all.length];
                    for (int j = 0; j < all.length; j++) {
                        urls[j] = all[j].getUrl();
                    }
                    imageClickListener.onImageClick(this, all[i].getUrl(), urls, i);
                    return true;
                }
            }
        }
        return super.onTouchEvent(event);
    }
}
