package cn.net.eldatia.zjt.utils;

import android.app.Activity;

import cn.net.dratelix.pdu.Pdu;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Passive commands: commands the server leaves for a unit in the data pool under
 * "p.passivecmd.&lt;unitKey&gt;" (an array of {"cmdType": .., "param": ..}). They are taken out of
 * the pool into a queue and run, once each, when a page of that unit asks for them.
 */
public class PassiveCmdUtil {
    private static final String PATH = "p.passivecmd";
    private static PassiveCmdUtil instance;

    private final Map<String, List<JSONObject>> queue = new HashMap<>();

    public static synchronized PassiveCmdUtil getInstance() {
        if (instance == null) {
            instance = new PassiveCmdUtil();
        }
        return instance;
    }

    /**
     * Moves the commands waiting in the data pool into the queue.
     */
    public synchronized void syncCmds() {
        JSONObject pending = Pdu.dataPool.getJsonObject(PATH);
        if (pending == null || pending.isEmpty()) {
            return;
        }
        Pdu.dataPool.setValue(PATH, null);
        for (String unitKey : pending.keySet()) {
            JSONArray cmds = pending.getJSONArray(unitKey);
            for (int i = 0; cmds != null && i < cmds.size(); i++) {
                JSONObject cmd = cmds.getJSONObject(i);
                if (cmd == null) {
                    continue;
                }
                List<JSONObject> list = queue.get(unitKey);
                if (list == null) {
                    list = new ArrayList<>();
                    queue.put(unitKey, list);
                }
                list.add(cmd);
            }
        }
    }

    /**
     * Runs, on the activity, the commands queued for unitKey, and drops them.
     */
    public void exec(Activity activity, String unitKey) {
        List<JSONObject> cmds;
        synchronized (this) {
            syncCmds();
            cmds = queue.remove(unitKey);
        }
        for (int i = 0; cmds != null && i < cmds.size(); i++) {
            JSONObject cmd = cmds.get(i);
            Pdu.commandExecutor.execute(activity, cmd.getString("cmdType"), cmd.getString("param"));
        }
    }
}
