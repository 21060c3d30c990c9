/*
 * Singleton holding push connection state listeners and registration event callbacks in concurrent
 * maps. Each entry is keyed by its class name, so registering a second instance of the same class
 * replaces the first.
 */
package com.alibaba.tcms.d;

import com.alibaba.tcms.utils.PushLog;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class CallbackRegistry {
	private static final String TAG = CallbackRegistry.class.getSimpleName();
	
	private static CallbackRegistry instance = new CallbackRegistry();
	
	private Map<String,StateListener> stateListeners = new ConcurrentHashMap<String,StateListener>();
	
	private Map<String,EventCallback> eventCallbacks = new ConcurrentHashMap<String,EventCallback>();

	public static CallbackRegistry getInstance() {
		return instance;
	}
	
	public void addStateListener(StateListener listener) {
		// Null listeners are ignored here; addEventCallback has no such check.
		if(listener != null) {
			stateListeners.put(listener.getClass().getName(), listener);
			logListeners();
		}
	}

	public Map<String,StateListener> getStateListeners() {
		// Returns the live map, so callers see later additions and can modify it.
		return stateListeners;
	}
	
	public void addEventCallback(EventCallback eventCallback) {
		eventCallbacks.put(eventCallback.getClass().getName(), eventCallback);
	}
	
	public Collection<EventCallback> getEventCallbacks() {
		// The returned view reflects later changes to the map.
		return eventCallbacks.values();
	}
	
	private void logListeners(){
		Set<Map.Entry<String, StateListener>> entrySet = stateListeners.entrySet();
		for(Map.Entry<String, StateListener> entry : entrySet) {
			PushLog.i(TAG, "key:" + entry.getKey() + "---value:" + entry.getValue());
		}
	}
	
	
}
