/*
 * Stores a clamped percentage and draws a thick reached line from the left padding, the "n%" label
 * right after it, and a thin unreached line from after the label to the right padding. The label's
 * width and both gaps are taken out of the usable length, so the label still fits inside the view
 * at 100.
 */
package cn.edu.brarador.cqutprint.uilib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal progress bar with the percentage written where the filled part ends (the update
 * download in UpdateInfoDialog). Progress runs from 0 to 100.
 */
public class NumberProgressBar extends View {
    private static final int MAX = 100;
    private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        reachedPaint.setColor(Color.parseColor("#FB9251"));
        reachedPaint.setStrokeWidth(2 * density);
        unreachedPaint.setColor(Color.parseColor("#CCCCCC"));
        unreachedPaint.setStrokeWidth(1 * density);
        textPaint.setColor(Color.parseColor("#FB9251"));
        textPaint.setTextSize(12 * density);
    }

    /**
     * Values outside 0..100 are clamped.
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is 1.5 times the text size plus the vertical padding, resolved against the
        // parent's spec; the width takes whatever is offered. For example, 12 dp text at density 2
        // is 24 px, which wants 36 px plus padding.
        int wanted = (int) (textPaint.getTextSize() * 1.5f) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = progress + "%";
        float textWidth = textPaint.measureText(text);
        float gap = 4 * getResources().getDisplayMetrics().density;
        float left = getPaddingLeft();
        // Usable length excludes the label and its two gaps. For example, with width 400, no
        // padding, a 60 px label and 8 px gaps, usable is 324. At 50, reachedEnd is 162, the label
        // starts at 170 and the unreached line starts at 238.
        float usable = getWidth() - getPaddingLeft() - getPaddingRight() - textWidth - 2 * gap;
        float reachedEnd = left + usable * progress / MAX;
        float centerY = getHeight() / 2f;
        // At 0 no reached line is drawn, and the label starts one gap after the left padding.
        if (progress > 0) {
            canvas.drawLine(left, centerY, reachedEnd, centerY, reachedPaint);
        }
        // The ascent is negative, so this shift puts the middle of the text on the centre line.
        float textBaseline = centerY - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, reachedEnd + gap, textBaseline, textPaint);
        float unreachedStart = reachedEnd + textWidth + 2 * gap;
        // At 100, unreachedStart works out to exactly the right padding edge, so no unreached line
        // is drawn.
        if (unreachedStart < getWidth() - getPaddingRight()) {
            canvas.drawLine(unreachedStart, centerY, getWidth() - getPaddingRight(), centerY, unreachedPaint);
        }
    }
}
