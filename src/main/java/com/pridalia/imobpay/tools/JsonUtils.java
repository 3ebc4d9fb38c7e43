package com.pridalia.imobpay.tools;

import org.json.JSONObject;

/**
 * JSON 工具
 */
public class JsonUtils {

	/** 取 key 对应的文本, 没有该项时为空串 */
	public static String getValueFromJSONObject(JSONObject obj, String key) {
		return obj.isNull(key) ? "" : obj.optString(key, "");
	}
}
