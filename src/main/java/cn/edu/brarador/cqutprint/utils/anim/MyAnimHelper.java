/*
 * Builds one animation set that fades a view to 0.2 alpha and shrinks it to half scale while
 * moving its translation along a cubic Bezier path. The inner BezierAnimWrapper instead moves a
 * view inside a RelativeLayout by turning a point into margins.
 */
package cn.edu.brarador.cqutprint.utils.anim;

import android.graphics.PointF;
import android.view.View;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

public class MyAnimHelper {

    /**
     * end1 and end2 are the curve's control points, not endpoints, and start and end are
     * translation offsets. Only the path animator gets the duration here; the alpha and scale
     * animators keep their own unless the caller sets one on the returned set. The caller must
     * start the set.
     */
    public static AnimatorSet getBezierAnim(final View targeView, long duration, PointF start, PointF end1, PointF end2, PointF end) {
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(targeView, "alpha", 1.0f, 0.2f);

        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(targeView, "scaleX", 1.0f, 0.5f);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(targeView, "scaleY", 1.0f, 0.5f);

        BezierEvaluator bezierEvaluator = new BezierEvaluator(end1,end2);
        final ValueAnimator valueAnim = ValueAnimator.ofObject(bezierEvaluator, start, end);
        valueAnim.addUpdateListener(valueAnimator -> {
            PointF point = (PointF) valueAnimator.getAnimatedValue();
            targeView.setTranslationX(point.x);
            targeView.setTranslationY(point.y);
            targeView.requestLayout();
        });
        valueAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator arg0) {
                // Once the path ends, the listeners are dropped so this lambda and adapter no
                // longer reference the view.
                valueAnim.removeAllUpdateListeners();
                valueAnim.removeAllListeners();
            }
        });
        valueAnim.setDuration(duration);
        valueAnim.setTarget(targeView);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(alphaAnim,scaleXAnim,scaleYAnim,valueAnim);
        return set;
    }


   /**
    * As a non-static inner class it can only be created through a MyAnimHelper instance.
    */
   public class BezierAnimWrapper{
        private View mTarget;
        private PointF mPointF;

        public BezierAnimWrapper(View target) {
            mTarget = target;
        }

        public PointF getmPointF() {
            return mPointF;
        }

        public void setmPointF(PointF mPointF) {
            this.mPointF = mPointF;
            // The target's layout params must be RelativeLayout.LayoutParams, or the cast throws.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTarget.getLayoutParams();
            // The point becomes the left and bottom margins, truncated to int; for example, (12.7,
            // 30.2) gives left 12 and bottom 30.
            layoutParams.setMargins((int)mPointF.x,0,0,(int)mPointF.y);
            mTarget.setLayoutParams(layoutParams);
            mTarget.requestLayout();
        }
    }
}
