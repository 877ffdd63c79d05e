/*
 * SurfaceView that shows a preview from a Camera passed in by its owner. The constructor registers
 * the view as its holder's callback. surfaceCreated attaches the holder and starts the preview,
 * and surfaceChanged records the new size and restarts it. Releasing the camera is left to the
 * owner. drawUI paints an overlay on a given canvas, like CameraCover's, plus a coordinate readout
 * and a scan-line bitmap whose height is scanLength.
 */
package cn.edu.brarador.cqutprint.uilib.customCamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * SurfaceView
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private SurfaceHolder mHolder;
    private Camera mCamera;

    Paint mMaskPaint;
    private int height;
    private int width;
    private float scanLength = 0;

    private android.graphics.RectF rectf;

    private Bitmap bitmap;
    private Bitmap bitmapLines;
    private Bitmap bmpTakePicture_n;
    private Bitmap bmpTakePicture_p;



    class DrawThread extends Thread {

        public DrawThread(SurfaceHolder surfaceHolder) {
        }

        @Override
        public void run() {
        }
    }


    private boolean clickAble = true;
    //手指是否点击拍照按钮
    private boolean isClickOnTheTakePicBmp = false;




    /**
     * The camera must already be open, because this class never opens or releases it.
     */
    public CameraPreview(Context context, Camera camera) {
        super(context);
        mCamera = camera;

        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        mHolder = getHolder();

        mHolder.addCallback(this);
        // Needed only on older Android versions; newer ones set this type automatically.
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // The view has not been laid out yet, so both values are 0 until surfaceChanged replaces
        // them.
        height = this.getHeight();
        width = this.getWidth();

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // If attaching fails, the IOException is logged and the preview does not start.
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();

        } catch (IOException e) {
            Log.e("CameraPreview", "Error setting camera preview", e);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // empty. Take care of releasing the Camera preview in your activity.
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // The size is stored before the surface check, so drawUI sees it even when the method
        // returns early.
        width = w;
        height = h;


        // With no surface there is nothing to restart preview on.
        if (mHolder.getSurface() == null) {
            return;
        }

        // Stopping first lets the display be reattached. Errors are ignored because the preview
        // may not be running.
        try {
            mCamera.stopPreview();
        } catch (Exception e) {
        }
        // Restarting is needed after a surface change, because the preview was stopped just above.
        try {
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
        } catch (Exception e) {
            Log.e("CameraPreview", "Error starting camera preview", e);
        }
    }


    private float textSize;
    private float idCardWidth;
    private int textMarginBottom;
    private float idCardHeight;
    private int takePicLeft;
    private int takePicTop;
    private int takePicRight;
    private int takePicBottom;


    /**
     * The mask alpha is 128, darker than CameraCover's 60, and its four rects tile the view around
     * the centred frame.
     */
    public void drawUI(Canvas canvas) {
        mMaskPaint.setAntiAlias(true);
        mMaskPaint.setStyle(Paint.Style.FILL);//填充类型
        //设置遮罩颜色
        mMaskPaint.setARGB(128, 0x88, 0x88, 0x88);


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
        canvas.drawBitmap(bitmap, null, rectf, null);

        //绘制边框上的文字
        mMaskPaint.setTextAlign(Paint.Align.CENTER);
        mMaskPaint.setARGB(255, 255, 255, 255);
        mMaskPaint.setTextSize(textSize);
        // Prints the frame edges as floats, with scanLength added without a separator. For
        // example, a 1080x1920 view and an 800x500 frame give "Left140.0  Top:710.0  Right:940.0
        // Bottom:1210.00.0" at scanLength 0.
        canvas.drawText("Left" + (width - idCardWidth) / 2 + "  Top:" + (height - idCardHeight) / 2 + "  Right:" + (width + idCardWidth) / 2
                + "  Bottom:" + (height + idCardHeight) / 2 + scanLength, width / 2, (int) (height - idCardHeight) / 2 - textMarginBottom, mMaskPaint);


        //绘制边框
        rectf.set((width - idCardWidth) / 2, (height - idCardHeight) / 2, (width + idCardWidth) / 2, (height + idCardHeight) / 2);
        canvas.drawBitmap(bitmap, null, rectf, null);


        //绘制动画扫描线
        rectf.set((width - idCardWidth) / 2, (height - idCardHeight) / 2, (width + idCardWidth) / 2, (height - idCardHeight) / 2 + scanLength);
        canvas.drawBitmap(bitmapLines, null, rectf, null);

        //绘制拍照按钮
        //是否点击在拍照按钮上 并进行绘制颜色变化
        rectf.set(takePicLeft, takePicTop, takePicRight, takePicBottom);

        // isClickOnTheTakePicBmp picks the normal or pressed button image.
        if (!isClickOnTheTakePicBmp) {
            canvas.drawBitmap(bmpTakePicture_n, null, rectf, null);
        } else {
            canvas.drawBitmap(bmpTakePicture_p, null, rectf, null);
        }
    }
}
