/*
 * Feeds an ExpandableListView with video groups drawn as a timeline. A group whose type is 1 is a
 * playable item itself, showing progress and a play button, while other groups show a plus or
 * minus dot and expand into child videos, each with its own progress and play button. The
 * constructor reads the click command, icon and status texts from a JSON config string once; each
 * play click fills the command parameters with the video id, cache flag and keys and hands them to
 * Pdu.commandExecutor, or shows a toast when canPlay is false. setData swaps the list and redraws.
 */
package cn.net.eldatia.zjt.units.user_course.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import androidx.core.content.res.ResourcesCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.dratelix.pdu.Pdu;
import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.SkbApp;
import cn.net.eldatia.zjt.pdu.utils.Style;
import cn.net.eldatia.zjt.units.user_course.model.UserCourseVodBean;
import cn.net.eldatia.zjt.utils.CommonUtil;
import cn.net.eldatia.zjt.utils.DensityUtil;
import cn.net.eldatia.zjt.utils.DrawableUtil;
import cn.net.eldatia.zjt.utils.JsonUtil;
import cn.net.eldatia.zjt.widgets.DonutProgress;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/*
  Description: 父类可展开的VodListView
 */
public class UserCourseVodExpandListAdapter extends BaseExpandableListAdapter {
    /**
     * Group list; when null there are no groups.
     */
    private List<UserCourseVodBean> vodBeans;
    private Activity activity;
    /**
     * Command type run on a play click, read from cmd_click.cmdType.
     */
    private String clickCmdType;
    /**
     * Play parameters read from cmd_click.param; each play click reassigns it with the parameters
     * it built before running the command.
     */
    private String clickParam;
    /**
     * Icon for the play button, from the config's icon key after SkbApp.style.iconStr.
     */
    private String iconStr;
    /**
     * Status text shown when progress is 0, from text1.
     */
    private String defaultStatus;
    /**
     * Text put before the percentage when progress is non-zero, from text2.
     */
    private String progressPrefix;
    /**
     * Toast text shown for a play click while canPlay is false.
     */
    private String purchaseHint = "购买添加后可以使用";
    /**
     * Written into options.constructParam.is_cache of every play command.
     */
    private String cacheFlag;
    private String spKey, sgKey;
    /**
     * When false, play clicks show purchaseHint instead of running the command.
     */
    private boolean canPlay;
    /**
     * Delegates to getChildBean, so a group without a child list yields null.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildBean(groupPosition, childPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupBean(groupPosition);
    }

    /**
     * content is parsed once and the five config values are read from it here, then reused by
     * every row.
     */
    public UserCourseVodExpandListAdapter(List<UserCourseVodBean> vodBeans, Activity activity, String content, String cacheFlag, String spKey, String sgKey, boolean canPlay) {
        this.vodBeans = vodBeans;
        this.activity = activity;

        JSONObject jsonObject = JsonUtil.parseJsonObject(content);

        clickCmdType = JsonUtil.getStringByPath(jsonObject, "cmd_click.cmdType");
        clickParam = JsonUtil.getStringByPath(jsonObject, "cmd_click.param");
        iconStr = JsonUtil.getStringByPath(jsonObject, "icon");
        iconStr = SkbApp.style.iconStr(iconStr);
        defaultStatus = JsonUtil.getStringByPath(jsonObject, "text1");
        progressPrefix = JsonUtil.getStringByPath(jsonObject, "text2");
        this.cacheFlag = cacheFlag;
        this.spKey = spKey;
        this.sgKey = sgKey;
        this.canPlay = canPlay;
    }

    /**
     * Sets id, is_cache and open under options.constructParam of the given parameters: a non-empty
     * cacheStr sets open to local, an empty one to the empty string. For example, video 12 with an
     * empty cacheStr gives id 12, is_cache equal to cacheFlag and open empty. cacheStr must be
     * non-null.
     */
    private String buildPlayParams(String clickParam, int vodId, String cacheStr) {
        String clickResult = Pdu.dataPool.setValueByPath(clickParam, "options.constructParam.id", vodId);
        clickResult = Pdu.dataPool.setValueByPath(clickResult, "options.constructParam.is_cache", cacheFlag);
        if (!cacheStr.equals(""))
            return Pdu.dataPool.setValueByPath(clickResult, "options.constructParam.open", "local");
        else
            return Pdu.dataPool.setValueByPath(clickResult, "options.constructParam.open", "");
    }

