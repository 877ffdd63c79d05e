/*
 * Paints a white shape behind the children: a full-width band from the top whose bottom edge
 * curves downward toward the middle. The shape is drawn in dispatchDraw before the children, so
 * they appear above it.
 */
package cn.edu.brarador.cqutprint.uilib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 个人中心的自定义背景角度
 */
public class PersonnalBgView extends FrameLayout {
    /**
     * Fraction of the height at which both sides of the shape end.
     */
    private float rate = 0.73f;
    private Paint mPaint;
    private int width,height;

    public PersonnalBgView(Context context) {
        this(context,null);
    }

    public PersonnalBgView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public PersonnalBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(10);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;
        this.height = h;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        drawPath(canvas,mPaint);
        super.dispatchDraw(canvas);
    }

    private void drawPath(Canvas canvas,Paint paint){
        canvas.save();
        Path path = new Path();
        path.moveTo(0,0);
        path.lineTo(width,0);
        path.lineTo(width,height*rate);
        // With height 400, both sides end at y 292 and the middle control point sits at y 480, so
        // halfway along, the curve reaches about y 362.
        path.cubicTo(width,height*rate,width/2f,height*1.2f,0,height*rate);
        path.close();
        canvas.drawPath(path,paint);
        canvas.restore();
    }
}
