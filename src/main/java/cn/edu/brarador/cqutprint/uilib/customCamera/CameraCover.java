/*
 * Draws a camera overlay: a translucent mask around a centred frame bitmap, a hint line above the
 * frame, and a take-picture button near the bottom. onMeasure fixes the button bounds once, and
 * onDraw and onTouchEvent both read them. A press inside the button area shows the pressed image,
 * and a release there posts CameraFragment.takePictrueClickEvent on the default Bus. A
 * TakePicEvent received over the same bus switches whether the button reacts. The view registers
 * on attach, and on detach it unregisters and recycles the bitmaps decoded in its constructor,
 * which are not decoded again.
 */
package cn.edu.brarador.cqutprint.uilib.customCamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.utils.dpUtils;

import com.mcxiaoke.bus.Bus;
import com.mcxiaoke.bus.annotation.BusEvent;
import com.mcxiaoke.bus.annotation.BusReceiver;

/**
 * 后面的背景View（SurfaceView被后面的view覆盖） , 画出整个View
 */
public class CameraCover extends View {


    /**
     * Frame size in pixels. The frame is centred in the view, and the mask and text positions are
     * all derived from it.
     */
    private float idCardWidth;
    private float idCardHeight;

    private float textSize;
    private int textMarginBottom;
    private float scanLength = 0;

    private Context context;

    private int width;
    private int height;
    //拍照detector图片的左坐标
    private int takePicLeft;
    //拍照detector图片的上坐标
    private int takePicTop;
    //拍照detector图片的右坐标
    private int takePicRight;
    //拍照detector图片的下坐标
    private int takePicBottom;
    //确保初始化只初始化一次
    private boolean once;

    /**
     * Shared by the mask fill and the text. onDraw sets its colour again at the start of every
     * pass, because the text step leaves it opaque white.
     */
    Paint mMaskPaint;
    private android.graphics.RectF rectf;

    private Bitmap bitmap;

    private Bitmap bmpTakePicture_n;
    //拍照按钮 按下状态的图片
    private Bitmap bmpTakePicture_p;

    private boolean clickAble = true;
    //手指是否点击拍照按钮
    private boolean isClickOnTheTakePicBmp = false;
    /**
     * Extra touch margin added on each side of the button's hit box.
     */
    private int space;


    public CameraCover(Context context) {
        this(context, null);
    }

