/*
 * Runs the startup screen. initData records a reboot timestamp, starts a background command sync,
 * and then either opens the first-run unit or asks the server for this unit's data. The server
 * reply arrives in onResponse, which stores a clock offset in the "common" preferences and then
 * shows an upgrade dialog or runs the command the server names next. Failures show a refresh panel
 * with an alert. initData must run before onResponse because it creates the preferences object.
 */
package cn.net.eldatia.zjt.units.startup.page;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.net.dratelix.pdu.Pdu;
import cn.net.dratelix.pdu.api.Api;
import cn.net.dratelix.pdu.api.ApiCallBack;
import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.SkbApp;
import cn.net.eldatia.zjt.pdu.widget.Alert;
import cn.net.eldatia.zjt.pdu.widget.Confirm;
import cn.net.eldatia.zjt.ui.base.BaseActivity;
import cn.net.eldatia.zjt.utils.CommonUtil;
import cn.net.eldatia.zjt.utils.JsonUtil;
import cn.net.eldatia.zjt.utils.LogUtil;
import cn.net.eldatia.zjt.utils.PassiveCmdUtil;
import cn.net.eldatia.zjt.utils.SharedPreferencesHelper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class StartupActivity extends BaseActivity implements ApiCallBack {
    private SharedPreferencesHelper preferences;
    private String unitName = "startup";

    @BindView(R.id.shuaxin_text)
    TextView shuaxinText;
    @BindView(R.id.shuaxin_button)
    Button shuaxinButton;
    @BindView(R.id.shuaxin_linear)
    LinearLayout shuaxinLinear;

    @Override
    public void initListeners() {


    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_startup_zjt;
    }

    @Override
    public void initViews(Bundle savedInstanceState, View mRootView) {
        ButterKnife.bind(this, mRootView);
        // Hides the status bar while this screen is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

    }

    @Override
    public void onResponse(String result, boolean isFromCache) {
        // Reads dpstatus.updated from the pooled "c" object as whole seconds, and the value must
        // parse as a long. For example, updated 1000 with 250000 ms since boot gives 1000 × 1000 −
        // 250000 = 750000 stored.
        String updated = JsonUtil.getStringByPath(JsonUtil.parseJsonObject(Pdu.dataPool.getString("c")), "dpstatus.updated");

        // offset between server time and device uptime, in milliseconds
        preferences.put("serverTime", Long.parseLong(updated) * 1000 - SystemClock.elapsedRealtime());

        loading.finish();

        JSONObject responseObj = JsonUtil.parseJsonObject(result);
        if (responseObj != null) {
            SkbApp.style.reset();
            JSONObject rt = responseObj.getJSONObject("rt");

            if (rt != null) {
                JSONObject upgrade = rt.getJSONObject("upgrade");
                if (upgrade != null) {
                    JSONArray btns = upgrade.getJSONArray("btns");
                    // A missing btns array reaches Confirm as an empty string, not null.
                    String btnsStr = btns != null ? btns.toJSONString() : "";
                    String content = upgrade.getString("text");
                    Confirm.open(this, upgrade.getString("title"), content, btnsStr);
                } else {
                    // Without an upgrade block, the reply must carry cmd_next with a cmdType and a
                    // param object, and both are handed to the command executor.
                    JSONObject cmdNext = rt.getJSONObject("cmd_next");
                    String cmdType = cmdNext.getString("cmdType");
                    String param = cmdNext.getJSONObject("param").toJSONString();
                    Pdu.commandExecutor.execute(this, cmdType, param);
                }
            } else {
                // A reply with no rt object is handled the same way as one that does not parse:
                // the refresh panel appears with a busy alert.
                shuaxinLinear.setVisibility(View.VISIBLE);
                Alert.open("服务器忙");
            }
        } else {
            shuaxinLinear.setVisibility(View.VISIBLE);
            Alert.open("服务器忙");
        }
    }

    @Override
    public void reload(String tag) {

    }

    @Override
    public void onError(String errMsg) {
        // Finishing the loader is wrapped in try, so a failure there is only logged and the
        // refresh panel and error alert still appear.
        try {
            loading.finish();
        } catch (Exception e) {
            LogUtil.logVerbose("loading finish 失败");
        }
        shuaxinLinear.setVisibility(View.VISIBLE);
        Alert.open(errMsg);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Closes a visible loading indicator when the screen leaves the foreground.
        if (loading.isShow()) {
            loading.finish("f1");
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onConstructUnitData(String unitKey, boolean success, String data) {

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        preferences = new SharedPreferencesHelper(this, "common");
        // Stores the current wall-clock time in whole seconds.
        preferences.put("reboot", System.currentTimeMillis() / 1000L);
        // The command sync runs on its own thread so it does not block initData, and nothing here
        // waits for it to finish.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PassiveCmdUtil.getInstance().syncCmds();
            }
        }).start();

        String dpstatus = Pdu.dataPool.getString("c.dpstatus.updated");

        // An empty or "0" update stamp sends the user to the startup_first unit and closes this
        // screen; otherwise the Api call answers through onResponse or onError.
        if (TextUtils.isEmpty(dpstatus) || "0".equals(dpstatus)) {
            String param2 = CommonUtil.buildUnitJson("startup_first", null, "");

            Pdu.commandExecutor.execute(this, "openUnit", param2);
            finish();
        } else {
            Api api = new Api(this.unitName, "", "", this, this);
            api.request();
        }
    }


}
