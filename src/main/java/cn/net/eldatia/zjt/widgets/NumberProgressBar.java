/*
 * Draws a horizontal bar whose left part, proportional to a progress value clamped to 0–100, is
 * filled in the reached colour and the rest in the unreached colour; every setter stores its value
 * and calls invalidate so onDraw repaints with it.
 */
package cn.net.eldatia.zjt.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal bar, the reached part (0 to 100) in one colour and the rest in another.
 */
public class NumberProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;
    private int reachedBarColor = Color.rgb(0x42, 0x91, 0xF3);
    private int unreachedBarColor = Color.rgb(0xDD, 0xDD, 0xDD);

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        // Out-of-range input is clamped, so -5 becomes 0 and 130 becomes 100.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setReachedBarColor(int color) {
        reachedBarColor = color;
        invalidate();
    }

    public void setUnreachedBarColor(int color) {
        unreachedBarColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Width times progress over 100 as a float; at a width of 300 px and progress 40 the split
        // is at 120 px, and at progress 0 the reached rectangle has zero width.
        float reached = getWidth() * progress / 100f;
        paint.setColor(reachedBarColor);
        canvas.drawRect(0, 0, reached, getHeight(), paint);
        paint.setColor(unreachedBarColor);
        canvas.drawRect(reached, 0, getWidth(), getHeight(), paint);
    }
}
