/*
 * Stateless component that ComponentResolver creates whenever the registered class cannot be built
 * from the JSON.
 */
package com.tmall.mmaster.tower.component;

import android.support.annotation.Keep;

import com.alibaba.fastjson.JSONObject;
import com.tmall.mmaster.tower.Component;

public class EmptyComponent extends Component {

	@Keep
	public EmptyComponent(JSONObject json) {
		super(json);
	}

}
