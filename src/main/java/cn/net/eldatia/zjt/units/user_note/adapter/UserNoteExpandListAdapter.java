/*
 * Drives a two-level ExpandableListView in which each QuestionSetBean is a group and its
 * questionVolumeBeanList entries are the children. Group and child rows use the view-holder
 * pattern, keeping found views in the row's tag so recycled rows skip findViewById. Both kinds of
 * row show a name, the count picked by the note type, and an icon chosen once in the constructor.
 * Taps on a row's count area go to a single RightIconItemOnClicklistener as onGroupClick or
 * onChildClick with the row's positions, and a group's dot, vertical line and divider change with
 * whether it has children and is expanded.
 */
package cn.net.eldatia.zjt.units.user_note.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import androidx.core.content.res.ResourcesCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.SkbApp;
import cn.net.eldatia.zjt.model.QuestionSetBean;
import cn.net.eldatia.zjt.model.QuestionVolumeBean;
import cn.net.eldatia.zjt.pdu.utils.BaseUnitActivity;
import cn.net.eldatia.zjt.pdu.utils.Style;
import cn.net.eldatia.zjt.utils.CommonUtil;
import cn.net.eldatia.zjt.utils.DensityUtil;
import cn.net.eldatia.zjt.utils.DrawableUtil;

import java.util.List;

public class UserNoteExpandListAdapter extends BaseExpandableListAdapter {
    /**
     * Also used as the Context for inflating rows.
     */
    private BaseUnitActivity activity;
    private List<QuestionSetBean> groups;
    private String noteType;
    /**
     * Chosen once from noteType in the constructor; it stays null for "wrong" and unknown types,
     * and that value is passed to loadBitmapInto for every row.
     */
    private String iconUrl;

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildBean(groupPosition, childPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupBean(groupPosition);
    }

    /**
     * Only replaces the list reference and does not call notifyDataSetChanged, so the view keeps
     * its old rows until that is called.
     */
    public void setGroups(List<QuestionSetBean> groups) {
        this.groups = groups;
    }

    public UserNoteExpandListAdapter(Activity activity, List<QuestionSetBean> groups, String noteType) {
        // Throws ClassCastException unless the activity is a BaseUnitActivity; noteType must be
        // non-null for the switch below.
        this.activity = (BaseUnitActivity) activity;
        this.groups = groups;
        this.noteType = noteType;
        switch (noteType) {
            case "mynote":
                // 我的笔记是查看list的
                iconUrl = SkbApp.style.icon("showlist");
                break;
            case "wrong":
                break;
            case "favorited":
                // 收藏的题目，点击是做题
                iconUrl = SkbApp.style.icon("doexercise");
                break;
            case "updnote":
                // 我的更新笔记是查看list的
                iconUrl = SkbApp.style.icon("showlist");
                break;
        }
    }

    @Override
    public boolean isEmpty() {
        return super.isEmpty();
    }

    @Override
    public int getGroupCount() {
        // groups must be non-null from construction or setGroups onward.
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null questionVolumeBeanList counts as no children.
        List<QuestionVolumeBean> children = groups.get(groupPosition).questionVolumeBeanList;
        return children == null ? 0 : children.size();
    }

    public QuestionSetBean getGroupBean(int groupPosition) {
        return groups.get(groupPosition);
    }

