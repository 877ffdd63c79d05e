// Stand-in for the BeiZi ad SDK (not served): the splash skip button with a countdown ring; here a
// plain text view that keeps its progress (0-100).
package com.beizi.fusion.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class CircleProgressView extends TextView {
    private int progress;

    public CircleProgressView(Context context) {
        super(context);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }
}
