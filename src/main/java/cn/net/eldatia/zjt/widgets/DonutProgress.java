/*
 * Custom view that draws a full grey ring and, over it, an arc in the finished colour whose sweep
 * is proportional to the progress. Both are drawn with one stroke paint whose colour is switched
 * between the two draws; the setters invalidate so the ring is redrawn.
 */
package cn.net.eldatia.zjt.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top with the progress (0 to 100).
 */
public class DonutProgress extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int progress;
    private int finishedStrokeColor = Color.rgb(0x42, 0x91, 0xF3);
    private int unfinishedStrokeColor = Color.rgb(0xDD, 0xDD, 0xDD);
    private final float strokeWidth;

    public DonutProgress(Context context) {
        this(context, null);
    }

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Two density-independent pixels: at a density of 3 the stroke is 6 px wide.
        strokeWidth = 2 * context.getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
    }

    public void setProgress(int progress) {
        // Clamped, so 150 shows a full ring and -5 an empty one.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setFinishedStrokeColor(int color) {
        finishedStrokeColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = strokeWidth / 2;
        // Inset by half the stroke so that the stroke, which is centred on the oval's edge, stays
        // inside the view.
        rect.set(half, half, getWidth() - half, getHeight() - half);
        paint.setColor(unfinishedStrokeColor);
        canvas.drawArc(rect, 0, 360, false, paint);
        paint.setColor(finishedStrokeColor);
        // Starts at -90 degrees, the top; a progress of 25 sweeps 90 degrees, to the right-hand
        // side.
        canvas.drawArc(rect, -90, 360f * progress / 100, false, paint);
    }
}
