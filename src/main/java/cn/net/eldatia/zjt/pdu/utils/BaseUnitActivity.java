package cn.net.eldatia.zjt.pdu.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import cn.net.dratelix.pdu.Pdu;
import cn.net.dratelix.pdu.api.Api;
import cn.net.dratelix.pdu.api.ApiCallBack;
import cn.net.eldatia.zjt.pdu.widget.Alert;
import cn.net.eldatia.zjt.pdu.widget.Confirm;
import cn.net.eldatia.zjt.pdu.widget.DialogBox;
import cn.net.eldatia.zjt.pdu.widget.Loading;
import cn.net.eldatia.zjt.pdu.widget.Paste;
import cn.net.eldatia.zjt.utils.JsonUtil;
import cn.net.eldatia.zjt.utils.PassiveCmdUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * A page of a unit. It takes its unit from the intent extra "unit", builds itself from the unit's
 * data (constructUnitData), and answers the commands the framework sends to pages by reflection
 * on a fresh instance of the page's class (back, closeUnit, openWidget): these act only on the
 * activity passed in.
 */
public abstract class BaseUnitActivity extends AppCompatActivity {
    /**
     * Build from the unit data in the data pool (u.&lt;unitKey&gt;).
     */
    public static final String LOCAL = "Local";
    /**
     * Build from the data pool, then again with the server's answer to the unit's request
     * (action "" with the unit's constructParam).
     */
    public static final String SERVER = "Server";

    /**
     * Result a closed unit leaves for the page that opened it; the data carries a command
     * ("action") and its "options", run on that page.
     */
    public static final int RESULT_UNIT = Activity.RESULT_FIRST_USER + 3;

