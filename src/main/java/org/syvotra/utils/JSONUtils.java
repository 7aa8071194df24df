/*
 * Reads single text values from server JSON replies, turning a missing key, JSON null or
 * unparsable input into an empty string instead of an exception.
 */
package org.syvotra.utils;

import org.json.JSONObject;
import org.json.JSONTokener;

public class JSONUtils {

	/**
	 * 取JSON对象中某一列的值（文本），没有该列或不是JSON对象时返回""
	 */
	public static String GetValueByColum(String json, String column) {
		try {
			JSONObject obj = new JSONObject(json);
			return obj.isNull(column) ? "" : obj.getString(column);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 取服务器返回的单个值：{"value":...}中的value，或直接返回的值本身
	 */
	public static String getValue(String json) {
		try {
			Object value = new JSONTokener(json).nextValue();
			// An object reply is parsed again and read by its "value" key; a bare string, number
			// or boolean comes back as its text.
			if (value instanceof JSONObject)
				return GetValueByColum(json, "value");
			return value == JSONObject.NULL ? "" : value.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
