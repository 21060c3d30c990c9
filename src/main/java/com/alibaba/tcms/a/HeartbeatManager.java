/*
 * Supplies a heartbeat interval for each network connection type from a lazily created singleton.
 * On the first getInstance call, the context is stored before initHeartMap runs, because that
 * method reads persisted settings through it. The map starts with built-in defaults and is then
 * replaced by the persisted JSON under "push_heart_freq_key" if one exists; otherwise the defaults
 * are serialized and saved. getHeartFreq looks up the active type's code in whichever map is kept.
 */
package com.alibaba.tcms.a;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.tcms.PersistManager;
import com.alibaba.tcms.c.IntMapJsonParser;
import com.alibaba.tcms.network.CommuType;
import com.alibaba.tcms.utils.PushLog;

import java.util.HashMap;
import java.util.Map;

public class HeartbeatManager {
	private static final String TAG = HeartbeatManager.class.getSimpleName();
	
	public static HeartbeatManager instance = null;
	
	private Map<Integer, Integer> heartFreqMap = null;
	
	private Context context;
	
	private HeartbeatManager() {
		
	}
	
	public static synchronized HeartbeatManager getInstance(Context context) {
		if(instance == null) {
			instance = new HeartbeatManager();
			instance.context = context;
			initHeartMap();
		}
		return instance;
	}

	private static void initHeartMap() {
		PushLog.i(TAG, "beagin init heartMap------");
		//init heartFreqMap
		instance.heartFreqMap = new HashMap<Integer, Integer>();
		// The defaults are 300 for Wi-Fi and 120 for every other listed type; the unit is not
		// stated here.
		instance.heartFreqMap.put(CommuType.COMMU_3GWAP.getTypeCode(), 120);
		instance.heartFreqMap.put(CommuType.COMMU_CMWAP.getTypeCode(), 120);
		instance.heartFreqMap.put(CommuType.COMMU_CTWAP.getTypeCode(), 120);
		instance.heartFreqMap.put(CommuType.COMMU_NET.getTypeCode(), 120);
		instance.heartFreqMap.put(CommuType.COMMU_UNIWAP.getTypeCode(), 120);
		instance.heartFreqMap.put(CommuType.COMMU_WIFI.getTypeCode(), 300);
		instance.heartFreqMap.put(CommuType.COMMU_3GNET.getTypeCode(), 120);
		instance.heartFreqMap.put(CommuType.COMMU_CMNET.getTypeCode(), 120);
		instance.heartFreqMap.put(CommuType.COMMU_UNINET.getTypeCode(), 120);
		
		String heatJson = PersistManager.getInstance().getString(instance.context, "push_heart_freq_key", "");
		PushLog.i(TAG, "heatJson is:" + heatJson);
		// An empty value or "{}" means nothing was saved, so the defaults are written out and
		// kept.
		if(TextUtils.isEmpty(heatJson) || heatJson.equals("{}")) {
			heatJson = IntMapJsonParser.getInstance().toJson(instance.heartFreqMap);
			PersistManager.getInstance().putString(instance.context, "push_heart_freq_key", heatJson);
		} else {
			instance.heartFreqMap = IntMapJsonParser.getInstance().parse(heatJson);
			// If the stored JSON yields no entries, the key is blanked so the next initialization
			// rewrites the defaults; this instance keeps the empty map, so its lookups return
			// null.
			if(instance.heartFreqMap.isEmpty()) {
				PersistManager.getInstance().putString(instance.context, "push_heart_freq_key", "");
			}
		}
		
	}

	/**
	 * Returns null for any type code missing from the map, so callers must handle a null Integer.
	 */
	public Integer getHeartFreq(CommuType type) {
		int typeCode = type.getTypeCode();
		return heartFreqMap.get(typeCode);
	}
	
}
