/*
 * Binds each subject of one group into a grid cell. BaseQuickAdapter calls convert once per item,
 * and convert hands off to bindSubject, which sets the name text and loads getImg into the cell's
 * ImageView.
 */
package cn.net.eldatia.zjt.units.user_subjectgroup.adapter;

import android.widget.ImageView;

import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.units.user_subjectgroup.model.SubjectGroupBean;
import cn.net.eldatia.zjt.utils.CommonUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class UserSubjectAdapter extends BaseQuickAdapter<SubjectGroupBean.SubjectBean, BaseViewHolder> {
    public UserSubjectAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, SubjectGroupBean.SubjectBean item) {
        bindSubject(helper, item);
    }

    /**
     * Protected so a subclass can change how a cell is bound without touching convert.
     */
    protected void bindSubject(BaseViewHolder holder, SubjectGroupBean.SubjectBean subjectBean) {
        holder.setText(R.id.tv, subjectBean.getName());
        ImageView iv = holder.getView(R.id.iv);
        CommonUtil.loadImage(subjectBean.getImg(), iv);
    }
}
