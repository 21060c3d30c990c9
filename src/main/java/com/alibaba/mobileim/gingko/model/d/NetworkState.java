/*
 * Holds the current network communication type, which starts as commu_null, and notifies
 * registered listeners each time it is set. isCommuNull and isWifi compare the stored type.
 */
package com.alibaba.mobileim.gingko.model.d;

import com.alibaba.mobileim.channel.constant.WXType.WXCommuType;

import java.util.HashSet;
import java.util.Set;

public class NetworkState {
	private WXCommuType commuType = WXCommuType.commu_null;
	private int version;
	private Set<Listener> listeners = new HashSet<Listener>();

	/**
	 * Notifies listeners even when the new type equals the old one. Because the listeners are kept
	 * in a HashSet, their order is unspecified and each listener is registered only once.
	 */
	public void setCommuType(WXCommuType commuType) {
		this.commuType = commuType;
		for (Listener listener : listeners) {
			listener.onCommuTypeChanged();
		}
	}

	public boolean isCommuNull() {
		return WXCommuType.commu_null.equals(this.commuType);
	}

	public boolean isWifi() {
		return WXCommuType.commu_wifi.equals(this.commuType);
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public void addListener(Listener listener) {
		listeners.add(listener);
	}

	public void removeListener(Listener listener) {
		listeners.remove(listener);
	}

	public interface Listener {
		/**
		 * 网络改变
		 */
		public void onCommuTypeChanged();
	}
}
