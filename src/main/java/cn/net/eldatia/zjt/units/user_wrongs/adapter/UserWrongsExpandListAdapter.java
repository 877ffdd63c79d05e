/*
 * Feeds a two-level list of question sets and the question volumes inside them, building one row
 * per set and one nested row per volume. Each row shows a name, a consolidated count, a remaining
 * count (wrong minus consolidated) and a progress bar, and it shows or hides the left and right
 * count blocks depending on those numbers. Rows are recycled through holders kept in each view's
 * tag, so every bind resets all colours, sizes, texts, listeners and visibilities. Taps on either
 * block are forwarded to the listener with the group position, and with the child position for
 * nested rows, so setListener must run before any row can be tapped.
 */
package cn.net.eldatia.zjt.units.user_wrongs.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import androidx.core.content.res.ResourcesCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.SkbApp;
import cn.net.eldatia.zjt.model.QuestionSetBean;
import cn.net.eldatia.zjt.model.QuestionVolumeBean;
import cn.net.eldatia.zjt.pdu.utils.BaseUnitActivity;
import cn.net.eldatia.zjt.pdu.utils.Style;
import cn.net.eldatia.zjt.utils.DensityUtil;
import cn.net.eldatia.zjt.utils.DrawableUtil;
import cn.net.eldatia.zjt.widgets.NumberProgressBar;

import java.util.List;

public class UserWrongsExpandListAdapter extends BaseExpandableListAdapter {
    /**
     * Backing data. The group index selects a set, and the child index selects an entry in that
     * set's questionVolumeBeanList. It is replaced by reference in setQuestionSets.
     */
    private List<QuestionSetBean> questionSets;
    /**
     * The constructor casts the Activity it receives, so the caller must pass a BaseUnitActivity
     * or construction throws ClassCastException.
     */
    private BaseUnitActivity activity;
    /**
     * The three font sizes are computed once in the constructor and reused for every row instead
     * of being recalculated on each bind.
     */
    private final int fontSizeSmall;
    private final int fontSizeMedium;
    private final int fontSizeLarge;
    private final int screenWidth;

    /**
     * Every click handler calls this directly, so it must be set before the user taps a row.
     */
    private UserWrongsItemOnClicklistener listener;

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getQuestionVolume(groupPosition, childPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getQuestionSet(groupPosition);
    }

    /**
     * Only swaps the list reference. Refreshing the view is left to the caller.
     */
    public void setQuestionSets(List<QuestionSetBean> questionSets) {
        this.questionSets = questionSets;
    }

    public UserWrongsExpandListAdapter(Activity activity, List<QuestionSetBean> questionSets) {
        this.activity = (BaseUnitActivity) activity;
        this.questionSets = questionSets;
        fontSizeSmall = SkbApp.style.fontsize(20, false);
        fontSizeMedium = SkbApp.style.fontsize(30, false);
        fontSizeLarge = SkbApp.style.fontsize(40, false);
        screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
    }

    /**
     * 获取组项个数
     */
    @Override
    public int getGroupCount() {
        return questionSets.size();
    }

    /**
     * 获取子项个数
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        // A set whose volume list is null counts as having zero children, which also keeps
        // getChildView from being asked for it.
        List<QuestionVolumeBean> volumes = questionSets.get(groupPosition).questionVolumeBeanList;
        return volumes == null ? 0 : volumes.size();
    }

    /**
     * 获取某一组对象
     */
    public QuestionSetBean getQuestionSet(int position) {
        return questionSets.get(position);
    }

    /**
     * 获取某一项对象
     */
    public QuestionVolumeBean getQuestionVolume(int groupPosition, int childPosition) {
        return questionSets.get(groupPosition).questionVolumeBeanList.get(childPosition);
    }

