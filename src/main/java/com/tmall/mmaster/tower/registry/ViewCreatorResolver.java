/*
 * Creates cell views by action name, calling each registered class's Context constructor by
 * reflection and falling back to EmptyViewHolder.
 */
package com.tmall.mmaster.tower.registry;

import android.content.Context;

import com.tmall.mmaster.tower.CellView;
import com.tmall.mmaster.tower.component.EmptyViewHolder;
import com.tmall.mmaster.util.LogUtils;

import java.lang.reflect.Constructor;

public class ViewCreatorResolver<T extends CellView> extends KeyedRegistry<Class<T>, T> {

	public CellView createView(String action, Context context) {
		CellView component;
		// A missing registration, a missing constructor or a constructor that throws is logged
		// with the action and replaced by a blank EmptyViewHolder.
		Class<CellView> componentClass = (Class<CellView>) itemsByName.get(action);
		try {
			Constructor<CellView> declaredConstructor = componentClass.getDeclaredConstructor(Context.class);
			declaredConstructor.setAccessible(true);
			component = declaredConstructor.newInstance(context);
		} catch (Exception e) {
			LogUtils.log("ViewCreatorResolver", "exception:" + action, e);
			component = new EmptyViewHolder(context);
		}
		return component;
	}
}
