/*
 * Draws the image, then paints a filled orange circle in the top-right corner with a white
 * horizontal stroke across its center; the circle's size follows the view width.
 */
package cn.edu.brarador.cqutprint.uilib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import cn.edu.brarador.cqutprint.utils.dpUtils;

public class DeleteableImageView extends ImageView {
    private Paint mPain;
    private int width,heigth;
    private int r; //删除icon半径
    private int lineLength; //删除icon线长
    private int lineWidth;
    private int bgColor = 0xfffd8420;

    public DeleteableImageView(Context context,AttributeSet a,int d){
        super(context,a,d);
        init(context);
    }

    public DeleteableImageView(Context context){
        this(context,null);
    }

    public DeleteableImageView(Context context,AttributeSet a){
        this(context,a,0);
    }

    private void init(Context context){
        mPain = new Paint();
        mPain.setStyle(Paint.Style.FILL);
        mPain.setAntiAlias(true);
        // Stroke width is fixed at 2dp, whatever the view size.
        lineWidth = dpUtils.dip2px(context,2);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        heigth = h;
        // With width 100, r = 20 and lineLength = 24, so the circle centered at (80, 20) touches
        // the top and right edges.
        r = width/5;
        lineLength = r*6/5;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super runs first, so the badge lands on top of the image.
        super.onDraw(canvas);
        mPain.setStyle(Paint.Style.FILL);
        mPain.setColor(bgColor);
        canvas.drawCircle(width - r,r,r,mPain);

        mPain.setStyle(Paint.Style.STROKE);
        mPain.setColor(0xffffffff);
        mPain.setStrokeWidth(lineWidth);
        // In the same example the line runs from x 68 to x 92 at y 20, centered on the circle.
        canvas.drawLine(width - r - lineLength/2 , r ,width - (r - lineLength/2),r,mPain);
        Log.d("lzs","onDraw   r:" + r+ "    lineLength:" +lineLength+"   lineWidth:"+lineWidth);
    }
}
