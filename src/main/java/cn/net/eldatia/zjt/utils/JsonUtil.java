package cn.net.eldatia.zjt.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * JSON helpers on fastjson that answer null (or "" for text) instead of throwing on bad input.
 */
public class JsonUtil {

    /**
     * @return the object in json, or null when json is empty or no JSON object
     */
    public static JSONObject parseJsonObject(String json) {
        try {
            return JSON.parseObject(json);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @return the array in json, or null when json is empty or no JSON array
     */
    public static JSONArray parseJsonArray(String json) {
        try {
            return JSON.parseArray(json);
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> T parseObject(String json, Class<T> clazz) {
        try {
            return JSON.parseObject(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> List<T> parseArray(String json, Class<T> clazz) {
        try {
            return JSON.parseArray(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> T toJavaObject(JSONObject json, Class<T> clazz) {
        return json == null ? null : json.toJavaObject(clazz);
    }

    /**
     * Follows a dotted path ("data.topbar.title") through objects; a numeric segment indexes an
     * array, and a string that holds JSON is entered as well.
     *
     * @return the value as text (objects and arrays as JSON), or "" when the path leads nowhere
     */
    public static String getStringByPath(JSONObject json, String path) {
        Object node = json;
        if (path != null && !path.isEmpty()) {
            for (String key : path.split("\\.")) {
                if (node instanceof String) {
                    try {
                        node = JSON.parse((String) node);
                    } catch (Exception e) {
                        return "";
                    }
                }
                if (node instanceof Map) {
                    node = ((Map) node).get(key);
                } else if (node instanceof List && key.matches("\\d+")) {
                    List array = (List) node;
                    int i = Integer.parseInt(key);
                    node = i < array.size() ? array.get(i) : null;
                } else {
                    return "";
                }
            }
        }
        if (node == null) {
            return "";
        }
        if (node instanceof String) {
            return (String) node;
        }
        if (node instanceof Map || node instanceof List) {
            return JSON.toJSONString(node);
        }
        return String.valueOf(node);
    }
}
