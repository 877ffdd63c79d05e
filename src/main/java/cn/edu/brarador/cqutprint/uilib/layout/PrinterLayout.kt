/*
 * Paints a bitmap resource on a ConstraintLayout's own canvas, so it sits beneath the child views.
 */
package cn.edu.brarador.cqutprint.uilib.layout

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import cn.edu.brarador.cqutprint.R

class PrinterLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet?=null, defStyleAttr: Int=0) : ConstraintLayout(context, attrs, defStyleAttr) {
    private var point = PointF()
    private val paint = Paint()
    private var paper: Bitmap? = null

    init {
        // A ViewGroup skips onDraw by default; clearing this flag makes onDraw run.
        setWillNotDraw(false)
        paper = BitmapFactory.decodeResource(resources, R.drawable.paper3)
        paint.setARGB(255, 255, 255, 255)
        paint.isDither = true
        paint.isAntiAlias = true
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // point stays at (0, 0), so the bitmap is drawn unscaled at its decoded size from the
        // top-left corner.
        canvas!!.drawBitmap(paper!!, point.x, point.y, paint)
    }
}
