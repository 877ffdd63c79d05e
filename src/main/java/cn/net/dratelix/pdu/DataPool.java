package cn.net.dratelix.pdu;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The data pool: one JSON tree addressed by dotted paths ("p.user.setting.subject"). A numeric
 * segment indexes an array. Top-level parts:
 * <ul>
 * <li>c: configuration sent by the server (c.style, c.other, c.dpstatus.updated ...)</li>
 * <li>p: the user's data sent by the server (p.user.setting, p.subject, p.question_set ...)</li>
 * <li>u: each unit's page data, u.&lt;unitKey&gt; = {"data": {...}}</li>
 * <li>s: submissions waiting to go to the server, s.&lt;unitKey&gt;.&lt;id&gt; = {"action": .., ...};
 * every {@link cn.net.dratelix.pdu.api.Api} request carries them and drops them once answered</li>
 * <li>l: local data that never leaves the device</li>
 * </ul>
 * Server replies update the pool through their "dp" object (path -> value). The pool is kept in a
 * file per client code, so it survives a restart.
 */
public class DataPool {
    private static final String TAG = "pdu_lh";
    private static final Pattern COLOR_REF = Pattern.compile("\\{color\\.([^.}]+)\\.([^.}]+)\\}");

    private JSONObject root = new JSONObject();
    private File file;
    private long lastId;

