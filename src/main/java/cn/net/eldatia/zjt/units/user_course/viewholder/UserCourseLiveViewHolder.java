/*
 * Renders one live-course row. The constructor inflates the row, finds its views and sets their
 * fixed colors and text sizes once. Each bind then picks a styling entry from a JSON array, using
 * the item's live status as the index. That entry supplies three text colors, a tinted icon and
 * the status text, so the look of each status comes from configuration. Separator lines above and
 * below the row are shown or hidden from the row's position in the owning adapter.
 */
package cn.net.eldatia.zjt.units.user_course.viewholder;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.net.dratelix.pdu.Pdu;
import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.SkbApp;
import cn.net.eldatia.zjt.pdu.utils.Style;
import cn.net.eldatia.zjt.units.user_course.model.UserCourseLiveBean;
import cn.net.eldatia.zjt.utils.CommonUtil;
import cn.net.eldatia.zjt.utils.JsonUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

public class UserCourseLiveViewHolder extends BaseViewHolder<Object> {

    private final TextView timeView,titleView,statusView,cacheView;

    private final ImageView iconView;

    private final View topLine,bottomLine,underline;

    /**
     * Parsed once per holder from the JSON given to the constructor. Each element is addressed by
     * an index equal to a live_status value, so the array needs an entry at every status a bean
     * can carry.
     */
    private final JSONArray statusConfigs;

    /**
     * Resolved icon tint of the most recently bound item, overwritten on every bind.
     */
    private String iconColor;

    public UserCourseLiveViewHolder(ViewGroup parent,String statusConfigJson) {
        super(parent, R.layout.item_user_course_live_zjt);

        statusConfigs = JsonUtil.parseJsonArray(statusConfigJson);

        iconView = $(R.id.iv_icon);
        timeView = $(R.id.tv_time);
        titleView = $(R.id.tv_title);
        statusView = $(R.id.tv_status);
        cacheView = $(R.id.tv_cache);
        topLine = $(R.id.top_line);
        bottomLine = $(R.id.bottom_line);
        underline = $(R.id.underline);

        topLine.setBackgroundColor(Style.gray4);
        bottomLine.setBackgroundColor(Style.gray4);
        underline.setBackgroundColor(Style.gray5);
        cacheView.setTextColor(Style.themeA1);

        // Sizes come from the app style for the base values shown; the title uses a larger base
        // than the other three labels.
        timeView.setTextSize(SkbApp.style.fontsize(24, false));
        titleView.setTextSize(SkbApp.style.fontsize(28, false));
        statusView.setTextSize(SkbApp.style.fontsize(24, false));
        cacheView.setTextSize(SkbApp.style.fontsize(24, false));
    }

    @Override
    public void setData(Object data) {
        // Any data that is not a UserCourseLiveBean makes this cast throw ClassCastException.
        bindData((UserCourseLiveBean) data);
    }

    public void bindData(UserCourseLiveBean userCourseLiveBean) {
        super.setData(userCourseLiveBean);

        // The row's adapter position and the adapter's item count decide which separator lines
        // show.
        int position = getAdapterPosition();
        int size = getOwnerAdapter().getItemCount();

        // With 3 items, position 0 hides the top line, position 2 hides the bottom line and
        // position 1 shows both, so the lines join across rows. A single item shows neither line.
        if (size >= 2) {
            if (position == 0) {
                topLine.setVisibility(View.INVISIBLE);
                bottomLine.setVisibility(View.VISIBLE);
            } else if (position == (size - 1)) {
                topLine.setVisibility(View.VISIBLE);
                bottomLine.setVisibility(View.INVISIBLE);
            } else {
                topLine.setVisibility(View.VISIBLE);
                bottomLine.setVisibility(View.VISIBLE);
            }
        } else {
            topLine.setVisibility(View.INVISIBLE);
            bottomLine.setVisibility(View.INVISIBLE);
        }

        // live_status is used directly as an array index, so the array must hold an entry at that
        // index.
        JSONObject jo = statusConfigs.getJSONObject(userCourseLiveBean.live_status);

        String color1 = jo.getString("color1");
        // Each configured color name is first passed through the data pool's resolveColor, because
        // Color.parseColor below throws IllegalArgumentException on strings it cannot parse.
        color1 = Pdu.dataPool.resolveColor(color1);

        String color2 = jo.getString("color2");
        color2 = Pdu.dataPool.resolveColor(color2);

        String color3 = jo.getString("color3");
        color3 = Pdu.dataPool.resolveColor(color3);

        iconColor = jo.getString("icon_color");
        iconColor = Pdu.dataPool.resolveColor(iconColor);

        String iconStr = jo.getString("icon");
        CommonUtil.loadBitmapInto(SkbApp.style.iconStr(iconStr), Color.parseColor(iconColor), iconView);

        timeView.setTextColor(Color.parseColor(color1));
        titleView.setTextColor(Color.parseColor(color2));
        statusView.setTextColor(Color.parseColor(color3));

        timeView.setText(userCourseLiveBean.time);
        titleView.setText(userCourseLiveBean.title);

        // For status 3 with vod_lastaction 30, the text reads vod_time, two spaces, text2, a colon
        // and "30%". With a value of 0 or less it reads vod_time, two spaces and text1.
        if(3 == userCourseLiveBean.live_status) {
            String text1 = jo.getString("text1");
            String text2 = jo.getString("text2");

            if(userCourseLiveBean.vod_lastaction > 0) {
                statusView.setText(userCourseLiveBean.vod_time + "  " + text2 + ":" + userCourseLiveBean.vod_lastaction + "%");
            }else {
                statusView.setText(userCourseLiveBean.vod_time + "  " + text1);
            }
        }else {
            String text1 = jo.getString("text1");
            statusView.setText(text1);
        }

        // Cleared on every bind so a recycled row never keeps text from a previous item.
        cacheView.setText("");
    }
}
