/*
 * Converts between a map of client registration records and a JSON object whose values are
 * themselves JSON strings. parse walks each top-level key, decodes its string value with
 * parseRegInfo, and keeps only the entries that decode. toJson writes each record's toString as
 * the value, so a round trip works only if that text carries the field names parseRegInfo reads.
 */
package com.alibaba.tcms.c;

import android.text.TextUtils;

import com.alibaba.tcms.client.ClientRegInfo;
import com.alibaba.tcms.utils.PushLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClientRegJsonParser {
	
	private static final ClientRegJsonParser instance = new ClientRegJsonParser();
	
	private static final String TAG = ClientRegJsonParser.class.getSimpleName();

	public static ClientRegJsonParser getInstance() {
		return instance;
	}
	
	public Map<String,ClientRegInfo> parse(String json) {
		Map<String,ClientRegInfo> map = new HashMap<String,ClientRegInfo>();
		try {
			// Malformed top-level JSON is caught below and gives an empty map, not null.
			JSONObject obj = new JSONObject(json);
			if(obj != null) {
				// names() returns null for an empty object, so length() throws and the exception
				// is caught; "{}" therefore also yields an empty map.
				JSONArray names = obj.names();
				for(int i=0;i<names.length();i++) {
					String key = names.getString(i);
					String value = obj.getString(key);
					// Blank values and values that fail to decode are skipped one by one, so a
					// single bad entry does not discard the rest.
					if(TextUtils.isEmpty(value)) {
						continue;
					}
					ClientRegInfo regInfo = parseRegInfo(value);
					if(regInfo == null) {
						continue;
					}
					map.put(key, regInfo);
				}
			}
		} catch(Exception e) {
			PushLog.e(TAG, e);
		}
		return map;
	}
	
	private ClientRegInfo parseRegInfo(String regValue) {
		ClientRegInfo regInfo = null;
		try {
			JSONObject valueObj = new JSONObject(regValue);
			regInfo = new ClientRegInfo();
			// disable, clientPriority and regTime are required, and a missing one throws and turns
			// the whole record into null. servicePriority and appKey are optional and keep
			// ClientRegInfo's defaults when absent.
			boolean disable = valueObj.getBoolean("disable");
			int clientPriority = valueObj.getInt("clientPriority");
			regInfo.clientPriority = clientPriority;
			regInfo.disable = disable;
			if(valueObj.has("servicePriority")) {
				int servicePriority = valueObj.getInt("servicePriority");
				regInfo.servicePriority = servicePriority;
			}
			if(valueObj.has("appKey")) {
				String appKey = valueObj.getString("appKey");
				regInfo.appKey = appKey;
			}
			long regTime = valueObj.getLong("regTime");
			regInfo.regTime = regTime;
		} catch (Exception e) {
			regInfo = null;
			PushLog.e(TAG, e);
		}
		return regInfo;
	}
	
	public String toJson(Map<String,ClientRegInfo> regInfoMap) {
		// A null map gives null, while an empty map gives "{}".
		if(regInfoMap == null) {
			return null;
		}
		JSONObject body = new JSONObject();
		try {
			for(Map.Entry<String,ClientRegInfo> entry : regInfoMap.entrySet()) {
				// If a value is null this line throws, and the catch returns the JSON built up to
				// that point.
				body.put(entry.getKey(), entry.getValue().toString());
			}
		} catch (Exception e) {
			PushLog.e(TAG, e);
		} 
		return body.toString();
	}
	
}
