/*
 * Implements a scratch card: a mask drawable is drawn into an offscreen bitmap sized at measure
 * time, and finger strokes erase it. onTouchEvent builds one Path from touch-downs and moves, and
 * onDraw erases that path from the bitmap with DST_OUT and shows what is left. On each finger lift
 * a pool thread counts the fully transparent pixels. Once more than 60 percent are clear,
 * isComplete is set, the mask is no longer drawn, and further touches get the default handling.
 * The pool is shut down on detach and created again on reattach.
 */
package cn.edu.brarador.cqutprint.uilib

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import cn.edu.brarador.cqutprint.R

import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * 刮刮卡View
 */
class ScrapeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(
        context, attrs,
        defStyleAttr
    ) {


    //记录当前的位置
    private var mLastX = 0
    private var mLastY = 0
    private lateinit var mOutterPaint: Paint
    private val mPath: Path = Path()
    private var mBitmap: Bitmap? = null
    private var mCanvas: Canvas? = null
    private var mPixels: IntArray? = null
    private var isComplete = false
    private var thread_pools: ThreadPoolExecutor? = null
    private var mask: Bitmap? = null

    init {
        // At most two coverage checks run at once. With a SynchronousQueue nothing is queued, so a
        // third concurrent check is dropped. Idle threads end after 60 seconds.
        thread_pools = ThreadPoolExecutor(
            0, 2, 60,
            TimeUnit.SECONDS, SynchronousQueue(), ThreadPoolExecutor.DiscardPolicy()
        )
        mOutterPaint = Paint()
        mask = BitmapFactory.decodeResource(resources, R.drawable.scrape_mask)
        mOutterPaint.isAntiAlias = true
        mOutterPaint.isDither = true
        mOutterPaint.style = Paint.Style.STROKE
        mOutterPaint.strokeJoin = Paint.Join.ROUND
        mOutterPaint.strokeCap = Paint.Cap.ROUND
        mOutterPaint.strokeWidth = 30f
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = measuredWidth
        val height = measuredHeight
        // A new bitmap is made and the mask redrawn, scaled to the measured size, on every measure
        // pass; this also drops any scratching done so far.
        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        mCanvas = Canvas(mBitmap!!)
        //初始化画笔
        val mPaint = Paint()
        mPaint.isDither = true
        mPaint.isAntiAlias = true
        mPaint.setARGB(255, 255, 255, 255)
        mCanvas!!.drawBitmap(mask!!, null, Rect(0, 0, width, height), mPaint)
    }


    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (!isComplete) {
            // DST_OUT with an opaque stroke clears the covered pixels to fully transparent, which
            // is the 0 value the coverage check counts. Redrawing the full path on each frame does
            // no harm, because cleared pixels stay clear.
            mOutterPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
            mCanvas!!.drawPath(mPath, mOutterPaint)
            canvas?.drawBitmap(mBitmap!!, 0F, 0F, null)
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event == null || isComplete) return super.onTouchEvent(event)
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                mLastX = event.x.toInt()
                mLastY = event.y.toInt()
                mPath.moveTo(mLastX.toFloat(), mLastY.toFloat())
            }
            MotionEvent.ACTION_MOVE -> {
                val x1 = event.x.toInt()
                val y1 = event.y.toInt()
                mPath.lineTo(x1.toFloat(), y1.toFloat())
                mLastX = x1
                mLastY = y1
            }
            MotionEvent.ACTION_UP -> {
                // Only a finger lift starts a check, and it runs on the pool thread. If two checks
                // are already running, this one is dropped.
                thread_pools!!.execute(runnable)
            }
        }
        invalidate()
        return true
    }

    private val runnable = Runnable {
        val w = width
        val h = height
        var wipeArea = 0
        // The percentage is an integer. In a 100x100 view, 6100 cleared pixels give 6100*100/10000
        // = 61, which completes, while 6000 give exactly 60, which does not. The loops start at 1,
        // so column 0 and row 0 are never counted, though they are included in totalArea.
        val totalArea = w * h
        val bitmap = mBitmap
        mPixels = IntArray(width * height)
        bitmap!!.getPixels(mPixels, 0, width, 0, 0, width, height)
        for (i in 1 until w) {
            for (j in 1 until h) {
                val index = i + j * w
                if (mPixels!![index] == 0) {
                    wipeArea++
                }
            }
        }
        if (wipeArea > 0 && totalArea > 0) {
            val percent = wipeArea * 100 / totalArea
            if (percent > 60) {
                // 清除掉图片区域，提示一个完成事件
                isComplete = true
                // postInvalidate is used because this runs off the UI thread.
                postInvalidate()
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (thread_pools!!.isShutdown) {
            thread_pools = ThreadPoolExecutor(
                0, 2, 60,
                TimeUnit.SECONDS, SynchronousQueue(), ThreadPoolExecutor.DiscardPolicy()
            )
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        thread_pools!!.shutdownNow()
    }


    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {

        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                // Keeps a scrolling parent from taking the gesture while the user scratches;
                // lifting the finger lets the parent intercept again.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            MotionEvent.ACTION_MOVE -> {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            MotionEvent.ACTION_UP -> {
                getParent().requestDisallowInterceptTouchEvent(false);
            }

        }
        return super.dispatchTouchEvent(event);
    }


}
