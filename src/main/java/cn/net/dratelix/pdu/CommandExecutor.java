package cn.net.dratelix.pdu;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.net.dratelix.pdu.unit.UnitController;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Method;

/**
 * Runs a command: a cmdType and its JSON param, as the server hands them out in "cmd_click",
 * "cmd_next" and the like. Commands:
 * <ul>
 * <li>openUnit {"unitKey": .., "options": {construct, constructMode, constructParam, unitData,
 * animat}}: opens the unit through {@link UnitController#openUnit}</li>
 * <li>back {"action": .., "options": ..}: the page's back(Activity, action, options)</li>
 * <li>closeUnit {"action": .., "options": ..}: the page's closeUnit(Activity, action, options)</li>
 * <li>openWidget {"widget": .., "options": ..}: the page's openWidget(Activity, widget, options)</li>
 * <li>reload {"options": ..}: the page's reload(String options)</li>
 * <li>refresh: the page builds itself again from its unit data (constructUnitData())</li>
 * <li>invokeActivityMethod {"method": ..}: the page's method(Activity)</li>
 * </ul>
 * The page is the context passed in. Commands run on the main thread.
 */
public class CommandExecutor {
    private static final String TAG = "pdu_lh";
    private Handler mainHandler;

    public void execute(final Context context, final String cmdType, final String param) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            synchronized (this) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    execute(context, cmdType, param);
                }
            });
            return;
        }
        if (context == null || TextUtils.isEmpty(cmdType)) {
            return;
        }
        JSONObject p = null;
        try {
            p = JSON.parseObject(param);
        } catch (Exception ignored) {
        }
        if (p == null) {
            p = new JSONObject();
        }
        UnitController controller = UnitController.getInstance();
        switch (cmdType) {
            case "openUnit":
                controller.openUnit(context, p.getString("unitKey"), p.getString("options"));
                break;
            case "back":
                controller.goBack(context, p.getString("action"), p.getString("options"));
                break;
            case "closeUnit":
                controller.closeUnit(context, p.getString("action"), p.getString("options"));
                break;
            case "openWidget":
                controller.openWidget(context, p.getString("widget"), p.getString("options"));
                break;
            case "reload":
                invoke(context, "reload", new Class[]{String.class}, p.getString("options"));
                break;
            case "refresh":
                invoke(context, "constructUnitData", new Class[0]);
                break;
            case "invokeActivityMethod":
                String method = p.getString("method");
                controller.invokeActivityMethod(context, TextUtils.isEmpty(method) ? param : method);
                break;
            default:
                Log.e(TAG, "unknown command: " + cmdType);
                break;
        }
    }

    /**
     * Calls a public method of the page itself (declared or inherited).
     */
    private void invoke(Context context, String name, Class[] types, Object... args) {
        try {
            Method method = context.getClass().getMethod(name, types);
            method.invoke(context, args);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, context.getClass().getName() + " has no " + name);
        } catch (Exception e) {
            Log.e(TAG, name + " failed: " + e);
            e.printStackTrace();
        }
    }
}
