/*
 * Draws with one Paint and one RectF reused on every draw. max and progress are read and written
 * under the view's own lock, and onDraw reads them through the synchronized getters. setProgress
 * redraws through postInvalidate, which is why it may run off the main thread.
 */
package cn.edu.brarador.cqutprint.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top as progress goes from 0 to max, with the percentage
 * in the middle. setProgress may be called from any thread.
 */
public class RoundProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100;
    private int progress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public synchronized int getMax() {
        return max;
    }

    public synchronized void setMax(int max) {
        // Kept at least 1, so the divisions in onDraw never divide by zero: setMax(0) stores 1.
        this.max = Math.max(1, max);
    }

    public synchronized int getProgress() {
        return progress;
    }

    public synchronized void setProgress(int progress) {
        // Clamped into 0..max: with max 100, 150 stores 100 and -5 stores 0.
        this.progress = Math.max(0, Math.min(progress, max));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ring is 4 dp thick.
        float stroke = 4 * getResources().getDisplayMetrics().density;
        float size = Math.min(getWidth(), getHeight());
        // Sized from the shorter side and inset by the stroke width, so the ring stays inside the
        // view.
        oval.set(stroke, stroke, size - stroke, size - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(Color.parseColor("#1E88E5"));
        // -90 degrees is the top; 25 of 100 sweeps 90 degrees, a quarter of the ring clockwise.
        canvas.drawArc(oval, -90, 360f * getProgress() / getMax(), false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(size / 4);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.DKGRAY);
        // Integer division: 1 of 3 shows "33%". Moving the baseline by half of descent plus ascent
        // centres the text vertically.
        canvas.drawText(100 * getProgress() / getMax() + "%", size / 2, size / 2 - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
