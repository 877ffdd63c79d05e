/*
 * Draws a filled half-ellipse in the home_bg colour across the top of a ConstraintLayout, beneath
 * its children. onSizeChanged stores the size that the shape is computed from.
 */
package cn.edu.brarador.cqutprint.uilib

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.utils.ColorUtil

class CardStoreLayout @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context!!, attrs, defStyle) {

    private val mPaint: Paint = Paint()
    private var mwidth: Int = 0
    private var mheight: Int = 0


    init {

        // 设置画笔颜色
        mPaint.color = Color.WHITE
        // 设置Paint为抗锯齿模式
        mPaint.isAntiAlias = true
        // 设置Paint的填充模式
        mPaint.style = Paint.Style.FILL
        // 设置画笔的笔触尺寸
        mPaint.strokeWidth = 10F

    }


    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        mwidth = w
        mheight = h

    }


    override fun dispatchDraw(canvas: Canvas) {
        // Painting before super lets the children draw over the shape.
        drawPath(canvas, mPaint)
        super.dispatchDraw(canvas)
    }


    private fun drawPath(canvas: Canvas, paint: Paint) {
        canvas.save()
        // Replaces the white set in init on every draw.
        paint.color = ColorUtil.getColor(context, R.color.home_bg)
        val path = Path()
        path.moveTo(0f, 0f)
        // The oval spans -200 to width+200 horizontally and is centred on y=0, and sweeping 0 to
        // 180 degrees traces its lower half. For example, a width of 1000 puts the bottom edge at
        // y=430.
        path.arcTo(-200F, -mwidth.toFloat() / 2 + 70F, mwidth.toFloat() + 200, mwidth.toFloat() / 2 - 70, 0f, 180f, true)
        path.close()
        canvas.drawPath(path, paint)
        canvas.restore()
    }

}
