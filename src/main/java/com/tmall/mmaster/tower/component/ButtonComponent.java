/*
 * Button cell component with no state of its own, built by reflection through its JSONObject
 * constructor.
 */
package com.tmall.mmaster.tower.component;

import android.support.annotation.Keep;

import com.alibaba.fastjson.JSONObject;
import com.tmall.mmaster.tower.Component;

public class ButtonComponent extends Component {

	@Keep
	public ButtonComponent(JSONObject json) {
		super(json);
	}

}