    public QuestionVolumeBean getChildBean(int groupPosition, int childPosition) {
        // Unlike getChildrenCount this has no null guard, so the group's list must be non-null and
        // childPosition below its size.
        return groups.get(groupPosition).questionVolumeBeanList.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are the positions themselves, so child ids repeat across groups, e.g. the first
        // child of every group has id 0.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.item_qv_lv0_zjt, null);
            holder = new ViewHolder();
            holder.titleView = convertView.findViewById(R.id.title);
            holder.dotView = convertView.findViewById(R.id.iv_dot);
            holder.bottomLine = convertView.findViewById(R.id.bottom_line);
            holder.topLine = convertView.findViewById(R.id.top_line);
            holder.countView = convertView.findViewById(R.id.tv_count);
            holder.iconView = convertView.findViewById(R.id.iv_icon);
            holder.underline = convertView.findViewById(R.id.underline);
            holder.noteCountArea = convertView.findViewById(R.id.ll_note_count_area);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every holder field is set again on each call because a recycled row may have shown
        // another group.
        holder.bottomLine.setBackgroundColor(Style.themeA1);
        final QuestionSetBean bean = groups.get(groupPosition);
        // A new listener is set each time so the captured groupPosition matches the group now
        // shown in this recycled row.
        holder.noteCountArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onGroupClick(view, groupPosition);
                }
            }
        });
        holder.titleView.setText(bean.name);
        // Picks one counter for the type, e.g. "wrong" with bean.wrong 3 shows "3"; an unlisted
        // type leaves the previous text.
        switch (noteType) {
            // 收藏的题目，点击是做题
            case "favorited":
                holder.countView.setText(bean.favorited + "");
                break;
            // 我的笔记是查看list的
            case "mynote":
                holder.countView.setText(bean.noted + "");
                break;
            case "updnote":
                holder.countView.setText(bean.updnoted + "");
                break;
            case "wrong":
                holder.countView.setText(bean.wrong + "");
                break;
        }
        holder.titleView.setTextSize(SkbApp.style.fontsize(30, false));
        holder.titleView.setTextColor(Style.gray1);
        holder.countView.setTextColor(Style.themeA1);
        holder.countView.setTextSize(SkbApp.style.fontsize(24, false));
        holder.underline.setBackgroundColor(Style.gray4);
        CommonUtil.loadBitmapInto(iconUrl, Style.themeA1, holder.iconView);

        // A null list and an empty list both count as no children, matching getChildrenCount.
        if (bean.questionVolumeBeanList == null ||
                bean.questionVolumeBeanList.size() == 0) {
            // 没有子列表时，圆点显示为实心圆点，不需要显示竖线的底部，同时分割线显示出来
            Drawable drawable = DrawableUtil.createCircleDrawable(Style.themeA1,
                    DensityUtil.dip2px(SkbApp.getAppContext(), 3.0F));
            holder.dotView.setImageDrawable(drawable);
            holder.bottomLine.setVisibility(View.INVISIBLE);
            holder.underline.setVisibility(View.VISIBLE);
        } else {
            // With children, the dot is a tinted minus when expanded and a plus when collapsed,
            // and the bottom line shows only when expanded, so the vertical line continues down
            // only while children are shown.
            if (isExpanded) {
                // 打开显示“-”，不显示分割线
                Drawable drawable = DrawableUtil.tintDrawable(ResourcesCompat.getDrawable(SkbApp.getAppContext()
                        .getResources(), R.drawable.round_sub, null), Style.themeA1);
                holder.dotView.setImageDrawable(drawable);
                holder.bottomLine.setVisibility(View.VISIBLE);
                holder.underline.setVisibility(View.GONE);
            } else {
                Drawable drawable = DrawableUtil.tintDrawable(ResourcesCompat.getDrawable(SkbApp.getAppContext()
                        .getResources(), R.drawable.round_add, null), Style.themeA1);
                holder.dotView.setImageDrawable(drawable);
                holder.bottomLine.setVisibility(View.INVISIBLE);
                holder.underline.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, final ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.item_qv_lv1_zjt, null);
            holder = new ChildViewHolder();
            holder.titleView = convertView.findViewById(R.id.title);
            holder.bottomLine = convertView.findViewById(R.id.bottom_line);
            holder.topLine = convertView.findViewById(R.id.top_line);
            holder.container = convertView.findViewById(R.id.ll_container);
            holder.dotView = convertView.findViewById(R.id.iv_dot);
            holder.countView = convertView.findViewById(R.id.tv_count);
            holder.iconView = convertView.findViewById(R.id.iv_icon);
            holder.underline = convertView.findViewById(R.id.underline);
            holder.noteCountArea = convertView.findViewById(R.id.ll_note_count_area);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        holder.bottomLine.setBackgroundColor(Style.themeA1);
        holder.topLine.setBackgroundColor(Style.themeA1);
        QuestionVolumeBean bean = groups.get(groupPosition).questionVolumeBeanList.get(childPosition);

        // Recreated on each call so the captured groupPosition and childPosition match the child
        // now in this row.
        holder.noteCountArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onChildClick(view, groupPosition, childPosition);
                }
            }
        });
        holder.titleView.setText(bean.name);
        switch (noteType) {
            case "wrong":
                holder.countView.setText(bean.wrong + "");
                break;
            case "favorited":
                holder.countView.setText(bean.favorited + "");
                break;
            case "mynote":
                holder.countView.setText(bean.noted + "");
                break;
            case "updnote":
                holder.countView.setText(bean.updnoted + "");
                break;
        }

        Drawable drawable = DrawableUtil.createCircleDrawable(Style.themeA1, DensityUtil.dip2px(SkbApp.getAppContext(), 3.0F));
        holder.dotView.setImageDrawable(drawable);
        holder.container.setBackgroundColor(Style.gray6);
        holder.titleView.setTextSize(SkbApp.style.fontsize(30, false));
        holder.titleView.setTextColor(Style.gray1);
        holder.countView.setTextColor(Style.themeA1);
        holder.countView.setTextSize(SkbApp.style.fontsize(24, false));
        holder.underline.setBackgroundColor(Style.gray4);
        CommonUtil.loadBitmapInto(iconUrl, Style.themeA1, holder.iconView);

        // The last child hides its bottom line and divider, ending the vertical line at that row;
        // other children show both, which also resets a recycled last-child row.
        if (isLastChild == true) {
            holder.bottomLine.setVisibility(View.INVISIBLE);
            holder.underline.setVisibility(View.INVISIBLE);
        } else {
            holder.bottomLine.setVisibility(View.VISIBLE);
            holder.underline.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child reports selectable so ExpandableListView passes child clicks on.
        return true;
    }

    /**
     * Views of a group row, cached in the row's tag.
     */
    static class ViewHolder {
        TextView titleView;
        View bottomLine;
        View topLine;
        TextView countView;
        ImageView dotView;
        View underline;
        ImageView iconView;
        LinearLayout noteCountArea;
    }
    /**
     * Views of a child row; adds container, which gets the gray6 background.
     */
    static class ChildViewHolder {
        TextView titleView;
        View bottomLine;
        View topLine;
        TextView countView;
        LinearLayout container;
        ImageView dotView;
        View underline;
        ImageView iconView;
        LinearLayout noteCountArea;
    }

    private RightIconItemOnClicklistener listener;

    /**
     * Receives taps on a row's count area only; clicks on the row itself are left to
     * ExpandableListView.
     */
    public interface RightIconItemOnClicklistener {
        void onGroupClick(View view, int position);
        void onChildClick(View view, int groupPosition, int childPosition);
    }

    public void setOnRightIconItemClickListener(RightIconItemOnClicklistener listener) {
        this.listener = listener;
    }
}
