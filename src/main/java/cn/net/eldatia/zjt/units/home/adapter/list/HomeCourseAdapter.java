/*
 * Binds each HomeCourseBean to a course row. The row shows a title, summary, status text and
 * count, an optional tag badge, and a horizontal list of teachers. Each row's teacher list gets
 * its own HomeTeacherAdapter. A tap on any teacher goes to the OnItemClick set by setOnItemClick,
 * which receives the course row's position.
 */
package cn.net.eldatia.zjt.units.home.adapter.list;

import android.annotation.SuppressLint;
import android.content.Context;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.pdu.utils.Style;
import cn.net.eldatia.zjt.units.home.model.HomeCourseBean;
import cn.net.eldatia.zjt.utils.EasyShapeUtils;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class HomeCourseAdapter extends BaseQuickAdapter {

    Context context;

    private OnItemClick onItemClick;

    JSONObject config;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        this.bindItem(helper, (HomeCourseBean) item);
    }

    public HomeCourseAdapter(int layoutResId, Context context, JSONObject config) {
        super(layoutResId);
        this.context = context;
        this.config = config;
    }

    @SuppressLint("ClickableViewAccessibility")
    protected void bindItem(BaseViewHolder holder, HomeCourseBean bean) {
        holder.setText(R.id.tv_title, bean.name)
                .setText(R.id.tv_desc, bean.summary)
                .setText(R.id.tv_price, bean.statusText)
                .setText(R.id.tv_num, bean.num);
        holder.setTextColor(R.id.tv_price, Style.themeA1);
        TextView tv_tag = holder.getView(R.id.tv_tag);
        RecyclerView rv_teachers = holder.getView(R.id.rv_teacher);
        // A new horizontal layout manager and teacher adapter are made on every bind, so a
        // recycled row starts from this bean's teachers only.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        rv_teachers.setLayoutManager(layoutManager);
        // Turns off nested scrolling for the inner teacher list so it does not take part in the
        // outer list's nested scrolling.
        rv_teachers.setNestedScrollingEnabled(false);
        HomeTeacherAdapter teacherAdapter = new HomeTeacherAdapter(R.layout.item_home_course_teacher_zjt);
        rv_teachers.setAdapter(teacherAdapter);
        teacherAdapter.setNewData(bean.teachers);
        // An empty tag hides the badge entirely. tag must be non-null, because equals is called on
        // it.
        if (bean.tag.equals("")) {
            tv_tag.setVisibility(View.GONE);
        } else {
            tv_tag.setVisibility(View.VISIBLE);
            EasyShapeUtils.setRoundBackground(tv_tag, Style.themeA1, 2.0F);
        }
        // Text and color are set even when the badge is hidden, so a recycled view never keeps the
        // previous course's tag text.
        tv_tag.setText(bean.tag);
        tv_tag.setTextColor(Style.white1);
        teacherAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The teacher's own position is ignored. holder.getLayoutPosition gives the course
                // row, so every teacher in one row reports the same number.
                onItemClick.onItemClick(holder.getLayoutPosition());
            }
        });
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    public interface OnItemClick {
        void onItemClick(int position);
    }

}
