package cn.edu.brarador.cqutprint.util;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * JSON to bean for the older screens.
 */
public class JSONUtil {

	/**
	 * The object's fields filled from the JSON members of the same names.
	 */
	public static Object jsonToObject(JSONObject json, Class<?> type) {
		return new Gson().fromJson(json.toString(), type);
	}
}
