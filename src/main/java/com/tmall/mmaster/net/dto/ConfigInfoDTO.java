/*
 * A serializable holder for configuration sent to the client: a car-card flag and a list of login
 * entries.
 */
package com.tmall.mmaster.net.dto;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class ConfigInfoDTO implements Serializable{
	
	private boolean carCardOpen;
	/**
	 * Each login entry is a plain string map, so its keys are whatever the sender supplies. The
	 * list is null until set.
	 */
	private List<Map<String, String>> logins;

	public boolean isCarCardOpen() {
		return carCardOpen;
	}

	public void setCarCardOpen(boolean carCardOpen) {
		this.carCardOpen = carCardOpen;
	}

	public List<Map<String, String>> getLogins() {
		return logins;
	}

	public void setLogins(List<Map<String, String>> logins) {
		this.logins = logins;
	}

}
