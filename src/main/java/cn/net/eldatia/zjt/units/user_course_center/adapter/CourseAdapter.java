/*
 * Binds course cards in a list. Each card gets a title, a summary, status text and a purchase
 * count, plus a horizontal nested list filled from the course's teachers. Tapping any teacher
 * reports the card's position to the listener set through setItemClickListener, so a teacher tap
 * works like a card tap. The tag label shows with a rounded theme-colored background only when the
 * course tag is non-empty.
 */
package cn.net.eldatia.zjt.units.user_course_center.adapter;

import android.content.Context;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.model.CourseBean;
import cn.net.eldatia.zjt.pdu.utils.Style;
import cn.net.eldatia.zjt.units.home.adapter.list.HomeTeacherAdapter;
import cn.net.eldatia.zjt.utils.EasyShapeUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class CourseAdapter extends BaseQuickAdapter<CourseBean, BaseViewHolder> {

    /**
     * Used to build the layout manager of each card's nested teacher list.
     */
    Context context;

    /**
     * Holds only the teacher adapter of the most recently bound card; it is replaced on every
     * bind.
     */
    HomeTeacherAdapter teacherAdapter;
    private OnItemClick itemClickListener;


    public CourseAdapter(int layoutResId, Context context) {
        super(layoutResId);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, CourseBean item) {
        bindCourse(helper, item);
    }

    protected void bindCourse(final BaseViewHolder helper, CourseBean item) {
        // The count label appends a fixed suffix to view_number; for example, 12 gives "12人已购买".
        helper.setText(R.id.tv_title, item.name)
                .setText(R.id.tv_desc, item.summary)
                .setText(R.id.tv_price, item.statusText)
                .setText(R.id.tv_num, item.view_number + "人已购买");
        helper.setTextColor(R.id.tv_price, Style.themeA1);

        TextView tvTag = helper.getView(R.id.tv_tag);
        RecyclerView recyclerView = helper.getView(R.id.rv_teacher);

        // A new layout manager and a new teacher adapter are created on every bind, so a recycled
        // card never shows the previous course's teachers. Nested scrolling is turned off so the
        // inner list does not take part in the outer list's scrolling.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setNestedScrollingEnabled(false);
        teacherAdapter = new HomeTeacherAdapter(R.layout.item_home_course_teacher_zjt);
        recyclerView.setAdapter(teacherAdapter);
        teacherAdapter.setNewData(item.teachers);

        teacherAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Reports the card's layout position, not the tapped teacher's position, so the
                // listener receives the course index. setItemClickListener must have been called
                // before any teacher is tapped.
                itemClickListener.onCourseClick(helper.getLayoutPosition());
            }
        });

        // GONE removes the label from the layout, so a card with an empty tag leaves no blank
        // space.
        if (item.tag.equals("")) {
            tvTag.setVisibility(View.GONE);
        } else {
            tvTag.setVisibility(View.VISIBLE);
            EasyShapeUtils.setRoundBackground(tvTag, Style.themeA1, 4f);
        }
        tvTag.setText(item.tag);
        tvTag.setTextColor(Style.white1);

    }

    /**
     * Callback for taps inside a card's teacher list; position is the card's index in this
     * adapter.
     */
    public interface OnItemClick {
        void onCourseClick(int position);
    }


    public void setItemClickListener(OnItemClick itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

}
