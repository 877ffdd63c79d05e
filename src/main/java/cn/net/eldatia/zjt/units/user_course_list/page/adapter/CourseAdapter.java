/*
 * Binds each course item into a list row: the title, summary, status text shown in the price slot,
 * purchase count, a horizontal strip of teachers and an optional tag badge. convert casts the item
 * and hands it to bindCourse, which rebuilds the teacher strip on every bind. A tap on any teacher
 * in a row is forwarded to the OnItemClick listener with that row's position rather than the
 * teacher's index.
 */
package cn.net.eldatia.zjt.units.user_course_list.page.adapter;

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

public class CourseAdapter extends BaseQuickAdapter {

    Context context;
    private OnItemClick itemClickListener;

    /**
     * Receives the outer row's layout position, so every teacher in one row reports the same
     * number.
     */
    public interface OnItemClick {
        void onItemClick2(int layoutPosition);
    }

    public CourseAdapter(int layoutResId, Context context) {
        super(layoutResId);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // Items must be CourseBean instances; any other type makes this cast throw
        // ClassCastException.
        CourseBean courseBean = (CourseBean) item;
        bindCourse(helper, courseBean);

    }

    /**
     * Overwritten on every bind, so it only refers to the adapter of the row bound most recently.
     */
    HomeTeacherAdapter homeTeacherAdapter;

    protected void bindCourse(final BaseViewHolder holder, final CourseBean course) {

        holder.setText(R.id.tv_title, course.name)
                .setText(R.id.tv_desc, course.summary)
                .setText(R.id.tv_price, course.statusText)
                .setText(R.id.tv_num, course.view_number + "人已购买");
        holder.setTextColor(R.id.tv_price, Style.themeA1);
        TextView tvTag = holder.getView(R.id.tv_tag);

        RecyclerView rvTeacher = holder.getView(R.id.rv_teacher);
        rvTeacher.setLayoutManager(new LinearLayoutManager(context,
                LinearLayoutManager.HORIZONTAL, false));
        rvTeacher.setNestedScrollingEnabled(false);
        // A new layout manager and teacher adapter are made for each bind, so a recycled row never
        // keeps the previous course's teachers.
        homeTeacherAdapter = new HomeTeacherAdapter(R.layout.item_home_course_teacher_zjt);
        rvTeacher.setAdapter(homeTeacherAdapter);
        homeTeacherAdapter.setNewData(course.teachers);
        homeTeacherAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position is read at tap time, so it stays correct after rows move;
                // itemClickListener must already be set through setOnItemClickListener or this
                // call throws NullPointerException.
                itemClickListener.onItemClick2(holder.getLayoutPosition());
            }
        });
        // tag must be non-null; an empty tag hides the badge, yet its text and colour are still
        // set below.
        if (course.tag.equals("")) {
            tvTag.setVisibility(View.GONE);
        } else {
            tvTag.setVisibility(View.VISIBLE);
            EasyShapeUtils.setRoundBackground(tvTag, Style.themeA1, 4.0F);
        }
        tvTag.setText(course.tag);
        tvTag.setTextColor(Style.white1);

    }

    /**
     * Overload that takes OnItemClick, separate from the base adapter's own item listener, and is
     * the one bindCourse calls.
     */
    public void setOnItemClickListener(OnItemClick onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }
}
