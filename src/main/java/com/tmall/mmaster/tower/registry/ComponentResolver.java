/*
 * Creates components by action name, calling the registered class's JSONObject constructor by
 * reflection.
 */
package com.tmall.mmaster.tower.registry;

import com.alibaba.fastjson.JSONObject;
import com.tmall.mmaster.tower.Component;
import com.tmall.mmaster.tower.component.EmptyComponent;

import java.lang.reflect.Constructor;

public class ComponentResolver<T extends Component> extends KeyedRegistry<Class<T>, T> {

	public T createComponent(String action, JSONObject json) {
		Component component;
		// An unregistered action gives a null class, which throws into the catch; so do a class
		// without this constructor and a constructor that throws. All three cases yield an
		// EmptyComponent.
		Class<Component> componentClass = (Class<Component>) itemsByName.get(action);
		try {
			Constructor<Component> declaredConstructor = componentClass.getDeclaredConstructor(JSONObject.class);
			declaredConstructor.setAccessible(true);
			component = declaredConstructor.newInstance(json);
		} catch (Exception e) {
			component = new EmptyComponent(json);
		}
		return (T) component;
	}
}
