/*
 * Extends RecyclerView to cap its measured height at android:maxHeight, read from XML attributes.
 */
package cn.edu.brarador.cqutprint.uilib.recyclerview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cn.edu.brarador.cqutprint.R

class ExtendRecyclerView : RecyclerView {
    private var maxHeight = 0

    /**
     * This constructor skips init, so maxHeight stays 0 and there is no cap.
     */
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.ExtendRecyclerView)
        // The value is in pixels. The layout constants match_parent and wrap_content come back
        // negative, so they leave the cap off.
        maxHeight = a.getLayoutDimension(R.styleable.ExtendRecyclerView_android_maxHeight, maxHeight)
        a.recycle()
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        val heightSpecTemp = if (maxHeight > 0) {
            // This replaces the parent's height spec. For example, with maxHeight 400px, content
            // needing 1000px measures at 400, while 200px of content measures at 200.
            View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST)
        } else {
            heightSpec
        }
        super.onMeasure(widthSpec, heightSpecTemp)
    }
}
