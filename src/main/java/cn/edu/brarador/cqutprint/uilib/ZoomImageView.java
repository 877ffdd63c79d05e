/*
 * Shows a circular magnifier in a corner of the image view while a PolygonView drag is in
 * progress. onMove stores the touch point, sets mMatrix so the image point under the finger lands
 * at the lens center, and requests a redraw; onActionUp hides the lens again. Each onDraw derives
 * the displayed image's scale and offset from the image matrix, rebuilds a clamped BitmapShader
 * from the current drawable and, when the lens is visible, draws it with a crosshair.
 */
package cn.edu.brarador.cqutprint.uilib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.utils.BitmapUtils;
import cn.edu.brarador.cqutprint.utils.dpUtils;

public class ZoomImageView extends AppCompatImageView implements PolygonView.OnThouchMove{
    /**
     * Static, so the value is shared by all instances; each constructor sets it to 20dp converted
     * to pixels.
     */
    private  static int RADIUS;//锚点和锚框半径
    private Bitmap mBitmap;//原图
    private ShapeDrawable mShapeDrawable;//锚点图片
    private Bitmap mBitmapScale;//mBitmap缩放
    private Matrix mMatrix = new Matrix();//操作锚点图片放大缩小的矩阵
    private Paint mPaint;//锚框画笔
    private boolean isHide = true;//是否隐藏放大框
    private int height = 0;//控件的高度
    private int width = 0;//控件的宽度
    private int dx = 0;//图片左边到控件左边的距离
    private int dy = 0;//图片上边到控件上边的距离
    float wRatio = 0;//图片在控件中的缩放比例
    private static final int anchorL = 50;//锚框十字线长度
    private float x = -1;//按压点的x坐标
    private float y = -1;//按压点的y坐标

    public ZoomImageView(Context context) {
        this(context,null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }
    public ZoomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        RADIUS = dpUtils.dip2px(context,20);
        mShapeDrawable = new ShapeDrawable(new OvalShape());
        mPaint = new Paint();
        mPaint.setColor(getResources().getColor(R.color.theme));
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(3);
        mPaint.setAntiAlias(true);
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
       height = h;
       width = w;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable drawable = getDrawable();
        if(drawable == null){
            return;
        }
        Matrix matrix = getImageMatrix();
        Rect rect = drawable.getBounds();
        float[] values = new float[9];
        matrix.getValues(values);
        Rect rr = new Rect();
        // Matrix values 2 and 5 are the X and Y translations and value 0 is the X scale of the
        // displayed image.
        rr.left = (int)values[2];
        rr.top = (int)values[5];
        rr.right = (int)(rr.left + rect.width() * values[0]);
        rr.bottom = (int)(rr.top + rect.height() * values[0]);
        // Only the X scale is read and used for both axes, which matches a uniform-scale image
        // matrix.
        wRatio = values[0];
        mBitmap = BitmapUtils.drawableToBitamp(drawable);
        mBitmapScale = mBitmap;
        // These offsets assume the image is centered in the view; for example, a 1000px-wide image
        // in a 1080px view gives dx = 40.
        dx = (width - rr.width())/2;
        dy = (height - rr.height())/2;
        BitmapShader bitmapShader = new BitmapShader(mBitmap,Shader.TileMode.CLAMP,Shader.TileMode.CLAMP);
        mShapeDrawable.getPaint().setShader(bitmapShader);
        // mMatrix holds the translation from the last onMove and is the identity before any move.
        mShapeDrawable.getPaint().getShader().setLocalMatrix(mMatrix);
        if(mBitmap == null || mBitmapScale == null || isHide){
            return;
        }
        //按压点落在左上角放大框区域内时，放大框移到右上角
        if(x>0 && y > 0 && x < (RADIUS + 5) * 2 && y < (RADIUS + 5) * 2){
            // With RADIUS at 60px the top-left zone is a 130px square; the starting values of -1
            // fail the x > 0 test, so the lens starts at the top-left.
            mShapeDrawable.setBounds(width-2*RADIUS,0,width,2*RADIUS);
            mShapeDrawable.draw(canvas);
            drawAnchor(canvas,width-RADIUS,RADIUS);
        }else{
            mShapeDrawable.setBounds(0,0,2*RADIUS,2*RADIUS);
            mShapeDrawable.draw(canvas);
            drawAnchor(canvas,RADIUS,RADIUS);
        }

    }
    /*绘制锚框*/
    private void drawAnchor(Canvas canvas, int x,int y) {
        // anchorL / 2 is integer division, so each arm of the crosshair spans 25px on either side
        // of the lens center.
        canvas.drawLine(x-anchorL/2,y,x+anchorL/2,y,mPaint);
        canvas.drawLine(x,y-anchorL/2,x, y+anchorL/2,mPaint);
    }
    /*PolygonView触摸移动时回调，平移放大框中的图片使按压点居中*/
    @Override
    public void onMove(float x, float y) {
        this.x = x;
        this.y = y;
        isHide = false;
        // Maps the view touch point to drawable coordinates and shifts it to the lens center; with
        // dx 40, wRatio 0.5 and x 540, the drawable x is 1000 and the shift is RADIUS - 1000.
        mMatrix.setTranslate(RADIUS - (x-dx)/wRatio,RADIUS-(y-dy)/wRatio);
        // postInvalidate also works when the callback arrives on a thread other than the UI
        // thread.
        postInvalidate();
    }

    @Override
    public void onActionUp() {
        // Hiding takes effect at the next onDraw, which returns before the lens is drawn.
        isHide = true;
        postInvalidate();
    }
}
