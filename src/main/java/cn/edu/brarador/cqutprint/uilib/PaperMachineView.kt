/*
 * Draws one decoded drawable stretched to fill the whole view. The bitmap is decoded at
 * construction, and onDraw decodes it again only if it is still null. The target rectangle uses
 * the width and height that onSizeChanged records, with 200 by 200 used until then. onMeasure
 * keeps the default measuring, so the size comes from the layout.
 */
package cn.edu.brarador.cqutprint.uilib

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import cn.edu.brarador.cqutprint.R

class PaperMachineView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {
    /**
     * Default target size in pixels, replaced on every size change.
     */
    private var mwidth = 200
    private var mheight = 200
    private val mPaint: Paint = Paint()
    private var machine_bg: Bitmap? = null
    private var mumber_bg: Bitmap? = null

    init {
        mPaint.setARGB(255, 255, 255, 0)
        mPaint.isAntiAlias = true
        mPaint.isDither = true
        machine_bg = BitmapFactory.decodeResource(resources, R.drawable.paper_share_machine)
        mumber_bg = BitmapFactory.decodeResource(resources, R.drawable.paper_share_bg)
        mPaint.color = Color.GRAY
        mPaint.isAntiAlias = true
        mPaint.style = Paint.Style.FILL
        mPaint.strokeWidth = 10f
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        mwidth = w
        mheight = h
    }


    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        machine_bg ?: run {
            machine_bg = BitmapFactory.decodeResource(resources, R.drawable.paper_share_machine)
        }
        val bitmap = machine_bg
        if (canvas != null && bitmap != null) {
            // The source covers the whole bitmap and the target covers the whole view, so the
            // image is scaled to fit exactly and its aspect ratio is not kept; a 100x50 bitmap in
            // a 300x300 view is stretched to 300x300.
            val src = Rect(0, 0, bitmap.width, bitmap.height)
            val dst = RectF(0f, 0f, mwidth.toFloat(), mheight.toFloat())
            canvas.drawBitmap(bitmap, src, dst, mPaint)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
