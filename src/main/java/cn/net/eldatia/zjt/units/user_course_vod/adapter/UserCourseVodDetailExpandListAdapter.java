/*
 * Feeds an ExpandableListView with a two-level course outline: each UserCourseVodDetailBean is a
 * group row and the entries of its child list are child rows. The constructor reads a small JSON
 * config once for a play icon and two subtitle fragments that every row reuses. Group rows of type
 * 1 behave as playable lessons with progress and a play area, while other groups act as expandable
 * headers with a plus or minus marker. Child rows are always playable. Taps on a play area go to
 * the PlayBtnListener set through setPlayBtnListener, and the icon arrives asynchronously through
 * Glide, tinted per bean.
 */
package cn.net.eldatia.zjt.units.user_course_vod.adapter;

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

import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.SkbApp;
import cn.net.eldatia.zjt.model.UserCourseVodDetailBean;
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

public class UserCourseVodDetailExpandListAdapter extends BaseExpandableListAdapter {

    private Activity activity;
    private List<UserCourseVodDetailBean> details;
    /**
     * Holds the icon reference after SkbApp.style.iconStr has processed it; every play button
     * loads from this one value.
     */
    private String iconUrl;
    /**
     * firstText is the whole progress part of a subtitle when progress is 0; secondText prefixes
     * the percentage otherwise.
     */
    private String firstText;
    private String secondText;

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns null when the group has no child list.
        return getChildDetail(groupPosition, childPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getDetail(groupPosition);
    }


    public UserCourseVodDetailExpandListAdapter(List<UserCourseVodDetailBean> details, Activity context,String iconUrl) {
        this.details = details;
        this.activity = context;
        // Despite its name, the iconUrl argument is JSON text; its "icon", "text1" and "text2"
        // entries fill the three fields.
        JSONObject icon = JsonUtil.parseJsonObject(iconUrl);
        this.iconUrl = JsonUtil.getStringByPath(icon, "icon");
        this.iconUrl = SkbApp.style.iconStr(this.iconUrl);
        firstText = JsonUtil.getStringByPath(icon, "text1");
        secondText = JsonUtil.getStringByPath(icon, "text2");
    }

    @Override
    public int getGroupCount() {
        // A null list gives zero groups, so the list never asks for any group position.
        return details == null ? 0 : details.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Expects groupPosition below getGroupCount(); a null child list counts as zero children.
        return details.get(groupPosition).child == null ? 0 : details.get(groupPosition).child.size();
    }

    public UserCourseVodDetailBean getDetail(int groupPosition) {
        return details.get(groupPosition);
    }

