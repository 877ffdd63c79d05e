/*
 * Turns touches on one RecyclerView into item-level tap and long-press callbacks. Both touch hooks
 * feed every event to a gesture detector. Its listener resolves the view under the finger to its
 * ViewHolder and hands it to onItemClick or onLongClick. Those two do nothing until a subclass
 * overrides them.
 */
package cn.edu.brarador.cqutprint.listener;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;

public class OnRecyclerItemClickListener implements RecyclerView.OnItemTouchListener {


    private RecyclerView recyclerView;
    private GestureDetectorCompat mGestureDetector;

    public OnRecyclerItemClickListener(
            RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        mGestureDetector = new GestureDetectorCompat(recyclerView.getContext(), new ItemTouchHelperGestureListener());
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        mGestureDetector.onTouchEvent(e);
        // Returning false only watches the stream, so the RecyclerView keeps its scrolling and
        // child views still get their events.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        mGestureDetector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }


    private class ItemTouchHelperGestureListener extends GestureDetector.SimpleOnGestureListener {


        @Override
        public void onLongPress(MotionEvent e) {
            // This is null when the point falls on padding or between item views, and then no
            // callback fires.
            View view = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (view != null) {
                RecyclerView.ViewHolder childViewHolder = recyclerView.getChildViewHolder(view);
                onLongClick(childViewHolder);
            }
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            View view = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (view != null) {
                RecyclerView.ViewHolder childViewHolder = recyclerView.getChildViewHolder(view);
                onItemClick(childViewHolder);
            }

            // The tap is reported as handled even when no item was under it.
            return true;
        }

    }

    public void onItemClick(RecyclerView.ViewHolder vh) {

    }

    public void onLongClick(RecyclerView.ViewHolder vh) {
    }
}
