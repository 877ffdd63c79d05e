/*
 * Renders a two-level expandable list of QVArrangeBean groups and their children, each row showing
 * a name, done/total and consolidate/wrong counts, a progress ring and an exercise button. The
 * constructor reads the labels, icon URL and click command from an options JSON once, and every
 * row bind reuses them. A group that is type 1 or has no children is drawn as a leaf with its own
 * progress and button; other groups show an add or sub icon for their expanded state. Clicking an
 * exercise button, when enabled, fills the command parameter with that row's keys and runs it
 * through Pdu.commandExecutor; otherwise a toast appears. setArranges swaps the data and
 * refreshes.
 */
package cn.net.eldatia.zjt.ui.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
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
import cn.net.eldatia.zjt.model.QVArrangeBean;
import cn.net.eldatia.zjt.pdu.utils.Style;
import cn.net.eldatia.zjt.utils.DensityUtil;
import cn.net.eldatia.zjt.utils.DrawableUtil;
import cn.net.eldatia.zjt.utils.JsonUtil;
import cn.net.eldatia.zjt.widgets.DonutProgress;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.List;

public class QuestionSetDetailExpandListAdapter extends BaseExpandableListAdapter {
    private Activity activity;
    private List<QVArrangeBean> arranges;
    /**
     * doneLabel and consolidateLabel head the two count lines as "label：a/b"; a null label prints
     * as "null" through string concatenation.
     */
    private final String doneLabel;
    private final String consolidateLabel;
    /**
     * Passed through SkbApp.style.iconStr in the constructor; the same icon is loaded for every
     * row.
     */
    private String iconUrl;
    private final String cmdType;
    /**
     * Each exercise click writes its filled result back here, so the next click fills the string
     * left by the previous click, not the one read from the options.
     */
    private String cmdParam;
    private String unavailableMessage = "购买添加后可以使用";
    /**
     * When false, exercise clicks only show unavailableMessage.
     */
    private boolean exerciseEnabled;

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildBean(groupPosition, childPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupBean(groupPosition);
    }

    /**
     * Both label paths sit under area_left; area_right.btn_doexercise holds a JSON string that is
     * parsed again to reach the icon and the cmd_click type and param.
     */
    public QuestionSetDetailExpandListAdapter(Activity activity, List<QVArrangeBean> arranges, String optionsJson, boolean exerciseEnabled) {
        this.activity = activity;
        this.arranges = arranges;
        this.exerciseEnabled = exerciseEnabled;
        JSONObject optionsObj = JsonUtil.parseJsonObject(optionsJson);
        doneLabel = JsonUtil.getStringByPath(optionsObj, "area_left.label1");
        consolidateLabel = JsonUtil.getStringByPath(optionsObj, "area_left.label2");
        JSONObject btnObj = JsonUtil.parseJsonObject(JsonUtil.getStringByPath(optionsObj, "area_right.btn_doexercise"));
        iconUrl = JsonUtil.getStringByPath(btnObj, "icon");
        iconUrl = SkbApp.style.iconStr(iconUrl);
        cmdType = JsonUtil.getStringByPath(btnObj, "cmd_click.cmdType");
        cmdParam = JsonUtil.getStringByPath(btnObj, "cmd_click.param");
    }

    /**
     * 填充巩固的参数，逐层填充
     */
    private String fillConstructParam(String param, String qvid, String sgKey, String spKey) {
        // Each call takes the previous call's result, so qvid, sg_key and sp_key all end up in
        // options.constructParam of the returned string.
        String qvidFillResult = Pdu.dataPool.setValueByPath(param, "options.constructParam.qvid", qvid);
        String sgKeyFillResult = Pdu.dataPool.setValueByPath(qvidFillResult, "options.constructParam.sg_key", sgKey);
        String spKeyFillResult = Pdu.dataPool.setValueByPath(sgKeyFillResult, "options.constructParam.sp_key", spKey);
        return spKeyFillResult;

    }

    @Override
    public int getGroupCount() {
        // A null list counts as no groups.
        return arranges == null ? 0 : arranges.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Unlike getGroupCount this needs a non-null list and an in-range position; only a null
        // child list counts as zero.
        List<QVArrangeBean.ChildBean> child = arranges.get(groupPosition).child;
        return child == null ? 0 : child.size();
    }

