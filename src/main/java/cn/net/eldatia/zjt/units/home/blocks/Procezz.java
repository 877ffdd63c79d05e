/*
 * Fills a rounded suggestion bar for one subject: it styles the title, text and arrow, then shows
 * the suggestion cached at "p.user.suggest.<subject>", or requests one from home/get_suggest when
 * none is cached. The bar starts hidden, and only showSuggest makes it visible, fills its texts
 * and stores the command the click runs. The fields are shared between bind, the click listener
 * and the async API callback. bind returns true even when the bar stays hidden.
 */
package cn.net.eldatia.zjt.units.home.blocks;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import androidx.core.content.res.ResourcesCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.net.dratelix.pdu.Pdu;
import cn.net.dratelix.pdu.api.Api;
import cn.net.dratelix.pdu.api.ApiCallBack;
import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.SkbApp;
import cn.net.eldatia.zjt.pdu.utils.Style;
import cn.net.eldatia.zjt.utils.CommonUtil;
import cn.net.eldatia.zjt.utils.DrawableUtil;
import cn.net.eldatia.zjt.utils.JsonUtil;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseViewHolder;

public class Procezz {
    TextView text;
    TextView title;

    /**
     * These stay null until showSuggest runs. The click passes whatever they hold when tapped to
     * the executor.
     */
    String cmdType;
    String cmdParam;
    LinearLayout container;

    public boolean bind(BaseViewHolder helper, final Activity activity, final String subjectKey) {
        title = helper.getView(R.id.hometv_title);
        text = helper.getView(R.id.hometv_text);
        LinearLayout parentlinear = helper.getView(R.id.hometv_parentlinear);
        ImageView mark = helper.getView(R.id.hometv_mark);
        container = helper.getView(R.id.ll_view);
        // Hidden here so nothing shows until a suggestion is available.
        CommonUtil.setViewVisible(false, container);
        title.setTextColor(Style.gray1);
        text.setTextColor(Style.themeA5);
        title.setTextSize(SkbApp.style.fontsize(28,false));
        text.setTextSize(SkbApp.style.fontsize(28,false));
        int colorV1 = Style.themeA6;
        int colorV2 = Style.themeA3;
        GradientDrawable gradientDrawable = new GradientDrawable();

        gradientDrawable.setColor(colorV1);

        // Corner radius of 120 px, with a 1 px stroke in themeA3 around a themeA6 fill.
        gradientDrawable.setCornerRadius(120);

        gradientDrawable.setStroke(1,colorV2);

        parentlinear.setBackground(gradientDrawable);
        // The arrow is tinted themeA5, the same colour as the text.
        mark.setBackground(DrawableUtil.tintDrawable(ResourcesCompat.getDrawable(SkbApp.getInstance().getResources(), R.drawable.arrow_r, null), Style.themeA5));
        loadSuggest(subjectKey);

        parentlinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pdu.commandExecutor.execute(activity, cmdType, cmdParam);

            }
        });
        return true;

    }

    /**
     * A cached suggestion is shown at once. Otherwise the request fills the bar later, on its
     * callback.
     */
    private void loadSuggest(final String subjectKey) {
        JSONObject shouldDoObj = Pdu.dataPool.getJsonObject("p.user.suggest." + subjectKey);
        if (shouldDoObj == null) {
            requestSuggest(subjectKey);

        } else {
            showSuggest(shouldDoObj);
        }
    }

    /**
     * Reads description, btn.text and btn.cmd_click from the suggestion object, then keeps the
     * command type and param for the click.
     */
    private void showSuggest(JSONObject shouldDoObj) {
        CommonUtil.setViewVisible(true, container);
        String title_text = JsonUtil.getStringByPath(shouldDoObj, "description");

        title.setText(title_text);
        String text_text = JsonUtil.getStringByPath(shouldDoObj, "btn.text");
        text.setText(text_text);
        cmdType = JsonUtil.getStringByPath(shouldDoObj, "btn.cmd_click.cmdType");
        cmdParam = JsonUtil.getStringByPath(shouldDoObj, "btn.cmd_click.param");

    }

    private void requestSuggest(final String subjectKey) {
        // The request options are a JSON object holding only subject_key.
        JSONObject optionsCP = new JSONObject();
        optionsCP.put("subject_key", subjectKey);
        String options = optionsCP.toJSONString();
        // On success the suggestion is read again from Pdu.dataPool under the same key. It is not
        // taken from the response body. onError changes nothing, so the bar stays hidden.
        new Api("home", "get_suggest", options, new ApiCallBack() {

            @Override
            public void onResponse(String result, boolean ok) {
                JSONObject homeShouldDoJson = JsonUtil.parseJsonObject(result);
                if (homeShouldDoJson != null) {
                    String rtV = JsonUtil.getStringByPath(homeShouldDoJson, "rt.s");
                    // rt.s is compared as the string "true". Any other value hides the bar.
                    if (rtV.equals("true")) {
                        JSONObject shouldDoObj = Pdu.dataPool.getJsonObject("p.user.suggest." + subjectKey);
                        showSuggest(shouldDoObj);
                    } else {
                        CommonUtil.setViewVisible(false, container);
                    }
                } else {
                    CommonUtil.setViewVisible(false, container);
                }
            }

            @Override
            public void onError(String message) {

            }
        }).request();
    }
}
