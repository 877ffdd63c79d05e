/*
 * Runs a value from 0 to 1 with a linear ValueAnimator and redraws an arc of that fraction of 360
 * degrees over a full track ring. startTimer replaces any animator already running. When the
 * animation ends, progress is set to full and the listener is called. Detaching from the window
 * cancels the animation without calling the listener. progress is shared between the animator
 * callbacks and onDraw.
 */
package cn.edu.brarador.cqutprint.uilib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A ring that fills clockwise over a countdown (the gift timer on the home screen) and then tells
 * its listener. The time is given in hundredths of a second: startTimer(3000, l) fills in 30 s.
 */
public class CircleProgress extends View {

    public interface TimerListener {
        void onfinish();
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * The filled fraction, from 0 to 1, that onDraw turns into a sweep angle.
     */
    private float progress;
    private ValueAnimator animator;

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 3 dp stroke. Both paints use the same width, so the progress arc lies exactly over the
        // track.
        float stroke = 3 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.parseColor("#FFE0B2"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.parseColor("#FB9251"));
    }

    /**
     * Starts the ring from empty; a timer already running is dropped without telling its
     * listener.
     */
    public void startTimer(int hundredths, final TimerListener listener) {
        if (animator != null) {
            // Listeners are removed before cancel(), because cancelling fires onAnimationEnd. That
            // would otherwise fill the ring and call the old listener.
            animator.removeAllListeners();
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        // Hundredths are turned into milliseconds by multiplying by 10, so 150 becomes 1500 ms. A
        // negative value is clamped to 0, and the animation then ends almost at once.
        animator.setDuration(Math.max(0, hundredths) * 10L);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Progress is forced to exactly 1, so the ring is drawn full even if the last
                // frame's value fell short.
                progress = 1f;
                invalidate();
                if (listener != null) {
                    listener.onfinish();
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The oval is inset by half the stroke so the stroke stays inside the view. For example,
        // width 100 with a 6 px stroke gives an oval from 3 to 97.
        float half = trackPaint.getStrokeWidth() / 2;
        oval.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawArc(oval, 0, 360, false, trackPaint);
        // The arc starts at -90 degrees, the top, and sweeps clockwise. For example, progress 0.25
        // gives 90 degrees, ending at the right side.
        canvas.drawArc(oval, -90, 360 * progress, false, progressPaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            // The listeners are removed for the same reason as in startTimer, so a detached view
            // never reports finished.
            animator.removeAllListeners();
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