    public QVArrangeBean getGroupBean(int groupPosition) {
        return arranges.get(groupPosition);
    }

    public QVArrangeBean.ChildBean getChildBean(int groupPosition, int childPositon) {
        // Returns null for a null list, group or child list, but an out-of-range index still
        // throws.
        if (arranges == null) return null;
        QVArrangeBean group = arranges.get(groupPosition);
        if (group == null) return null;
        if (group.child == null) return null;
        return group.child.get(childPositon);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions; a child's id is its index inside its group.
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
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder groupHolder;

        // Views are looked up once per inflated row and cached in the tag; a recycled row reuses
        // that ViewHolder.
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.item_point_lv0_zjt, null);
            groupHolder = new ViewHolder();
            groupHolder.title = (TextView) convertView.findViewById(R.id.title);
            groupHolder.dot = (ImageView) convertView.findViewById(R.id.iv_dot);
            groupHolder.dot2 = (ImageView) convertView.findViewById(R.id.iv_dot2);
            groupHolder.dotLayout = (LinearLayout) convertView.findViewById(R.id.ll_dot);
            groupHolder.bottomLine = convertView.findViewById(R.id.bottom_line);
            groupHolder.topLine = convertView.findViewById(R.id.top_line);
            groupHolder.doneText = (TextView) convertView.findViewById(R.id.tv_done);
            groupHolder.consolidateText = (TextView) convertView.findViewById(R.id.tv_consolidate);
            groupHolder.exerciseIcon = (ImageView) convertView.findViewById(R.id.iv_doexercise);
            groupHolder.progress = (DonutProgress) convertView.findViewById(R.id.donut_process);
            groupHolder.exerciseContainer = (FrameLayout) convertView.findViewById(R.id.fl_exercise);
            groupHolder.underline = convertView.findViewById(R.id.underline);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (ViewHolder) convertView.getTag();
        }
        final QVArrangeBean bean = arranges.get(groupPosition);
        groupHolder.title.setText(bean.name);
        groupHolder.title.setTextSize(SkbApp.style.fontsize(30, false));
        groupHolder.title.setTextColor(Style.gray1);
        // With done 3 and questiontotal 7 this reads doneLabel followed by "：3/7".
        groupHolder.doneText.setText(doneLabel + "：" + bean.done + "/" + bean.questiontotal);
        groupHolder.doneText.setTextColor(Style.gray2);
        groupHolder.doneText.setTextSize(SkbApp.style.fontsize(24, false));
        groupHolder.consolidateText.setText(consolidateLabel + "：" + bean.consolidate + "/" + bean.wrong);
        groupHolder.consolidateText.setTextColor(Style.gray2);
        groupHolder.consolidateText.setTextSize(SkbApp.style.fontsize(24, false));
        groupHolder.bottomLine.setBackgroundColor(Style.themeA1);
        groupHolder.topLine.setBackgroundColor(Style.themeA1);
        groupHolder.underline.setBackgroundColor(Style.gray4);

        // The anonymous Glide target can only capture a final variable, hence this copy of the
        // holder.
        final ViewHolder lastHolder = groupHolder;
        //两种，一种叶子节点，一种非叶子节点
        if (bean.type == 1 || bean.child == null || bean.child.size() == 0) {//叶子节点
            groupHolder.dot2.setVisibility(View.VISIBLE);
            // INVISIBLE hides the expand icon but still takes up its space, unlike GONE.
            groupHolder.dotLayout.setVisibility(View.INVISIBLE);
            Drawable drawableDot2 = DrawableUtil.createCircleDrawable(Style.themeA1, DensityUtil.dip2px(SkbApp.getInstance(), 3.0F));
            groupHolder.dot2.setImageDrawable(drawableDot2);
            groupHolder.underline.setVisibility(View.VISIBLE);
            groupHolder.bottomLine.setVisibility(View.INVISIBLE);

            groupHolder.exerciseContainer.setVisibility(View.VISIBLE);
            // Adding 0.5 before the int cast rounds to the nearest percent: 3 of 7 gives 42.857 +
            // 0.5, which is 43. With questiontotal 0, done 0 makes NaN, which casts to 0, and a
            // positive done makes Infinity, which casts to Integer.MAX_VALUE.
            int progress = (int) (((double) bean.done) * 100D / bean.questiontotal + 0.5D);
            groupHolder.progress.setProgress(progress);
            groupHolder.progress.setFinishedStrokeColor(Style.themeA1);
            // The raw SimpleTarget receives the resource as Object; asBitmap makes it a Bitmap, so
            // the cast in onResourceReady holds.
            Glide.with(SkbApp.getInstance())
                    .asBitmap()
                    .load(iconUrl)
                    .into(new SimpleTarget() {
                        @Override
                        public void onResourceReady(Object o, Transition animation) {
                            applyBitmap((Bitmap) o, animation);
                        }

                        public void applyBitmap(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                            Drawable drawableIcon = DrawableUtil.bitmapToDrawable(resource);
                            // The loaded icon is tinted with themeA1 before it is shown.
                            drawableIcon = DrawableUtil.tintDrawable(drawableIcon, Style.themeA1);
                            lastHolder.exerciseIcon.setImageDrawable(drawableIcon);
                        }

                    });
        } else {//非叶子节点
            groupHolder.dot2.setVisibility(View.INVISIBLE);
            groupHolder.dotLayout.setVisibility(View.VISIBLE);
            // Groups with children get no exercise button or progress of their own.
            groupHolder.exerciseContainer.setVisibility(View.INVISIBLE);
            // Expanded groups show the sub icon and a bottom line running on toward their
            // children; collapsed ones show the add icon and the underline instead.
            if (isExpanded) {
                Drawable subDrawable = ResourcesCompat.getDrawable(SkbApp.getInstance().getResources(), R.drawable.round_sub, null);
                subDrawable = DrawableUtil.tintDrawable(subDrawable, Style.themeA1);
                groupHolder.dot.setImageDrawable(subDrawable);
                groupHolder.bottomLine.setVisibility(View.VISIBLE);
                groupHolder.underline.setVisibility(View.GONE);
            } else {
                Drawable addDrawable = ResourcesCompat.getDrawable(SkbApp.getInstance().getResources(), R.drawable.round_add, null);
                addDrawable = DrawableUtil.tintDrawable(addDrawable, Style.themeA1);
                groupHolder.dot.setImageDrawable(addDrawable);
                groupHolder.bottomLine.setVisibility(View.INVISIBLE);
                groupHolder.underline.setVisibility(View.VISIBLE);
            }
        }
        // The listener is set again on every bind so it captures this row's bean, not the one a
        // recycled view last showed.
        groupHolder.exerciseContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (exerciseEnabled) {
                    // bean.no goes in as qvid.
                    cmdParam = fillConstructParam(cmdParam, bean.no, bean.sg_key, bean.sp_key);
                    Pdu.commandExecutor.execute(activity, cmdType, cmdParam);
                } else {
                    Toast.makeText(activity, unavailableMessage, Toast.LENGTH_LONG).show();
                }
            }
        });
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder childHolder;
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.item_point_lv1_zjt, null);
            childHolder = new ChildViewHolder();
            childHolder.title = (TextView) convertView.findViewById(R.id.title);
            childHolder.bottomLine = convertView.findViewById(R.id.bottom_line);
            childHolder.topLine = convertView.findViewById(R.id.top_line);
            childHolder.container = (LinearLayout) convertView.findViewById(R.id.fl_container);
            childHolder.dot = (ImageView) convertView.findViewById(R.id.iv_dot);
            childHolder.doneText = (TextView) convertView.findViewById(R.id.tv_done);
            childHolder.consolidateText = (TextView) convertView.findViewById(R.id.tv_consolidate);
            childHolder.exerciseIcon = (ImageView) convertView.findViewById(R.id.iv_doexercise);
            childHolder.progress = (DonutProgress) convertView.findViewById(R.id.donut_process);
            childHolder.exerciseContainer = (FrameLayout) convertView.findViewById(R.id.fl_exercise);
            childHolder.underline = convertView.findViewById(R.id.underline);
            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildViewHolder) convertView.getTag();
        }

        // Reads the child directly, so the null checks in getChildBean do not apply here.
        final QVArrangeBean.ChildBean bean = arranges.get(groupPosition).child.get(childPosition);
        childHolder.title.setText(bean.name);
        childHolder.title.setTextSize(SkbApp.style.fontsize(30, false));
        childHolder.title.setTextColor(Style.gray1);
        // The gray6 background sets child rows apart from the group rows above them.
        childHolder.container.setBackgroundColor(Style.gray6);
        //设置child的dot
        Drawable drawableDot2 = DrawableUtil.createCircleDrawable(Style.themeA1, DensityUtil.dip2px(SkbApp.getInstance(), 3.0F));
        childHolder.dot.setImageDrawable(drawableDot2);

        childHolder.doneText.setText(doneLabel + "：" + bean.done + "/" + bean.questiontotal);
        childHolder.doneText.setTextColor(Style.gray2);
        childHolder.doneText.setTextSize(SkbApp.style.fontsize(24, false));
        childHolder.consolidateText.setText(consolidateLabel + "：" + bean.consolidate + "/" + bean.wrong);
        childHolder.consolidateText.setTextColor(Style.gray2);
        childHolder.consolidateText.setTextSize(SkbApp.style.fontsize(24, false));
        childHolder.underline.setBackgroundColor(Style.gray4);

        childHolder.bottomLine.setBackgroundColor(Style.themeA1);
        childHolder.topLine.setBackgroundColor(Style.themeA1);


        // Same rounding as the group rows: done 1 of 3 gives 33.33 + 0.5, which is 33.
        int progress = (int) (((double) bean.done) * 100D / bean.questiontotal + 0.5D);
        childHolder.progress.setProgress(progress);
        childHolder.progress.setFinishedStrokeColor(Style.themeA1);

        final ChildViewHolder lastHolder1 = childHolder;
        // Each child row loads the same iconUrl and tints it like the group rows.
        Glide.with(SkbApp.getInstance())
                .asBitmap()
                .load(iconUrl)
                .into(new SimpleTarget() {
                    @Override
                    public void onResourceReady(Object o, Transition animation) {
                        applyBitmap((Bitmap) o, animation);
                    }

                    public void applyBitmap(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                        Drawable drawableIcon = DrawableUtil.bitmapToDrawable(resource);
                        drawableIcon = DrawableUtil.tintDrawable(drawableIcon, Style.themeA1);
                        lastHolder1.exerciseIcon.setImageDrawable(drawableIcon);
                    }

                });
        // The last child drops its bottom line and underline; others show both.
        if (isLastChild) {
            childHolder.bottomLine.setVisibility(View.INVISIBLE);
            childHolder.underline.setVisibility(View.INVISIBLE);
        } else {
            childHolder.bottomLine.setVisibility(View.VISIBLE);
            childHolder.underline.setVisibility(View.VISIBLE);
        }
        childHolder.exerciseContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (exerciseEnabled) {
                    // Child rows fill the command the same way, with their own no, sg_key and
                    // sp_key.
                    cmdParam = fillConstructParam(cmdParam, bean.no, bean.sg_key, bean.sp_key);
                    Pdu.commandExecutor.execute(activity, cmdType, cmdParam);
                } else {
                    Toast.makeText(activity, unavailableMessage, Toast.LENGTH_LONG).show();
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
     * A null list makes getGroupCount 0; notifyDataSetChanged makes the list view ask for counts
     * and rows again.
     */
    public void setArranges(List<QVArrangeBean> arranges) {
        this.arranges = arranges;

        notifyDataSetChanged();
    }

    /**
     * Cached views of one item_point_lv1_zjt child row.
     */
    static class ChildViewHolder {
        TextView title;
        View bottomLine;
        View topLine;
        LinearLayout container;
        ImageView dot;
        TextView doneText;
        TextView consolidateText;
        ImageView exerciseIcon;
        DonutProgress progress;
        FrameLayout exerciseContainer;
        View underline;
    }

    /**
     * Cached views of one item_point_lv0_zjt group row; dot2 is the leaf dot and dotLayout holds
     * the expand icon in dot.
     */
    static class ViewHolder {
        TextView title;
        ImageView dot;
        ImageView dot2;
        LinearLayout dotLayout;
        View bottomLine;
        View topLine;
        TextView doneText;
        TextView consolidateText;
        ImageView exerciseIcon;
        DonutProgress progress;
        FrameLayout exerciseContainer;
        View underline;
    }


}
