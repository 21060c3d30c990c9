/*
 * Base class for parsing a response envelope with a required integer "code" and optional "data"
 * and "msg" fields. Subclasses turn the raw data value into T through parseData.
 */
package com.alibaba.tcms.c;

import com.alibaba.tcms.TCMResult;
import com.alibaba.tcms.utils.PushLog;

import org.json.JSONObject;

public abstract class ResultParser<T> {
	
	private static final String TAG = ResultParser.class.getSimpleName();
	
	public TCMResult<T> parse(String json) {
		 // Stays null if the text is not JSON. If "code" is missing or a later step throws, the
		 // partly filled result is returned instead.
		 TCMResult<T> result = null;
		try {
			 JSONObject obj = new JSONObject(json);
			 result = new TCMResult<T>();
			 int code = obj.getInt("code");
			 result.setCode(code);
			 if(obj.has("data")) {
				 Object data = obj.get("data");
				 result.setData(parseData(data));
			 }
			 if(obj.has("msg")) {
			 	 String msg = obj.getString("msg");
				 result.setMsg(msg);
			 }
		} catch (Exception e) {
			PushLog.e(TAG, e);
		}
		return result;
	}

	protected abstract T parseData(Object obj);
	
}
