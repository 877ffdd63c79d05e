/*
 * Binds UserCourseLiveBean items in an EasyRecyclerView list, creating a UserCourseLiveViewHolder
 * for every row and giving each the course id passed to the constructor.
 */
package cn.net.eldatia.zjt.units.user_course.adapter;

import android.content.Context;
import android.view.ViewGroup;

import cn.net.eldatia.zjt.units.user_course.model.UserCourseLiveBean;
import cn.net.eldatia.zjt.units.user_course.viewholder.UserCourseLiveViewHolder;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

/**
 * Description: 直播列表
 */
public class UserCourseLiveAdapter extends RecyclerArrayAdapter<UserCourseLiveBean> {
    private String courseId;
    public UserCourseLiveAdapter(Context context, String courseId) {
        super(context);
        this.courseId = courseId;
    }

    /**
     * viewType is not used, so all rows share one holder type.
     */
    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new UserCourseLiveViewHolder(parent,courseId);
    }
}
