/*
 * Interpolates a point on a cubic Bezier curve from start to end, bent by two control points fixed
 * at construction. It serves as an animator's type evaluator.
 */
package cn.edu.brarador.cqutprint.utils.anim;

import android.graphics.PointF;

import com.nineoldandroids.animation.TypeEvaluator;

public class BezierEvaluator implements TypeEvaluator<PointF> {

    PointF control1;
    PointF control2;

    public BezierEvaluator(PointF control1, PointF control2) {
        this.control1 = control1;
        this.control2 = control2;
    }


    @Override
    public PointF evaluate(float t, PointF startValue,
                           PointF endValue) {

        // Each call makes a new PointF, so frames share no point. At t=0 it yields startValue and
        // at t=1 endValue. At t=0.5 the four points are weighted 1/8, 3/8, 3/8, 1/8.
        PointF point = new PointF();

        //三阶贝塞尔曲线公式
        point.x = startValue.x * (1 - t) * (1 - t) * (1 - t)
                + 3 * control1.x * t * (1 - t) * (1 - t)
                + 3 * control2.x * t * t * (1 - t) + endValue.x * t * t * t;
        point.y = startValue.y * (1 - t) * (1 - t) * (1 - t)
                + 3 * control1.y * t * (1 - t) * (1 - t)
                + 3 * control2.y * t * t * (1 - t) + endValue.y * t * t * t;
        return point;
    }

}