    @Override
    public int getGroupCount() {
        return vodBeans == null ? 0 : vodBeans.size();
    }

    /**
     * vodBeans must be non-null here; a group with a null child list counts as having no children.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        List<UserCourseVodBean.ChildBean> childs = vodBeans.get(groupPosition).child;
        return childs == null ? 0 : childs.size();
    }

    public UserCourseVodBean getGroupBean(int groupPosition) {
        return vodBeans.get(groupPosition);
    }

    public UserCourseVodBean.ChildBean getChildBean(int groupPosition, int childPosition) {
        List<UserCourseVodBean.ChildBean> childs = vodBeans.get(groupPosition).child;
        return childs == null ? null : childs.get(childPosition);
    }

    /**
     * Ids are the positions themselves, and hasStableIds reports them as stable.
     */
    @Override
    public long getGroupId(int groupPosition) {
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

    /**
     * Reuses a recycled row through the ViewHolder kept in its tag, inflating the group layout
     * only when no row is handed in.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.item_vod_lv0_zjt, null);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            holder.subtitleView = (TextView) convertView.findViewById(R.id.tv_subtitle);
            holder.cacheView = (TextView) convertView.findViewById(R.id.tv_cache);
            holder.dotView = (ImageView) convertView.findViewById(R.id.iv_dot);
            holder.dot2View = (ImageView) convertView.findViewById(R.id.iv_dot2);
            holder.dotContainer = (LinearLayout) convertView.findViewById(R.id.ll_dot);
            holder.bottomLine = convertView.findViewById(R.id.bottom_line);
            holder.doExerciseView = (ImageView) convertView.findViewById(R.id.iv_doexercise);
            holder.progressView = (DonutProgress) convertView.findViewById(R.id.donut_process);
            holder.exerciseLayout= (FrameLayout) convertView.findViewById(R.id.fl_exercise);
            holder.underlineView = convertView.findViewById(R.id.underline);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final UserCourseVodBean bean = vodBeans.get(groupPosition);
        // Fonts and colors come from SkbApp.style and Style and are applied on each bind.
        holder.titleView.setTextSize(SkbApp.style.fontsize(28,false));
        holder.titleView.setTextColor(Style.gray1);
        holder.titleView.setText(bean.name);
        holder.subtitleView.setTextColor(Style.gray2);
        holder.subtitleView.setTextSize(SkbApp.style.fontsize(24,false));
        holder.cacheView.setTextColor(Style.themeA1);
        holder.cacheView.setTextSize(SkbApp.style.fontsize(24,false));
        holder.underlineView.setBackgroundColor(Style.gray4);

        // Type 1 groups are leaf items: the small dot replaces the expand dot and the play area is
        // shown.
        if (bean.type == 1) {
            final ViewHolder currentHolder = holder;
            // The cache text is cleared on each bind, so the click reads an empty cacheStr and
            // open is set empty.
            holder.cacheView.setText("");
            holder.dot2View.setVisibility(View.VISIBLE);
            holder.dotContainer.setVisibility(View.INVISIBLE);
            String topRightInfo = "";
            // Progress 0 shows text1; any other value shows text2 followed by the percentage, so
            // process 45 gives the time, two spaces, then text2 and 45%.
            if (bean.process==0)
                topRightInfo = defaultStatus;
            else topRightInfo = progressPrefix+bean.process+"%";
            holder.subtitleView.setText(bean.time +"  "+ topRightInfo);
            holder.exerciseLayout.setVisibility(View.VISIBLE);
            // Filled dot in the theme color, its size given as 3 dp converted to pixels for the
            // screen density.
            Drawable circleDrawable = DrawableUtil.createCircleDrawable(Style.themeA1, DensityUtil.dip2px(SkbApp.getAppContext(), 3));
            holder.dot2View.setImageDrawable(circleDrawable);
            holder.bottomLine.setVisibility(View.VISIBLE);
            holder.bottomLine.setBackgroundColor(Style.themeA1);
            holder.underlineView.setVisibility(View.VISIBLE);//不展开，每个都添加点结点，点结点下添加一条线


            holder.progressView.setProgress(bean.process);
            holder.progressView.setFinishedStrokeColor(Style.themeA1);
            CommonUtil.loadBitmapInto(iconStr,Style.themeA1,holder.doExerciseView);
            // A new listener is set on each bind so a recycled row plays its current bean, not the
            // one it showed before.
            holder.exerciseLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With canPlay true the parameters get id, is_cache and open from
                    // buildPlayParams, then sp_key and sg_key, before the command runs; otherwise
                    // only a toast appears.
                    if (canPlay) {
                        String cacheStr = currentHolder.cacheView.getText().toString();
                        clickParam = buildPlayParams(clickParam, bean.id, cacheStr);

                        clickParam = Pdu.dataPool.setValueByPath(clickParam, "options.constructParam.sp_key", spKey);
                        clickParam = Pdu.dataPool.setValueByPath(clickParam, "options.constructParam.sg_key", sgKey);
                        Pdu.commandExecutor.execute(activity, clickCmdType, clickParam);
                    } else {
                        Toast.makeText(activity, purchaseHint, Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else {
            // Other types are expandable groups: the expand dot shows, the subtitle is number_text
            // and the play area is hidden but keeps its space.
            holder.dot2View.setVisibility(View.INVISIBLE);
            holder.dotContainer.setVisibility(View.VISIBLE);
            holder.subtitleView.setText(bean.number_text);
            holder.exerciseLayout.setVisibility(View.INVISIBLE);

            if (isExpanded) {//若展开，大点换成减号
                Drawable roundSub = ResourcesCompat.getDrawable(SkbApp.getAppContext().getResources(), R.drawable.round_sub, null);
                // The icon is recolored to the theme color before use.
                Drawable sub2 = DrawableUtil.tintDrawable(roundSub, Style.themeA1);
                holder.dotView.setImageDrawable(sub2);
                holder.bottomLine.setVisibility(View.VISIBLE);
                holder.bottomLine.setBackgroundColor(Style.themeA1);
                holder.underlineView.setVisibility(View.GONE);
            } else {
                Drawable roundAdd = ResourcesCompat.getDrawable(SkbApp.getAppContext().getResources(), R.drawable.round_add, null);
                Drawable add2 = DrawableUtil.tintDrawable(roundAdd, Style.themeA1);
                holder.dotView.setImageDrawable(add2);
                //收起，大点换成加号，不显示竖线
                holder.bottomLine.setVisibility(View.INVISIBLE);
                holder.underlineView.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    /**
     * Reads the child list directly, relying on getChildrenCount returning 0 for a group without
     * one, so the list does not ask for children of such a group.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.item_vod_lv1_zjt, null);
            holder = new ChildViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            holder.subtitleView = (TextView) convertView.findViewById(R.id.tv_subtitle);
            holder.cacheView = (TextView) convertView.findViewById(R.id.tv_cache);
            holder.bottomLine = convertView.findViewById(R.id.bottom_line);
            holder.topLine = convertView.findViewById(R.id.top_line);
            holder.containerLayout = (LinearLayout) convertView.findViewById(R.id.fl_container);
            holder.dotView = (ImageView) convertView.findViewById(R.id.iv_dot);
            holder.doExerciseView = (ImageView) convertView.findViewById(R.id.iv_doexercise);
            holder.progressView = (DonutProgress) convertView.findViewById(R.id.donut_process);
            holder.exerciseLayout = (FrameLayout) convertView.findViewById(R.id.fl_exercise);
            holder.underlineView = convertView.findViewById(R.id.underline);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        final UserCourseVodBean.ChildBean bean = vodBeans.get(groupPosition).child.get(childPosition);
        holder.titleView.setText(bean.name);
        holder.titleView.setTextSize(SkbApp.style.fontsize(30,false));
        holder.titleView.setTextColor(Style.gray1);
        holder.containerLayout.setBackgroundColor(Style.gray6);
        Drawable circleDrawable = DrawableUtil.createCircleDrawable(Style.themeA1, DensityUtil.dip2px(SkbApp.getAppContext(), 3));
        holder.dotView.setImageDrawable(circleDrawable);
        holder.topLine.setBackgroundColor(Style.themeA1);

        // Same status rule as type 1 groups: progress 0 shows text1, otherwise text2 plus the
        // percentage.
        String topRightInfo = "";
        if (bean.process==0)
            topRightInfo = defaultStatus;
        else topRightInfo = progressPrefix+bean.process+"%";

        holder.subtitleView.setText(bean.time +"  "+ topRightInfo);
        holder.subtitleView.setTextColor(Style.gray2);
        holder.subtitleView.setTextSize(SkbApp.style.fontsize(24,false));
        holder.underlineView.setBackgroundColor(Style.gray4);

        holder.cacheView.setTextColor(Style.themeA1);
        holder.cacheView.setTextSize(SkbApp.style.fontsize(24,false));
        // Cleared on each bind, which makes the click below send open as empty.
        holder.cacheView.setText("");

        holder.progressView.setProgress(bean.process);
        holder.progressView.setFinishedStrokeColor(Style.themeA1);
        CommonUtil.loadBitmapInto(iconStr,Style.themeA1,holder.doExerciseView);
        // The last child hides its lower line and underline so the timeline stops there; other
        // children draw the line down to the next.
        if (isLastChild) {
            holder.bottomLine.setVisibility(View.INVISIBLE);
            holder.underlineView.setVisibility(View.INVISIBLE);
        } else {
            holder.bottomLine.setVisibility(View.VISIBLE);
            holder.bottomLine.setBackgroundColor(Style.themeA1);
            holder.underlineView.setVisibility(View.VISIBLE);
        }

        // Final copy of the holder for the listener to read the cache text from.
        final ChildViewHolder currentHolder = holder;
        holder.exerciseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same play flow as a type 1 group, using this child's id.
                if (canPlay) {
                    String cacheStr = currentHolder.cacheView.getText().toString();
                    clickParam = buildPlayParams(clickParam, bean.id, cacheStr);
                    clickParam = Pdu.dataPool.setValueByPath(clickParam, "options.constructParam.sp_key", spKey);
                    clickParam = Pdu.dataPool.setValueByPath(clickParam, "options.constructParam.sg_key", sgKey);
                    Pdu.commandExecutor.execute(activity, clickCmdType, clickParam);
                } else {
                    Toast.makeText(activity, purchaseHint, Toast.LENGTH_LONG).show();
                }
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Views of a group row, looked up once and stored in the row's tag.
     */
    static class ViewHolder {
        TextView titleView;
        TextView subtitleView;
        TextView cacheView;
        ImageView dotView;
        ImageView dot2View;
        LinearLayout dotContainer;
        View bottomLine;
        ImageView doExerciseView;
        FrameLayout exerciseLayout;
        DonutProgress progressView;
        View underlineView;
    }

    /**
     * Views of a child row, which also has a top line and a background container.
     */
    static class ChildViewHolder {
        TextView titleView;
        TextView subtitleView;
        TextView cacheView;
        ImageView dotView;
        View bottomLine;
        View topLine;
        LinearLayout containerLayout;
        ImageView doExerciseView;
        FrameLayout exerciseLayout;
        DonutProgress progressView;
        View underlineView;
    }

    /**
     * Replaces the group list, null meaning no groups, and asks the list to redraw.
     */
    public void setData(List<UserCourseVodBean> vodBeans) {
        this.vodBeans = vodBeans;
        notifyDataSetChanged();
    }
}