    public BaseUnit unit;
    public Loading loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        unit = getIntent().getParcelableExtra("unit");
        loading = new Loading(this);
        if (unit != null) {
            AtyManager.getInstance().addActivity(this, unit.unitKey);
        }
    }

    @Override
    protected void onDestroy() {
        if (unit != null) {
            AtyManager.getInstance().removeActivity(this, unit.unitKey);
        }
        super.onDestroy();
    }

    /**
     * Gets the page data and hands it to {@link #onConstructUnitData(String, boolean, String)}.
     *
     * @param data     the unit data, {"data": {...}}
     * @param isServer true when reply holds the server's answer to the unit's request
     * @param reply    the server's whole answer; when isServer is false, the unit's update pack
     *                 or, after a failed request, the error message
     */
    public abstract void onConstructUnitData(String data, boolean isServer, String reply);

    /**
     * The "reload" command: the page updates itself after a change elsewhere.
     */
    public abstract void reload(String options);

    /**
     * Builds the page the way its unit says (construct "Local" or "Server"). An "Async" unit
     * builds after the current message, i.e. once the page has finished being created.
     */
    public void constructUnitData() {
        final String mode = unit != null && SERVER.equals(unit.construct) ? SERVER : LOCAL;
        if (unit != null && "Async".equals(unit.constructMode)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        constructUnitData(mode);
                    }
                }
            });
        } else {
            constructUnitData(mode);
        }
    }

    /**
     * LOCAL builds from the unit data at once. SERVER builds from the unit data if there is any,
     * then asks the server and builds again with its answer; a failed request is shown as an alert
     * and reported to a page that has unit data.
     */
    public void constructUnitData(String mode) {
        String data = unitData(unit);
        if (!SERVER.equals(mode) || !TextUtils.isEmpty(data)) {
            onConstructUnitData(data, false, unit.unitDataUpdatdPack);
        }
        if (SERVER.equals(mode)) {
            new Api(unit.unitKey, "", unit.constructParam, new ApiCallBack() {
                @Override
                public void onResponse(String json, boolean fromCache) {
                    if (!isFinishing()) {
                        onConstructUnitData(unitData(unit), true, json);
                    }
                }

                @Override
                public void onError(String msg) {
                    Alert.open(msg);
                    String data = unitData(unit);
                    if (!isFinishing() && !TextUtils.isEmpty(data)) {
                        onConstructUnitData(data, false, msg);
                    }
                }
            }, this).request();
        }
    }

    /**
     * The unit data from the data pool, with the unit's update pack applied: an array of
     * {"path": .., "value": ..} changes.
     */
    static String unitData(BaseUnit unit) {
        String data = Pdu.dataPool.getString("u." + unit.unitKey);
        JSONArray pack = JsonUtil.parseJsonArray(unit.unitDataUpdatdPack);
        for (int i = 0; pack != null && i < pack.size(); i++) {
            JSONObject change = pack.getJSONObject(i);
            if (change != null && !TextUtils.isEmpty(change.getString("path"))) {
                data = Pdu.dataPool.setValueByPath(data, change.getString("path"), change.get("value"));
            }
        }
        return data;
    }

    /**
     * Runs the commands the server left for this page's unit.
     */
    public void passivecmd() {
        if (unit != null) {
            PassiveCmdUtil.getInstance().exec(this, unit.unitKey);
        }
    }

    /**
     * A closed unit's page tells the page that opened it what to do next.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_UNIT && data != null && !TextUtils.isEmpty(data.getStringExtra("action"))) {
            JSONObject param = new JSONObject();
            param.put("options", data.getStringExtra("options"));
            Pdu.commandExecutor.execute(this, data.getStringExtra("action"), param.toJSONString());
        }
    }

    /**
     * The "back" command: closes the page; an action is handed to the page below it.
     */
    public void back(Activity activity, String action, String options) {
        if (!TextUtils.isEmpty(action)) {
            activity.setResult(RESULT_UNIT, resultData(action, options));
        }
        activity.finish();
    }

    /**
     * The "closeUnit" command: closes every page of the activity's unit; an action is handed to
     * the page that opened the unit.
     */
    public void closeUnit(Activity activity, String action, String options) {
        BaseUnit pageUnit = activity instanceof BaseUnitActivity ? ((BaseUnitActivity) activity).unit : null;
        if (pageUnit == null) {
            activity.finish();
            return;
        }
        Intent data = TextUtils.isEmpty(action) ? null : resultData(action, options);
        AtyManager.getInstance().removeUnitActivity(pageUnit.unitKey, data);
    }

    private static Intent resultData(String action, String options) {
        Intent data = new Intent();
        data.putExtra("action", action);
        data.putExtra("options", options);
        return data;
    }

    /**
     * The "openWidget" command. Widgets and their options:
     * alert {"message", "icon"}; confirm {"message", "title", "btns"};
     * dialogbox {"cancelable", "type", "data"}; loading {"action": "start"|"finish", "key", "text"};
     * paste {"text"}; share_page {"title", "description", "thumbUrl", "shareUrl"}.
     */
    public void openWidget(Activity activity, String widget, String options) {
        JSONObject opts = JsonUtil.parseJsonObject(options);
        if (opts == null) {
            opts = new JSONObject();
        }
        if (widget == null) {
            return;
        }
        switch (widget) {
            case "alert":
                Alert.open(opts.getString("message"), opts.getString("icon"));
                break;
            case "confirm":
                JSONArray btns = opts.getJSONArray("btns");
                Confirm.open(activity, opts.getString("message"), opts.getString("title"),
                        btns == null ? "[]" : btns.toJSONString());
                break;
            case "dialogbox":
                new DialogBox(activity).open(opts.getBooleanValue("cancelable"), String.valueOf(opts.getString("type")),
                        opts.getJSONObject("data"));
                break;
            case "loading":
                if (activity instanceof BaseUnitActivity) {
                    Loading pageLoading = ((BaseUnitActivity) activity).loading;
                    String key = opts.getString("key") == null ? "" : opts.getString("key");
                    if ("finish".equals(opts.getString("action"))) {
                        pageLoading.finish(key);
                    } else {
                        pageLoading.start(key, opts.getString("text"));
                    }
                }
                break;
            case "paste":
                new Paste(activity).open(opts.getString("text"));
                break;
            case "share_page":
                share(activity, opts);
                break;
            default:
                break;
        }
    }

    /**
     * Hands the page's title, description and link to the system's share sheet.
     */
    private static void share(Context context, JSONObject opts) {
        String title = opts.getString("title");
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(title)) {
            text.append(title).append('\n');
        }
        if (!TextUtils.isEmpty(opts.getString("description"))) {
            text.append(opts.getString("description")).append('\n');
        }
        if (!TextUtils.isEmpty(opts.getString("shareUrl"))) {
            text.append(opts.getString("shareUrl"));
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, text.toString().trim());
        context.startActivity(Intent.createChooser(send, title));
    }
}
