/*
 * Contract for a touch-gesture recognizer: it consumes motion events, reports scaling or dragging
 * state, and forwards gestures to a listener.
 */
package cn.edu.brarador.cqutprint.uilib.photoView.gustures;

import android.view.MotionEvent;

/**
 * 定义了手势监测时要实现的一些方法
 */


public interface GestureDetector {

    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    boolean isDragging();

    void setOnGestureListener(OnGestureListener listener);
}