    public UserCourseVodDetailBean.ChildBean getChildDetail(int groupPosition, int childPosition) {
        // A null child list yields null instead of throwing, while a childPosition outside a
        // non-null list still throws IndexOutOfBoundsException.
        if (details.get(groupPosition).child == null) return null;
        return details.get(groupPosition).child.get(childPosition);
    }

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

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (convertView == null) {

            convertView = View.inflate(activity, R.layout.item_vod_lv0_zjt, null);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            holder.subtitleView = (TextView) convertView.findViewById(R.id.tv_subtitle);
            holder.cacheView = (TextView) convertView.findViewById(R.id.tv_cache);
            holder.dotView = (ImageView) convertView.findViewById(R.id.iv_dot);
            holder.dot2View = (ImageView) convertView.findViewById(R.id.iv_dot2);
            holder.dotLayout = (LinearLayout) convertView.findViewById(R.id.ll_dot);
            holder.bottomLine = convertView.findViewById(R.id.bottom_line);
            holder.doExerciseView = (ImageView) convertView.findViewById(R.id.iv_doexercise);
            holder.progressView = (DonutProgress) convertView.findViewById(R.id.donut_process);
            holder.exerciseLayout = (FrameLayout) convertView.findViewById(R.id.fl_exercise);
            holder.underline = convertView.findViewById(R.id.underline);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final UserCourseVodDetailBean detail = getDetail(groupPosition);
        holder.titleView.setTextSize(SkbApp.style.fontsize(30, false));
        holder.titleView.setText(detail.name);
        holder.subtitleView.setTextColor(Style.gray2);
        holder.subtitleView.setTextSize(SkbApp.style.fontsize(24, false));
        holder.cacheView.setTextColor(Style.themeA1);
        holder.cacheView.setTextSize(SkbApp.style.fontsize(24, false));
        holder.underline.setBackgroundColor(Style.gray4);

        // Each branch sets the visibility of the dots, play area and both lines itself, because a
        // recycled row may last have shown the other kind of group.
        final ViewHolder finalHolder = holder;
        if (detail.type==1){
            finalHolder.cacheView.setText("");
            finalHolder.dot2View.setVisibility(View.VISIBLE);
            finalHolder.dotLayout.setVisibility(View.INVISIBLE);
            // Progress 0 shows firstText alone; otherwise a colon, secondText and the percentage
            // follow, so time "10:00" and process 40 give "10:00  :" + secondText + "40%".
            String secondStr = detail.process == 0 ? firstText : ":" + secondText + detail.process + "%" ;
            finalHolder.subtitleView.setText(detail.time + "  "+secondStr);

            finalHolder.exerciseLayout.setVisibility(View.VISIBLE);
            // The dot is a themeA1 circle whose 3dp size is converted to pixels for the current
            // screen density.
            Drawable dot2 = DrawableUtil.createCircleDrawable(Style.themeA1, DensityUtil.dip2px(SkbApp.getAppContext(), 3));
            finalHolder.dot2View.setImageDrawable(dot2);
            finalHolder.underline.setVisibility(View.VISIBLE);
            finalHolder.bottomLine.setVisibility(View.INVISIBLE);

            finalHolder.progressView.setProgress(detail.process);
            finalHolder.progressView.setFinishedStrokeColor(Style.themeA1);
            // Loads the icon as a bitmap with the app context. The callback tints it gray2 when
            // btnPlayIsUsed is set and themeA1 otherwise, then writes it into this row's holder
            // only if the row is still bound to this detail.
            finalHolder.doExerciseView.setTag(detail);
            Glide.with(SkbApp.getAppContext()).asBitmap().load(iconUrl).into(new SimpleTarget() {

                @Override
                public void onResourceReady(Object resource, Transition glideAnimation) {
                    // The untyped SimpleTarget hands over an Object; the cast holds because the
                    // request was made with asBitmap().
                    applyBitmap((Bitmap) resource, glideAnimation);
                }

                public void applyBitmap(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                    Drawable bitmapToDrawable = DrawableUtil.bitmapToDrawable(resource);
                    Drawable tintDrawable = DrawableUtil.tintDrawable(bitmapToDrawable, detail.btnPlayIsUsed ? Style.gray2 : Style.themeA1);
                    // The check compares references, so only the very bean object bound last to
                    // this row counts as a match.
                    if (finalHolder.doExerciseView.getTag() == detail) finalHolder.doExerciseView.setImageDrawable(tintDrawable);
                }
            });
            // A disabled view does not pass taps to its click listener, so a used play button
            // stays inert. It also gets a gray2 icon and a themeA1 title, while an unused one gets
            // a themeA1 icon and a gray1 title.
            finalHolder.exerciseLayout.setEnabled(!detail.btnPlayIsUsed);
            if (detail.btnPlayIsUsed) {
                finalHolder.titleView.setTextColor(Style.themeA1);
            } else {
                finalHolder.titleView.setTextColor(Style.gray1);
            }

            finalHolder.exerciseLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is read when the tap happens, so setPlayBtnListener may be
                    // called after rows are bound; until then taps do nothing.
                    if (listener != null) {
                        // The path argument is whatever text cacheView holds at tap time, and
                        // groupPosition is the final value captured when the row was bound.
                        listener.onGroupPlay(groupPosition,finalHolder.cacheView.getText().toString());
                    }
                }
            });

        }else{
            finalHolder.dot2View.setVisibility(View.INVISIBLE);
            finalHolder.dotLayout.setVisibility(View.VISIBLE);
            holder.titleView.setTextColor(Style.gray1);
            holder.subtitleView.setText(detail.number_text);

            holder.exerciseLayout.setVisibility(View.INVISIBLE);
            // Expanded headers show the tinted round_sub marker with a themeA1 bottom line and no
            // underline; collapsed ones show round_add with the underline instead. The drawable is
            // fetched and tinted again on each bind.
            if (isExpanded) {
                Drawable tintDrawable = DrawableUtil.tintDrawable(ResourcesCompat.getDrawable(SkbApp.getAppContext().getResources(), R.drawable.round_sub, null), Style.themeA1);
                holder.dotView.setImageDrawable(tintDrawable);
                holder.bottomLine.setBackgroundColor(Style.themeA1);
                holder.bottomLine.setVisibility(View.VISIBLE);
                holder.underline.setVisibility(View.GONE);
            } else {
                Drawable tintDrawable = DrawableUtil.tintDrawable(ResourcesCompat.getDrawable(SkbApp.getAppContext().getResources(), R.drawable.round_add, null), Style.themeA1);
                holder.dotView.setImageDrawable(tintDrawable);
                holder.bottomLine.setVisibility(View.INVISIBLE);
                holder.underline.setVisibility(View.VISIBLE);
            }
        }


        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup viewGroup) {
        final ChildViewHolder holder;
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
            holder.underline = convertView.findViewById(R.id.underline);

            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        final UserCourseVodDetailBean.ChildBean childDetail = getChildDetail(groupPosition, childPosition);
        holder.titleView.setText(childDetail.name);
        holder.titleView.setTextSize(SkbApp.style.fontsize(30, false));
        holder.containerLayout.setBackgroundColor(Style.gray6);
        Drawable dot = DrawableUtil.createCircleDrawable(Style.themeA1, DensityUtil.dip2px(SkbApp.getAppContext(), 3));
        holder.dotView.setImageDrawable(dot);
        holder.topLine.setBackgroundColor(Style.themeA1);
        // Same subtitle rule as group rows: progress 0 shows firstText, anything else shows a
        // colon, secondText and the percentage.
        String secondStr = childDetail.process == 0 ? firstText : ":" + secondText + childDetail.process + "%" ;
        holder.subtitleView.setText(childDetail.time + "  "+secondStr);
        holder.subtitleView.setTextColor(Style.gray2);
        holder.subtitleView.setTextSize(SkbApp.style.fontsize(24, false));
        holder.underline.setBackgroundColor(Style.gray4);
        holder.cacheView.setTextColor(Style.themeA1);
        holder.cacheView.setTextSize(SkbApp.style.fontsize(24, false));
        holder.cacheView.setText("");

        holder.progressView.setProgress(childDetail.process);
        holder.progressView.setFinishedStrokeColor(Style.themeA1);
        // Tagging the icon view with this bean lets the Glide callback skip the image if the row
        // is rebound before loading finishes.
        holder.doExerciseView.setTag(childDetail);
        Glide.with(SkbApp.getAppContext()).asBitmap().load(iconUrl).into(new SimpleTarget() {

            @Override
            public void onResourceReady(Object resource, Transition glideAnimation) {
                applyBitmap((Bitmap) resource, glideAnimation);
            }

            public void applyBitmap(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                Drawable bitmapToDrawable = DrawableUtil.bitmapToDrawable(resource);
                Drawable tintDrawable = DrawableUtil.tintDrawable(bitmapToDrawable, childDetail.btnPlayIsUsed ? Style.gray2 : Style.themeA1);
                if (holder.doExerciseView.getTag() == childDetail) holder.doExerciseView.setImageDrawable(tintDrawable);
            }
        });


        // The last child hides both lines so nothing trails below the group's final entry; other
        // children draw a themeA1 connecting line and the underline.
        if (isLastChild) {
            holder.bottomLine.setVisibility(View.INVISIBLE);
            holder.underline.setVisibility(View.INVISIBLE);
        } else {
            holder.bottomLine.setVisibility(View.VISIBLE);
            holder.bottomLine.setBackgroundColor(Style.themeA1);
            holder.underline.setVisibility(View.VISIBLE);
        }

        // As with group rows, a used button is disabled and its title turns themeA1.
        holder.exerciseLayout.setEnabled(!childDetail.btnPlayIsUsed);
        if (childDetail.btnPlayIsUsed) {
            holder.titleView.setTextColor(Style.themeA1);
        } else {
            holder.titleView.setTextColor(Style.gray1);
        }

        holder.exerciseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // Both positions are captured when the row is bound, so the listener learns
                    // which child was tapped even after the row is scrolled and recycled.
                    listener.onChildPlay(groupPosition, childPosition,holder.cacheView.getText().toString());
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
     * Caches a group row's view lookups; it lives as the row view's tag so recycled rows skip
     * findViewById.
     */
    static class ViewHolder {
        TextView titleView;
        TextView subtitleView;
        TextView cacheView;
        View bottomLine;
        View underline;
        ImageView dotView;
        ImageView dot2View;
        LinearLayout dotLayout;
        ImageView doExerciseView;
        DonutProgress progressView;
        FrameLayout exerciseLayout;
    }

    /**
     * The child-row counterpart, adding the top line and container background that only child rows
     * have.
     */
    static class ChildViewHolder {
        TextView titleView;
        TextView subtitleView;
        TextView cacheView;
        View bottomLine;
        View topLine;
        LinearLayout containerLayout;
        ImageView dotView;
        View underline;
        ImageView doExerciseView;
        DonutProgress progressView;
        FrameLayout exerciseLayout;
    }

    /**
     * Null until setPlayBtnListener runs; both click handlers check for null before calling it.
     */
    private PlayBtnListener listener;

    public void setPlayBtnListener(PlayBtnListener listener) {
        this.listener = listener;
    }

    /**
     * onGroupPlay fires for type-1 group rows and onChildPlay for child rows; path is the tapped
     * row's cacheView text.
     */
    public interface PlayBtnListener {
        void onGroupPlay(int position,String path);

        void onChildPlay(int groupPosition, int childPosition,String path);
    }
}