    public CameraCover(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraCover(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;

        //宽高之比与身份证的宽高之比一致
        idCardWidth = dpUtils.getDensity(context) * 2.0220473f;
        idCardHeight = dpUtils.getDensity(context) * 1.2755905f;

        space = dpUtils.dip2px(context, 10);
        textSize = dpUtils.dip2px(context, 16);
        textMarginBottom = dpUtils.dip2px(context, 15);


        mMaskPaint = new Paint();
        rectf = new android.graphics.RectF();
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_qr_code_bg);
        bmpTakePicture_n = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_take_pic_n);
        bmpTakePicture_p = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_take_pic_p);
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Runs on the first measure only, so later size changes keep the old button bounds.
        // Example: with a 1080x1920 view, a 200x200 button bitmap and 50dp at 150px, bottom is
        // 1770, top is 1570, left is 440 and right is 640.
        if (!once) {
            height = getMeasuredHeight();
            width = getMeasuredWidth();
            takePicBottom = height - dpUtils.dip2px(context, 50);
            takePicTop = takePicBottom - bmpTakePicture_n.getHeight();
            takePicLeft = (width - bmpTakePicture_n.getWidth()) / 2;
            takePicRight = (width + bmpTakePicture_n.getWidth()) / 2;
            once = true;
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mMaskPaint.setAntiAlias(true);
        mMaskPaint.setStyle(Paint.Style.FILL);//填充类型
        //设置遮罩颜色
        mMaskPaint.setARGB(60, 0x88, 0x88, 0x88);


        //绘制半透明遮罩
        //上黑
        rectf.set(0, 0, width, (height - idCardHeight) / 2);
        canvas.drawRect(rectf, mMaskPaint);

        //左黑
        rectf.set(0, (height - idCardHeight) / 2, (width - idCardWidth) / 2, (height + idCardHeight) / 2);
        canvas.drawRect(rectf, mMaskPaint);

        //右黑
        rectf.set((width + idCardWidth) / 2, (height - idCardHeight) / 2, width, (height + idCardHeight) / 2);
        canvas.drawRect(rectf, mMaskPaint);

        //下黑
        rectf.set(0, (height + idCardHeight) / 2, width, height);
        canvas.drawRect(rectf, mMaskPaint);


        //绘制边框
        rectf.set((width - idCardWidth) / 2, (height - idCardHeight) / 2, (width + idCardWidth) / 2, (height + idCardHeight) / 2);
        // A null source rect stretches the whole bitmap into the frame rect.
        canvas.drawBitmap(bitmap, null, rectf, null);

        //绘制边框上的文字
        mMaskPaint.setTextAlign(Paint.Align.CENTER);
        mMaskPaint.setARGB(255, 255, 255, 255);
        mMaskPaint.setTextSize(textSize);
        // Centre alignment makes width/2 the text's middle. The (int) cast applies before the
        // division by 2, and the baseline sits textMarginBottom pixels above the frame's top edge.
        canvas.drawText("请将身份证置于矩形框框内,保证光线充足", width / 2, (int) (height - idCardHeight) / 2 - textMarginBottom, mMaskPaint);


        //绘制边框
        rectf.set((width - idCardWidth) / 2, (height - idCardHeight) / 2, (width + idCardWidth) / 2, (height + idCardHeight) / 2);
        canvas.drawBitmap(bitmap, null, rectf, null);

        //绘制拍照按钮
        //是否点击在拍照按钮上 并进行绘制颜色变化
        rectf.set(takePicLeft, takePicTop, takePicRight, takePicBottom);

        // The pressed state set in onTouchEvent picks the image.
        if (!isClickOnTheTakePicBmp) {
            canvas.drawBitmap(bmpTakePicture_n, null, rectf, null);
        } else {
            canvas.drawBitmap(bmpTakePicture_p, null, rectf, null);
        }
    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            float y = event.getY();
            // Comparisons are strict, so a touch exactly on the widened edge misses.
            if (x > takePicLeft - space && x < takePicRight + space && y > takePicTop - space && y < takePicBottom + space) {
                if (clickAble) {//拍照按钮可点击的
                    isClickOnTheTakePicBmp = true;
                    invalidate();
                    // Returning true claims the gesture, so the matching ACTION_UP comes back to
                    // this view.
                    return true;
                }
            }
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            float x = event.getX();
            float y = event.getY();
            //拍照按钮可点击的 调用拍照按钮的点击事件
            if (x > takePicLeft - space && x < takePicRight + space && y > takePicTop - space && y < takePicBottom + space
                    && clickAble) {
                isClickOnTheTakePicBmp = false;//将颜色返回颜色原色
                Bus.getDefault().post(CameraFragment.takePictrueClickEvent);
                scanLength = 0;//初始化动画扫描线高度
                invalidate();
            } else if (isClickOnTheTakePicBmp) {//用户手指在按钮上按下后移到按钮外 并且返回按钮原色
                isClickOnTheTakePicBmp = false;
                invalidate();
            }
        }
        // Other actions and missed touches go to View's default handling.
        return super.onTouchEvent(event);
    }




    /**
     * Bus payload that carries whether the shutter button may react.
     */
    @BusEvent
    static class TakePicEvent {
        private boolean clickable;

        public boolean isClickable() {
            return clickable;
        }

        public void setClickable(boolean clickable) {
            this.clickable = clickable;
        }
    }

    @BusReceiver
    public void setTakePicClickable(TakePicEvent takePicEvent) {
        clickAble = takePicEvent.isClickable();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering on attach and unregistering on detach keeps bus delivery limited to the
        // attached period.
        Bus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters before the bitmaps are recycled.
        Bus.getDefault().unregister(this);
        if (bitmap != null) {
            bitmap.recycle();
        }
        if (bmpTakePicture_n != null) {
            bmpTakePicture_n.recycle();
        }
        if (bmpTakePicture_p != null) {
            bmpTakePicture_p.recycle();
        }

        super.onDetachedFromWindow();
    }
}