    /**
     * 获取组项id
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * 获取某项id
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * 返回 true 代表每个Id都是唯一的
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * 获取组项条目view
     */
    @Override
    public View getGroupView(final int position, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled convertView already carries its holder in the tag. A new row is inflated and
        // gets a fresh holder stored there for later reuse.
        ViewHolder hodler = null;
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.item_wrong_lv0_zjt, null);
            hodler = new ViewHolder(convertView);
            convertView.setTag(hodler);
        } else {
            hodler = (ViewHolder) convertView.getTag();
        }

        // Styling is reapplied on every bind because a recycled row keeps whatever the previous
        // row set.
        hodler.bottomLine.setBackgroundColor(Style.themeA1);
        hodler.llContainer.setBackgroundColor(Style.white1);
        hodler.title.setTextColor(Style.gray1);
        hodler.title.setTextSize(fontSizeMedium);
        hodler.tvLeftConsolidate.setTextColor(Style.gray2);
        hodler.tvLeftConsolidate.setTextSize(fontSizeSmall);
        hodler.tvLeftConsolidateUnit.setTextColor(Style.gray2);
        hodler.tvLeftConsolidateUnit.setTextSize(fontSizeSmall);
        hodler.tvLeftConsolidateCount.setTextColor(Style.green1);
        hodler.tvLeftConsolidateCount.setTextSize(fontSizeLarge);
        hodler.tvRightConsolidate.setTextColor(Style.gray2);
        hodler.tvRightConsolidate.setTextSize(fontSizeSmall);
        hodler.tvRightConsolidateUnit.setTextColor(Style.gray2);
        hodler.tvRightConsolidateUnit.setTextSize(fontSizeSmall);
        hodler.tvRightConsolidateCount.setTextColor(Style.red1);
        hodler.tvRightConsolidateCount.setTextSize(fontSizeLarge);

        QuestionSetBean bean = questionSets.get(position);
        hodler.tvLeftConsolidateCount.setText("" + bean.consolidate);
        // The right-hand count is what is still not consolidated. For example, 8 wrong with 3
        // consolidated shows 3 on the left and 5 on the right.
        int rightCount = bean.wrong - bean.consolidate;
        hodler.tvRightConsolidateCount.setText("" + rightCount);

        hodler.npbConsolidate.setUnreachedBarColor(Style.red1);
        hodler.npbConsolidate.setReachedBarColor(Style.green1);

        hodler.title.setText(bean.name);

        // Listeners are replaced on each bind so that a recycled row reports its current position,
        // not the one it was first created for.
        hodler.llWrongLeftConsolidate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onGroupLeftClick(v, position);
            }
        });
        hodler.llWrongRightConsolidate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onGroupRightClick(v, position);
            }
        });

        // Float division truncated to a whole percent: 3 of 8 gives 37. 1 of 200 gives 0 but keeps
        // the left block, which hides only at a consolidate count of 0, while 199 of 200 gives 99
        // and keeps both blocks. Wrong and consolidate both 0 give NaN, which casts to 0.
        int progress = (int) ((bean.consolidate * 100F) / bean.wrong);
        hodler.npbConsolidate.setProgress(progress);
        // There are three layouts. With nothing consolidated, only the right block shows. At a
        // full 100 percent, only the left block shows. Otherwise, both show. For example, 0 of 5
        // hides the left block, 5 of 5 hides the right block, and 2 of 5 (progress 40) shows both.
        if (bean.consolidate == 0) {
            hodler.llWrongLeftConsolidate.setVisibility(View.GONE);
            hodler.llWrongRightConsolidate.setVisibility(View.VISIBLE);
        } else if (progress == 100) {
            hodler.llWrongLeftConsolidate.setVisibility(View.VISIBLE);
            hodler.llWrongRightConsolidate.setVisibility(View.GONE);
        } else {
            hodler.llWrongLeftConsolidate.setVisibility(View.VISIBLE);
            hodler.llWrongRightConsolidate.setVisibility(View.VISIBLE);
        }


        // A set with no volumes cannot expand, so it gets a plain circle made from 3 dp instead of
        // the add or sub icon. It returns early with the bottom line hidden.
        if (bean.questionVolumeBeanList == null || bean.questionVolumeBeanList.size() == 0) {
            Drawable top = DrawableUtil.createCircleDrawable(Style.themeA1, DensityUtil.dip2px(SkbApp.getAppContext(), 3F));
            hodler.ivDot.setImageDrawable(top);

            hodler.bottomLine.setVisibility(View.INVISIBLE);
            return convertView;
        }

        // An expanded group shows the round_sub icon and a visible bottom line toward its
        // children. A collapsed group shows round_add with the line hidden. Both icons are tinted
        // with themeA1.
        if (isExpanded) {
            Drawable drawable = ResourcesCompat.getDrawable(SkbApp.getAppContext().getResources(), R.drawable.round_sub, null);
            drawable = DrawableUtil.tintDrawable(drawable, Style.themeA1);
            hodler.ivDot.setImageDrawable(drawable);

            hodler.bottomLine.setVisibility(View.VISIBLE);
        } else {
            Drawable drawable = ResourcesCompat.getDrawable(SkbApp.getAppContext().getResources(), R.drawable.round_add, null);
            drawable = DrawableUtil.tintDrawable(drawable, Style.themeA1);
            hodler.ivDot.setImageDrawable(drawable);

            hodler.bottomLine.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * 获取子项条目view
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // The same recycle-through-tag pattern as getGroupView, but with the child layout and
        // ChildViewHolder.
        ChildViewHolder hodler = null;
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.item_wrong_lv1_zjt, null);
            hodler = new ChildViewHolder(convertView);
            convertView.setTag(hodler);
        } else {
            hodler = (ChildViewHolder) convertView.getTag();
        }

        // 设置样式
        hodler.bottomLine.setBackgroundColor(Style.themeA1);
        hodler.topLine.setBackgroundColor(Style.themeA1);
        // Child rows use a gray6 background, while groups use white1, which sets nested rows apart
        // visually.
        hodler.llContainer.setBackgroundColor(Style.gray6);
        hodler.title.setTextColor(Style.gray1);
        hodler.title.setTextSize(fontSizeMedium);
        hodler.tvLeftConsolidate.setTextColor(Style.gray2);
        hodler.tvLeftConsolidate.setTextSize(fontSizeSmall);
        hodler.tvLeftConsolidateUnit.setTextColor(Style.gray2);
        hodler.tvLeftConsolidateUnit.setTextSize(fontSizeSmall);
        hodler.tvLeftConsolidateCount.setTextColor(Style.green1);
        hodler.tvLeftConsolidateCount.setTextSize(fontSizeLarge);
        hodler.tvRightConsolidate.setTextColor(Style.gray2);
        hodler.tvRightConsolidate.setTextSize(fontSizeSmall);
        hodler.tvRightConsolidateUnit.setTextColor(Style.gray2);
        hodler.tvRightConsolidateUnit.setTextSize(fontSizeSmall);
        hodler.tvRightConsolidateCount.setTextColor(Style.red1);
        hodler.tvRightConsolidateCount.setTextSize(fontSizeLarge);

        // Every child gets the same small themeA1 circle as an empty group, so children never show
        // an expand icon.
        Drawable top = DrawableUtil.createCircleDrawable(Style.themeA1, DensityUtil.dip2px(SkbApp.getAppContext(), 3F));
        hodler.ivDot.setImageDrawable(top);

        // The volume is read from the set's list at the child index. A child row is only requested
        // when getChildrenCount is above zero.
        QuestionVolumeBean bean = questionSets.get(groupPosition).questionVolumeBeanList.get(childPosition);
        hodler.tvLeftConsolidateCount.setText("" + bean.consolidate);
        int rightCount = bean.wrong - bean.consolidate;
        hodler.tvRightConsolidateCount.setText("" + rightCount);


        hodler.npbConsolidate.setUnreachedBarColor(Style.red1);
        hodler.npbConsolidate.setReachedBarColor(Style.green1);

        hodler.title.setText(bean.name);
        hodler.llWrongLeftConsolidate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onChildLeftClick(v, groupPosition, childPosition);
            }
        });
        hodler.llWrongRightConsolidate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onChildRightClick(v, groupPosition, childPosition);
            }
        });

        // This uses the same truncated-percent formula and the same three visibility cases as the
        // group row.
        int progress = (int) ((bean.consolidate * 100F) / bean.wrong);
        hodler.npbConsolidate.setProgress(progress);
        if (bean.consolidate == 0) {
            hodler.llWrongLeftConsolidate.setVisibility(View.GONE);
            hodler.llWrongRightConsolidate.setVisibility(View.VISIBLE);
        } else if (progress == 100) {
            hodler.llWrongLeftConsolidate.setVisibility(View.VISIBLE);
            hodler.llWrongRightConsolidate.setVisibility(View.GONE);
        } else {
            hodler.llWrongLeftConsolidate.setVisibility(View.VISIBLE);
            hodler.llWrongRightConsolidate.setVisibility(View.VISIBLE);
        }

        // The last child hides its bottom line, so the vertical line stops at the final row of the
        // group.
        if (isLastChild) {
            hodler.bottomLine.setVisibility(View.INVISIBLE);
        } else {
            hodler.bottomLine.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * 子项是否可选中
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Holder for group rows. ButterKnife fills its fields in the constructor, and it has no top
     * line.
     */
    static class ViewHolder {
        @BindView(R.id.iv_dot)
        ImageView ivDot;
        @BindView(R.id.bottom_line)
        View bottomLine;
        @BindView(R.id.title)
        TextView title;
        @BindView(R.id.tv_left_consolidate)
        TextView tvLeftConsolidate;
        @BindView(R.id.tv_left_consolidate_count)
        TextView tvLeftConsolidateCount;
        @BindView(R.id.tv_left_consolidate_unit)
        TextView tvLeftConsolidateUnit;
        @BindView(R.id.ll_wrong_left_consolidate)
        LinearLayout llWrongLeftConsolidate;
        @BindView(R.id.tv_right_consolidate)
        TextView tvRightConsolidate;
        @BindView(R.id.tv_right_consolidate_count)
        TextView tvRightConsolidateCount;
        @BindView(R.id.tv_right_consolidate_unit)
        TextView tvRightConsolidateUnit;
        @BindView(R.id.ll_wrong_right_consolidate)
        LinearLayout llWrongRightConsolidate;
        @BindView(R.id.ll_container)
        LinearLayout llContainer;
        @BindView(R.id.npb_consolidate)
        NumberProgressBar npbConsolidate;

        /**
         * Binding happens once, when the row is inflated. Later binds reuse these fields through
         * the view's tag.
         */
        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

    }

    /**
     * Holder for child rows. It has the same views as ViewHolder plus topLine.
     */
    static class ChildViewHolder {
        @BindView(R.id.iv_dot)
        ImageView ivDot;
        @BindView(R.id.bottom_line)
        View bottomLine;
        @BindView(R.id.title)
        TextView title;
        @BindView(R.id.tv_left_consolidate)
        TextView tvLeftConsolidate;
        @BindView(R.id.tv_left_consolidate_count)
        TextView tvLeftConsolidateCount;
        @BindView(R.id.tv_left_consolidate_unit)
        TextView tvLeftConsolidateUnit;
        @BindView(R.id.ll_wrong_left_consolidate)
        LinearLayout llWrongLeftConsolidate;
        @BindView(R.id.tv_right_consolidate)
        TextView tvRightConsolidate;
        @BindView(R.id.tv_right_consolidate_count)
        TextView tvRightConsolidateCount;
        @BindView(R.id.tv_right_consolidate_unit)
        TextView tvRightConsolidateUnit;
        @BindView(R.id.ll_wrong_right_consolidate)
        LinearLayout llWrongRightConsolidate;
        @BindView(R.id.ll_container)
        LinearLayout llContainer;
        @BindView(R.id.top_line)
        View topLine;
        @BindView(R.id.npb_consolidate)
        NumberProgressBar npbConsolidate;

        ChildViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

    }

    public void setListener(UserWrongsItemOnClicklistener listener) {
        this.listener = listener;
    }

    /**
     * Group callbacks receive only the group position. Child callbacks receive both positions,
     * which can be used to read the data through getQuestionVolume.
     */
    public interface UserWrongsItemOnClicklistener {
        public void onGroupLeftClick(View v, int position);

        public void onGroupRightClick(View v, int position);

        public void onChildLeftClick(View v, int groupPosition, int childPosition);

        public void onChildRightClick(View v, int groupPosition, int childPosition);
    }


}
