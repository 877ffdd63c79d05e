package cn.net.eldatia.zjt.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A plain dividing line; its colour is its background.
 */
public class MyDividLine extends View {

    public MyDividLine(Context context) {
        super(context);
    }

    public MyDividLine(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
