/*
 * Two-way map between action names and registered items; register writes both directions, and
 * contains looks up by name.
 */
package com.tmall.mmaster.tower.registry;

import android.support.v4.util.ArrayMap;

import java.util.HashMap;
import java.util.Map;

public abstract class KeyedRegistry<F, C> {
	protected Map<String, F> itemsByName = new HashMap<>();
	protected Map<F, String> namesByItem = new ArrayMap<>();

	/**
	 * 添加注册
	 */
	public void register(String action, F factory) {
		// Registering the same item under a second name keeps both names in itemsByName, while
		// namesByItem keeps only the latest name.
		namesByItem.put(factory, action);
		itemsByName.put(action, factory);
	}

	/**
	 * 是否注册过
	 */
	public boolean contains(String action) {
		return itemsByName.containsKey(action);
	}
}
