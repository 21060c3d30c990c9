/*
 * Serializes an Integer-to-Integer map as a JSON object with stringified keys and parses it back;
 * HeartbeatManager uses it to persist heartbeat intervals.
 */
package com.alibaba.tcms.c;

import com.alibaba.tcms.utils.PushLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class IntMapJsonParser {
	public static final IntMapJsonParser instance = new IntMapJsonParser();
	
	public static final String TAG = IntMapJsonParser.class.getSimpleName();
	
	public static IntMapJsonParser getInstance() {
		return instance;
	}
	
	public Map<Integer,Integer> parse(String json) {
		Map<Integer,Integer> map = new HashMap<Integer,Integer>();
		try {
			// Any failure, including a non-numeric key or value, stops the loop and returns the
			// entries read so far. For example, {"1":120,"x":5} gives {1=120} or an empty map
			// depending on the order of names().
			JSONObject obj = new JSONObject(json);
			JSONArray names = obj.names();
			for(int i=0;i<names.length();i++) {
				String key = names.getString(i);
				int value = obj.getInt(key);
				map.put(Integer.parseInt(key), value);
			}
		} catch(Exception e) {
			PushLog.e(TAG, e);
		}
		return map;
	}
	
	/**
	 * Never returns null: a null map gives "{}".
	 */
	public String toJson(Map<Integer,Integer> integerValueMap) {
		JSONObject obj = new JSONObject();
		if(integerValueMap == null) {
			return obj.toString();
		}
		try {
			for(Map.Entry<Integer,Integer> entry : integerValueMap.entrySet()) {
				// Keys become strings, for example 7 becomes "7", because JSON names must be
				// strings; parse reverses this with Integer.parseInt.
				obj.put(entry.getKey() + "", entry.getValue());
			}
		} catch (Exception e) {
			PushLog.e(TAG, e);
		} 
		return obj.toString();
	}
	
}
