/*
 * Lists app threat categories, each with a numeric code, plus a static table from code back to
 * constant.
 */
package com.alibaba.wlc.service.app.bean;

import java.util.HashMap;
import java.util.Map;

public enum ThreatType {
	Invalid(0), //无效值
	Steal_Account(1),
	SMS_Intercept(2),
	Fake_App(3),
	Deduct_Money(4),
	Privacy_spy(5),
	Remote_Ctl(6),
	Privacy_Spy(5),
	Remote_Ctrl(6),
	
	System_Destroy(7),
	
	Fraud_Trick(8),
	Rogue_Action(9),
	
	Others(10);
	
	private int value;
	
	private static Map<Integer, ThreatType> valueMap = new HashMap<Integer, ThreatType>();
	
	// 直接把enum的值转换回enum，减少定义转换函数parseInt或者换seq的code
	static {
		// Entries go in declaration order, so where two constants share a code (5 and 6) the later
		// one, Privacy_Spy or Remote_Ctrl, is what the map keeps.
		for (ThreatType threatType : ThreatType.values()) {
			valueMap.put(threatType.value, threatType);
		}
	}

	ThreatType(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}
}
