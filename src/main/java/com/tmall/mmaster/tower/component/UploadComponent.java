/*
 * Holds the upload cell's picture URLs and its validation settings. The constructor reads the
 * "validates" array into a max count and a required flag with its message. setPictureUrls records
 * the list that collectData later adds under "pictureUrls".
 */
package com.tmall.mmaster.tower.component;

import android.support.annotation.Keep;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tmall.mmaster.tower.Component;

import java.util.List;

public class UploadComponent extends Component {
	private List<String> pictureUrls;

	private int maxCount;
	private boolean required;
	private String requiredMessage;

	@Keep
	public UploadComponent(JSONObject json) {
		super(json);
		parseValidates(getFields().getJSONArray("validates"));
	}

	public void setPictureUrls(List<String> pictureUrls) {
		this.pictureUrls = pictureUrls;
	}

	@Override public void collectData(JSONObject data) {
		if (pictureUrls != null) {
			data.put("pictureUrls", pictureUrls);
		}
	}

	private void parseValidates(JSONArray array) {
		if (array == null || array.size() == 0) {
			return;
		}
		for (int i = 0; i < array.size(); i++) {
			JSONObject item = array.getJSONObject(i);
			// Each item sets one rule; an item with both "max" and "required" sets only max, and a
			// later item with the same key overrides an earlier one.
			if (item.containsKey("max")) {
				maxCount = item.getIntValue("max");
			} else if (item.containsKey("required")) {
				required = item.getBooleanValue("required");
				requiredMessage = item.getString("message");
			}
		}
	}
}
