/*
 * Binds ShoppingGuideCaseBean items in an EasyRecyclerView list, giving every row, whatever its
 * view type, a UserQuestionSetSGHolder built with the stored user and course ids.
 */
package cn.net.eldatia.zjt.units.user_course.adapter;

import android.content.Context;
import android.view.ViewGroup;

import cn.net.eldatia.zjt.model.ShoppingGuideCaseBean;
import cn.net.eldatia.zjt.ui.viewholder.UserQuestionSetSGHolder;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

public class ShoppingGuideCaseAdapter extends RecyclerArrayAdapter<ShoppingGuideCaseBean> {
    private String userId;
    private String courseId;

    public ShoppingGuideCaseAdapter(Context context, String userId, String courseId) {
        super(context);
        this.userId = userId;
        this.courseId = courseId;
    }

    /**
     * viewType is ignored; the ids given to the constructor reach each holder.
     */
    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new UserQuestionSetSGHolder(parent, userId, courseId);
    }
}