    /**
     * Reads the pool kept in file; an absent or unreadable file gives an empty pool.
     */
    synchronized void load(File file) {
        this.file = file;
        root = new JSONObject();
        if (file != null && file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                byte[] bytes = new byte[(int) file.length()];
                int off = 0;
                while (off < bytes.length) {
                    int n = in.read(bytes, off, bytes.length - off);
                    if (n < 0) break;
                    off += n;
                }
                JSONObject saved = JSON.parseObject(new String(bytes, 0, off, StandardCharsets.UTF_8));
                if (saved != null) {
                    root = saved;
                }
            } catch (Exception e) {
                Log.e(TAG, "data pool not read: " + e);
            }
        }
    }

    private void save() {
        if (file == null) {
            return;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(root.toJSONString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e(TAG, "data pool not saved: " + e);
        }
    }

    /**
     * @return the value at path as text: strings as they are, objects and arrays as JSON, "" when
     * nothing is there
     */
    public synchronized String getString(String path) {
        return asText(find(root, path));
    }

    /**
     * @return a copy of the object at path (a string holding a JSON object is parsed), or null
     */
    public synchronized JSONObject getJsonObject(String path) {
        Object value = find(root, path);
        if (value instanceof JSONObject) {
            return JSON.parseObject(((JSONObject) value).toJSONString());
        }
        if (value instanceof String) {
            try {
                return JSON.parseObject((String) value);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * @return a copy of the array at path (a string holding a JSON array is parsed), or null
     */
    public synchronized JSONArray getJsonArray(String path) {
        Object value = find(root, path);
        if (value instanceof JSONArray) {
            return JSON.parseArray(((JSONArray) value).toJSONString());
        }
        if (value instanceof String) {
            try {
                return JSON.parseArray((String) value);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Puts value at path, making the objects on the way. A null value removes the entry.
     */
    public synchronized void setValue(String path, Object value) {
        put(root, path, value);
        save();
    }

    /**
     * Applies a server reply's "dp" object: each key is a path, each value goes there.
     */
    public synchronized void merge(JSONObject dp) {
        if (dp == null) {
            return;
        }
        for (Map.Entry<String, Object> entry : dp.entrySet()) {
            put(root, entry.getKey(), entry.getValue());
        }
        save();
    }

    /**
     * @return a new, unused path for a submission of the unit: "s.&lt;unitKey&gt;.s&lt;n&gt;"
     */
    public synchronized String createPath(String unitKey) {
        long id = Math.max(System.currentTimeMillis(), lastId + 1);
        lastId = id;
        return "s." + unitKey + ".s" + id;
    }

    /**
     * @return a copy of the waiting submissions ("s"), or null when there are none
     */
    public synchronized JSONObject getSubmissions() {
        JSONObject s = getJsonObject("s");
        return s == null || s.isEmpty() ? null : s;
    }

    /**
     * Drops the submissions the server has answered, unless they were changed since they were
     * sent.
     */
    public synchronized void removeSubmissions(JSONObject sent) {
        Object current = root.get("s");
        if (sent == null || !(current instanceof JSONObject)) {
            return;
        }
        JSONObject s = (JSONObject) current;
        for (String unitKey : sent.keySet()) {
            Object sentUnit = sent.get(unitKey);
            Object unit = s.get(unitKey);
            if (!(sentUnit instanceof JSONObject) || !(unit instanceof JSONObject)) {
                continue;
            }
            for (String id : ((JSONObject) sentUnit).keySet()) {
                Object now = ((JSONObject) unit).get(id);
                if (now != null && asText(now).equals(asText(((JSONObject) sentUnit).get(id)))) {
                    ((JSONObject) unit).remove(id);
                }
            }
            if (((JSONObject) unit).isEmpty()) {
                s.remove(unitKey);
            }
        }
        save();
    }

    /**
     * Sets path inside a JSON text and returns the new text; the pool is not touched. A null or
     * unparsable json starts from an empty object.
     */
    public String setValueByPath(String json, String path, Object value) {
        JSONObject object = null;
        try {
            object = JSON.parseObject(json);
        } catch (Exception ignored) {
        }
        if (object == null) {
            object = new JSONObject();
        }
        put(object, path, value);
        return object.toJSONString();
    }

    /**
     * Replaces each style reference "{color.&lt;type&gt;.&lt;n&gt;}" with the colour that c.style
     * gives for the user's colour scheme (p.user.setting.color). Other text is returned as it is.
     */
    public synchronized String resolveColor(String color) {
        if (color == null) {
            return null;
        }
        String colorWay = getString("p.user.setting.color");
        Matcher matcher = COLOR_REF.matcher(color);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String value = getString("c.style.color." + colorWay + "." + matcher.group(1) + "." + matcher.group(2));
            matcher.appendReplacement(sb, Matcher.quoteReplacement(value));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    private static String asText(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof String) {
            return (String) value;
        }
        if (value instanceof Number || value instanceof Boolean) {
            return String.valueOf(value);
        }
        return JSON.toJSONString(value);
    }

    private static Object find(Object node, String path) {
        if (path == null) {
            return null;
        }
        if (path.isEmpty()) {
            return node;
        }
        for (String key : path.split("\\.")) {
            if (node instanceof JSONObject) {
                node = ((JSONObject) node).get(key);
            } else if (node instanceof JSONArray && isIndex(key)) {
                JSONArray array = (JSONArray) node;
                int i = Integer.parseInt(key);
                node = i < array.size() ? array.get(i) : null;
            } else {
                return null;
            }
            if (node == null) {
                return null;
            }
        }
        return node;
    }

    private static void put(JSONObject root, String path, Object value) {
        if (path == null || path.isEmpty()) {
            return;
        }
        Object stored = toStored(value);
        String[] keys = path.split("\\.");
        Object node = root;
        for (int i = 0; i < keys.length - 1; i++) {
            Object next = child(node, keys[i]);
            if (!(next instanceof JSONObject) && !(next instanceof JSONArray && isIndex(keys[i + 1]))) {
                if (stored == null) {
                    return;
                }
                next = new JSONObject();
                setChild(node, keys[i], next);
            }
            node = next;
        }
        setChild(node, keys[keys.length - 1], stored);
    }

    private static Object child(Object node, String key) {
        if (node instanceof JSONObject) {
            return ((JSONObject) node).get(key);
        }
        JSONArray array = (JSONArray) node;
        int i = Integer.parseInt(key);
        return i < array.size() ? array.get(i) : null;
    }

    private static void setChild(Object node, String key, Object value) {
        if (node instanceof JSONObject) {
            if (value == null) {
                ((JSONObject) node).remove(key);
            } else {
                ((JSONObject) node).put(key, value);
            }
            return;
        }
        JSONArray array = (JSONArray) node;
        int i = Integer.parseInt(key);
        while (array.size() <= i) {
            array.add(null);
        }
        array.set(i, value);
    }

    /**
     * Strings, numbers and booleans are kept as they are; maps, lists and beans become JSON, copied
     * so that later changes by the caller do not reach the pool.
     */
    private static Object toStored(Object value) {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        return JSON.parse(JSON.toJSONString(value));
    }

    private static boolean isIndex(String key) {
        if (key.isEmpty()) {
            return false;
        }
        for (int i = 0; i < key.length(); i++) {
            if (!Character.isDigit(key.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
