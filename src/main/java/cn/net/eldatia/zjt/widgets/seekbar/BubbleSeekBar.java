/*
 * Maps the integer steps 0 to sectionCount of the underlying SeekBar onto float values from min to
 * max, so the thumb can only stop on section marks. setProgress converts a value to the nearest
 * step, and getProgressFloat converts a step back to a value. ConfigBuilder changes the range,
 * section count and colours while keeping the current value. A SeekBar listener forwards changes
 * to one OnProgressChangedListener, with the value both rounded to an int and as a float.
 */
package cn.net.eldatia.zjt.widgets.seekbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * Seek bar over a range of values (min to max) cut into sections; it stops on section marks
 * only and reports the value.
 */
public class BubbleSeekBar extends AppCompatSeekBar {

    public interface OnProgressChangedListener {
        void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);

        void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);

        void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);
    }

    /**
     * Settings of the bar; build() applies them.
     */
    public class ConfigBuilder {
        /**
         * The builder starts from the bar's current settings, so anything not set on it stays as
         * it is.
         */
        private float min = BubbleSeekBar.this.min;
        private float max = BubbleSeekBar.this.max;
        private int sectionCount = BubbleSeekBar.this.sectionCount;
        /**
         * Null means build leaves that colour unchanged.
         */
        private Integer trackColor;
        private Integer secondTrackColor;

        public ConfigBuilder min(float min) {
            this.min = min;
            return this;
        }

        public ConfigBuilder max(float max) {
            this.max = max;
            return this;
        }

        public ConfigBuilder sectionCount(int sectionCount) {
            this.sectionCount = sectionCount;
            return this;
        }

        public ConfigBuilder trackColor(int color) {
            trackColor = color;
            return this;
        }

        public ConfigBuilder secondTrackColor(int color) {
            secondTrackColor = color;
            return this;
        }

        public void build() {
            // Read before the range changes because a step number stands for a different value
            // afterwards; setProgress(value) then moves to the nearest mark of the new range.
            float value = getProgressFloat();
            BubbleSeekBar.this.min = min;
            // A max below min is raised to min, and fewer than one section becomes one.
            BubbleSeekBar.this.max = Math.max(min, max);
            BubbleSeekBar.this.sectionCount = Math.max(1, sectionCount);
            setMax(BubbleSeekBar.this.sectionCount);
            if (trackColor != null) {
                setProgressBackgroundTintList(ColorStateList.valueOf(trackColor));
            }
            if (secondTrackColor != null) {
                setProgressTintList(ColorStateList.valueOf(secondTrackColor));
                setThumbTintList(ColorStateList.valueOf(secondTrackColor));
            }
            setProgress(value);
        }
    }

    private float min = 0;
    private float max = 100;
    private int sectionCount = 100;
    private OnProgressChangedListener listener;

    public BubbleSeekBar(Context context) {
        this(context, null);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(sectionCount);
        // A later setOnSeekBarChangeListener call would replace this bridge and end the
        // OnProgressChangedListener callbacks.
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int step, boolean fromUser) {
                if (listener != null) {
                    // Fires for every step change, from touch or from code, since fromUser is not
                    // checked.
                    listener.onProgressChanged(BubbleSeekBar.this, getValue(), getProgressFloat());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    // When the touch ends, both callbacks get the same values, action-up first.
                    listener.getProgressOnActionUp(BubbleSeekBar.this, getValue(), getProgressFloat());
                    listener.getProgressOnFinally(BubbleSeekBar.this, getValue(), getProgressFloat());
                }
            }
        });
    }

    public ConfigBuilder getConfigBuilder() {
        return new ConfigBuilder();
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Moves to the section mark nearest to value (a value of the range, not a step).
     */
    @Override
    public synchronized void setProgress(int value) {
        setProgress((float) value);
    }

    /**
     * Moves to the section mark nearest to value.
     */
    public void setProgress(float value) {
        float clamped = Math.max(min, Math.min(max, value));
        // With min 0, max 10 and 4 sections, value 6 gives 6 / 10 × 4 = 2.4, rounded to step 2;
        // equal min and max always give step 0.
        int step = max == min ? 0 : Math.round((clamped - min) / (max - min) * sectionCount);
        super.setProgress(step);
    }

    public float getProgressFloat() {
        // Converts the step back to a value: step 2 of 4 over 0 to 10 gives 5.0; the divisor is at
        // least 1.
        return min + (max - min) * getProgress() / Math.max(1, sectionCount);
    }

    private int getValue() {
        return Math.round(getProgressFloat());
    }
}
