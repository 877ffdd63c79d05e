/*
 * Paints a white shape behind the layout's children: a fill running from the bottom edge up to a
 * curved top whose ends sit at rate times the height. The size comes from onSizeChanged, and
 * dispatchDraw paints the shape before calling super so the children render over it.
 */
package cn.edu.brarador.cqutprint.uilib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 *  上传文件页面背景自定义view
 */
public class UploadFileBgView extends ConstraintLayout {

    /**
     * Fraction of the height where the curve meets both side edges; with a height of 1000 the ends
     * sit near y = 270.
     */
    private float rate;
    private Paint mPaint;
    private int width;
    private int height;


    public UploadFileBgView(Context context) {
        this(context,null);
    }

    public UploadFileBgView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public UploadFileBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        rate = 0.26999998f;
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
    public void dispatchDraw(Canvas canvas) {
        drawPath(canvas, mPaint);
        // Children are drawn after the shape, which keeps them on top of the white fill.
        super.dispatchDraw(canvas);
    }

    private void drawPath(Canvas canvas, Paint mPaint) {
        canvas.save();
        Path path = new Path();
        path.moveTo(0, height);
        path.lineTo(width, height);
        path.lineTo(width,height * rate);
        // The second control point has a negative y (about -300 for a height of 1000), above the
        // view's top, so the edge bows upward toward the middle; the first control point equals
        // the start point, which flattens the curve near the right edge.
        path.cubicTo(width,height*rate,width/2f,height*(rate+0.03f)*-1,0,height*rate);
        path.close();
        canvas.drawPath(path,mPaint);
        canvas.restore();
    }
}
