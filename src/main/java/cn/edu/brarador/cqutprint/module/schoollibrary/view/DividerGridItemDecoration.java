/*
 * Reserves a strip `size` pixels wide on the right and bottom of every item and paints a grey line
 * into each strip on every draw pass. getItemOffsets makes the room, and onDraw fills it using
 * each child's bounds widened by its margins.
 */
package cn.edu.brarador.cqutprint.module.schoollibrary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Grid lines of the category grid: a thin divider under every cell and to the right of every cell.
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;
    private final int size;

    public DividerGridItemDecoration(Context context) {
        divider = new ColorDrawable(0xFFE0E0E0);
        // One pixel per dp, rounded, but never below 1. For example, density 2.75 gives 3 px, and
        // density 0.4 rounds to 0 and becomes 1.
        size = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int left = child.getLeft() - params.leftMargin;
            // The bottom line runs `size` past the right edge, so it also covers the corner where
            // this cell's right line meets the cell below. For example, right 100 with no margin
            // and size 3 ends the line at 103.
            int right = child.getRight() + params.rightMargin + size;
            int top = child.getBottom() + params.bottomMargin;
            divider.setBounds(left, top, right, top + size);
            divider.draw(c);
            int vTop = child.getTop() - params.topMargin;
            int vBottom = child.getBottom() + params.bottomMargin;
            int vLeft = child.getRight() + params.rightMargin;
            divider.setBounds(vLeft, vTop, vLeft + size, vBottom);
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Offsets are only on the right and bottom, so the first row and the first column get no
        // line above or to the left.
        outRect.set(0, 0, size, size);
    }
}
