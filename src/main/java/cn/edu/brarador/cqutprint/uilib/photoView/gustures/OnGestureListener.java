/*
 * Callbacks a gesture detector fires for drags, flings and scales, carrying deltas, velocities and
 * the scale focus point.
 */
package cn.edu.brarador.cqutprint.uilib.photoView.gustures;

/**
 * 手势监听的回调接口
 */


public interface OnGestureListener {

    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX, float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);
}
