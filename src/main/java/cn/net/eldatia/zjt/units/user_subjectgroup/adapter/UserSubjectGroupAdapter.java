/*
 * Shows one row per subject group, each with the group's label and a nested two-column grid of its
 * subjects built by UserSubjectAdapter. Tapping a subject sends the options string exam,<subject
 * key>,<group index> to the subject page. If a user_subject page is already open, the string goes
 * back through this activity's own intent. Otherwise UserSubjectActivity is started with a new
 * User_subject unit and this screen is closed.
 */
package cn.net.eldatia.zjt.units.user_subjectgroup.adapter;

import android.content.Intent;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.pdu.utils.AtyManager;
import cn.net.eldatia.zjt.pdu.utils.BaseUnitActivity;
import cn.net.eldatia.zjt.units.user_subject.User_subject;
import cn.net.eldatia.zjt.units.user_subject.page.UserSubjectActivity;
import cn.net.eldatia.zjt.units.user_subjectgroup.model.SubjectGroupBean;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class UserSubjectGroupAdapter extends BaseQuickAdapter<SubjectGroupBean, BaseViewHolder> {
    /**
     * Serves as the grid's context and as the source of the intent and unitKey, and it starts and
     * finishes screens.
     */
    BaseUnitActivity activity;

    public UserSubjectGroupAdapter(int layoutResId, BaseUnitActivity activity) {
        super(layoutResId);
        this.activity = activity;
    }

    @Override
    protected void convert(BaseViewHolder helper, SubjectGroupBean item) {
        bindGroup(helper, item);
    }

    protected void bindGroup(BaseViewHolder holder, final SubjectGroupBean group) {
        holder.setText(R.id.tv_label, group.label);
        RecyclerView recyclerView = holder.getView(R.id.recyclerView);
        // A new layout manager and adapter are made on every bind because holders are reused
        // across groups; the grid is two columns wide.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
        UserSubjectAdapter subjectAdapter = new UserSubjectAdapter(R.layout.item_user_subject_zjt);
        recyclerView.setAdapter(subjectAdapter);
        subjectAdapter.setNewData(group.subjectBeanList);
        subjectAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                SubjectGroupBean.SubjectBean subjectBean = (SubjectGroupBean.SubjectBean) adapter.getData().get(position);
                // 跳转到 组件  user_subject  把 选中的组件给下一页 exam,subject.getKey(),index

                String subKey = subjectBean.getKey();
                // group is final and captured per bind, so this is the tapped grid's own group;
                // for example, subject key math in group 1 gives options exam,math,1.
                int groupIndex = group.index;

                // The branch depends on whether AtyManager still tracks a user_subject screen; in
                // the first branch nothing is started here, and the options travel on this
                // activity's own intent.
                if (AtyManager.getInstance().containsActivity("user_subject")) {
                    Intent intent = activity.getIntent();
                    intent.putExtra("action", "reload");
                    intent.putExtra("options", "exam," + subKey + "," + groupIndex);
                    AtyManager.getInstance().removeUnitActivity(activity.unit.unitKey, intent);
                } else {
                    Intent intent = new Intent(activity, UserSubjectActivity.class);
                    intent.putExtra("options", "exam," + subKey + "," + groupIndex);
                    intent.putExtra("unit", new User_subject());
                    activity.startActivity(intent);
                    activity.finish();
                }

            }
        });
    }
}
