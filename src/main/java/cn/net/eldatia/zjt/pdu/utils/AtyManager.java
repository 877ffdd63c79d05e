/*
 * Open activities are tracked in two maps: lists grouped by unit key, and one container activity
 * per container key. Activities register and unregister themselves by key. removeUnitActivity
 * finishes a whole unit group and hands a result to its first entry, while finishAllActivity
 * finishes everything in both maps and then empties them.
 */
package cn.net.eldatia.zjt.pdu.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AtyManager {

    private static AtyManager atyManager = null;

    /**
     * Maps each unit key to its activities in the order they were added, and a key whose list
     * becomes empty is removed.
     */
    private Map<String, List<Activity>> mapAtyList;
    /**
     * Maps each container key to the first activity registered under it.
     */
    private Map<String, Activity> mapAty;

    private AtyManager() {
        if (mapAtyList == null) {
            mapAtyList = new HashMap<>();
        }
        if (mapAty == null) {
            mapAty = new HashMap<>();
        }
    }

    public static AtyManager getInstance() {
        if (atyManager == null) {
            synchronized (AtyManager.class) {
                if (atyManager == null) {
                    atyManager = new AtyManager();
                }
            }
        }
        return atyManager;
    }

    public void addActivity(Activity context, String unitKey) {
        // Adding the same activity twice lists it twice, and each removeActivity call then removes
        // only one occurrence.
        if (mapAtyList.containsKey(unitKey)) {
            mapAtyList.get(unitKey).add(context);
        } else {
            List<Activity> list = new ArrayList<>();
            list.add(context);
            mapAtyList.put(unitKey, list);
        }
    }

    public void removeActivity(Activity context, String unitKey) {
        List<Activity> activities = mapAtyList.get(unitKey);
        if (activities != null) {
            activities.remove(context);
            if (activities.size() == 0) {
                mapAtyList.remove(unitKey);
            }
        }
    }

    /**
     * True only while at least one activity is registered under the key, because empty lists are
     * dropped from the map.
     */
    public boolean containsActivity(String key) {
        List<Activity> activities = mapAtyList.get(key);
        if (activities != null) {
            return true;
        } else {
            return false;
        }
    }

    public void removeUnitActivity(String key, Intent data) {
        List<Activity> activities = mapAtyList.get(key);
        for (int i = 0; activities != null && i < activities.size(); i++) {
            Activity activity = activities.get(i);
            if (i == 0) {
                // Only the first-registered activity gets a result, with code RESULT_FIRST_USER +
                // 3, which is 1 + 3 = 4, together with the given data.
                activity.setResult(Activity.RESULT_FIRST_USER + 3, data);
            }
            activity.finish();
        }
        // Also runs when the key is unknown, in which case the loop does nothing and the removal
        // changes nothing.
        mapAtyList.remove(key);
    }

    public void finishAllActivity() {
        Set<String> keys = mapAtyList.keySet();
        for (String key : keys) {
            List<Activity> activities = mapAtyList.get(key);
            for (int i = 0; activities != null && i < activities.size(); i++) {
                Activity activity = activities.get(i);
                activity.finish();
            }
        }
        // Both maps are cleared after their loops rather than during them, since removing entries
        // while iterating a key set throws ConcurrentModificationException.
        mapAtyList.clear();
        Set<String> strings = mapAty.keySet();
        for (String key : strings) {
            Activity activity = mapAty.get(key);
            activity.finish();
        }
        mapAty.clear();
    }

    public void addContainerActivity(Activity activity, String containerKey) {
        // A null or empty key registers nothing.
        if (TextUtils.isEmpty(containerKey)) {
            return;
        }
        // The first activity registered for a key is kept, and later ones are ignored until
        // removeContainerActivity frees the key.
        if (!mapAty.containsKey(containerKey)) {
            mapAty.put(containerKey, activity);
        }
    }

    public void removeContainerActivity(String containerKey) {
        mapAty.remove(containerKey);
    }

    public Activity getContainerActivity(String containerKey) {
        return mapAty.get(containerKey);
    }

}
