package com.alibaba.mobileim.gingko.plugin.action;

import java.util.HashMap;
import java.util.Map;

/**
 * js存储的集合，主要是为 {@link ActionBridge} 提供对象依赖
 */
public class ObjectStore {
	/**
	 * Keys are the host names that ActionBridge looks up. A put with an existing name replaces the
	 * earlier object.
	 */
	private Map<String, Object> objects = new HashMap<String, Object>();
	private static ObjectStore instance;

	/**
	 * Created lazily. Synchronized so concurrent first calls create only one instance.
	 */
	public static synchronized ObjectStore getInstance() {
		if (instance == null) {
			instance = new ObjectStore();
		}
		return instance;
	}

	/**
	 * 存储需要处理的对象
	 * <p>
	 * 也会存储一些上下文对象
	 * 
	 * @param name
	 *            存储对象的key
	 * @param object
	 *            需要存储的对象
	 */
	public void put(String name, Object object) {
		objects.put(name, object);
	}
	
	/**
	 * 获取本类存储的对象
	 * 
	 * @param object
	 *            需要存储的对象的key
	 * @return 存储的对象
	 */
	public Object get(String object) {
		return objects.get(object);
	}
}
