/*
 * Draws a horizontal progress indicator with three circles, at the left end, the centre and the
 * right end, joined by a bar that runs between 40 and 60 percent of the height. step_max,
 * step_current and the two colours can come from the StepProgressBar attributes. Each onDraw
 * raises animationStep by 0.01 and invalidates again until it passes step_current, so the done bar
 * grows and the circles fill in over many frames. The stepCurrent setter restarts or extends that
 * animation.
 */
package cn.edu.brarador.cqutprint.uilib

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.utils.ColorUtil

class StepProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {
    private var mwidth = 0
    private var mheight = 0
    private val mPaint: Paint = Paint()

    //步骤
    private var step_max = 3

    //当前步骤
    private var step_current = 1

    //完成的
    private var stepDoneColor = ColorUtil.getColor(context, R.color.theme)

    //未完成的
    private var stepUndoneColor = ColorUtil.getColor(context, R.color.gray)

    init {
        mPaint.color = Color.GRAY
        mPaint.isAntiAlias = true
        mPaint.style = Paint.Style.FILL
        mPaint.strokeWidth = 10f
        if (attrs != null) {
            val typedArray =
                context.obtainStyledAttributes(attrs, R.styleable.StepProgressBar, defStyleAttr, 0)
            step_max = typedArray.getInt(R.styleable.StepProgressBar_step_max, step_max)
            step_current =
                typedArray.getInt(R.styleable.StepProgressBar_step_current, step_current)
            stepDoneColor =
                typedArray.getColor(R.styleable.StepProgressBar_step_done_color, stepDoneColor)
            stepUndoneColor =
                typedArray.getColor(R.styleable.StepProgressBar_step_undone_color, stepUndoneColor)
            typedArray.recycle()

        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        mwidth = w
        mheight = h
    }

    private var animationStep = 0f;

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // halfH is the circle radius, so each circle is as tall as the view, and the bar runs from
        // the centre of the left circle to the centre of the right one.
        val halfH = mheight / 2F
        val halfW = mwidth / 2F
        // 画未完成部分线条
        mPaint.color = stepUndoneColor
        canvas.drawRect(halfH, mheight * 0.4F, mwidth - halfH, mheight * 0.6F, mPaint)
        // Example: step_current 2 takes about 200 frames, ending with animationStep just above 2.
        // After that, frames redraw the same state without invalidating.
        if (animationStep <= step_current) {
            setStepByStep(canvas, halfH, halfW)
            animationStep += 0.01f
            invalidate()
        } else {
            setStepByStep(canvas, halfH, halfW)
        }
    }

    private fun setStepByStep(canvas: Canvas, halfH: Float, halfW: Float) {
        //画完成的线条
        mPaint.color = stepDoneColor
        // The right edge is (mwidth - halfH) scaled by animationStep / step_max. With step_max 3
        // and animationStep 1.5 in a view 300 wide and 40 high, it is 280 * 0.5 = 140.
        canvas.drawRect(
            halfH, mheight * 0.4F, (mwidth - halfH) *
                    (animationStep / step_max), mheight * 0.6F, mPaint
        )
        // 第一个
        mPaint.color = stepDoneColor
        canvas.drawCircle(
            halfH, halfH, halfH, mPaint
        )
        mPaint.color = Color.WHITE
        canvas.drawCircle(
            halfH, halfH, halfH / 2, mPaint
        )

        // 第二个
        mPaint.color = if (animationStep >= step_max / 2f) {
            stepDoneColor
        } else {
            stepUndoneColor
        }
        canvas.drawCircle(
            halfW, halfH, halfH, mPaint
        )
        mPaint.color = Color.WHITE
        canvas.drawCircle(
            halfW, halfH, halfH / 2, mPaint
        )
        // 第三个
        mPaint.color = if (animationStep >= step_max) {
            stepDoneColor
        } else {
            stepUndoneColor
        }
        canvas.drawCircle(
            mwidth - halfH, halfH, halfH, mPaint
        )
        mPaint.color = Color.WHITE
        canvas.drawCircle(
            mwidth - halfH, halfH, halfH / 2, mPaint
        )

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        mwidth = measuredWidth
        mheight = measuredHeight
    }


    var stepCurrent: Int
        get() = step_current
        set(value) {
            // A larger value is capped at step_max, and the animation carries on from where it is.
            // An equal or smaller value is stored as given, and the animation replays from 0.
            // postInvalidate lets this be set from any thread.
            if (value > step_current) {
                if (value > step_max) {
                    step_current = step_max
                } else {
                    step_current = value
                }


            } else
            {
                animationStep = 0f
                step_current = value
            }
            postInvalidate()
        }
}
