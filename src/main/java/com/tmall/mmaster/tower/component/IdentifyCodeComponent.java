/*
 * Holds the identify code typed into IdentifyCodeCellView and writes it under "identifyCode" when
 * data is collected; the value is null until the first edit.
 */
package com.tmall.mmaster.tower.component;

import android.support.annotation.Keep;

import com.alibaba.fastjson.JSONObject;
import com.tmall.mmaster.tower.Component;

public class IdentifyCodeComponent extends Component {
	private String identifyCode;

	@Keep
	public IdentifyCodeComponent(JSONObject json) {
		super(json);
	}

	@Override public void collectData(JSONObject data) {
		data.put("identifyCode", identifyCode);
	}

	public void setIdentifyCode(String identifyCode) {
		this.identifyCode = identifyCode;
	}

}
