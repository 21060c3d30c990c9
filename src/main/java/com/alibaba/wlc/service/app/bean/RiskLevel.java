/*
 * Ranks app risk as constants carrying the codes 1 to 4, with a static table that turns a code
 * back into its constant.
 */
package com.alibaba.wlc.service.app.bean;

import java.util.HashMap;
import java.util.Map;

public enum RiskLevel {
	High(1), // 出现恶意严重程度以使用户受到财产损失为判断基准，对高风险APP，应提示用户注意将其卸载掉。
	Low(2), // 中风险，存在高风险漏洞，仅存在风险，未发生实际损失。对此类风险APP最好提示用户卸载。
	Weak(3), // 低风险，存在中低风险漏洞，仅在极其特殊场景下存在风险。考虑提示用户，但非必要与紧急。
	Ctu(4); // 不确定(Cannot Decide)，需要进一步研究才能判断的风险情况。
	
	private int value;
	
	private static Map<Integer, RiskLevel> valueMap = new HashMap<Integer, RiskLevel>();
	
	// 直接把enum的值转换回enum，减少定义转换函数parseInt或者换seq的code
	static {
		// Filled once at class load; the four codes are distinct, so each maps to exactly one
		// constant.
		for (RiskLevel riskLevel : RiskLevel.values()) {
			valueMap.put(riskLevel.getValue(), riskLevel);
		}
	}

	RiskLevel(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;

	}

}
