/*
 * Gets a uid's byte totals by reflection: a class name and a method name are decoded, the class is
 * instantiated with its no-argument constructor, and its public int-parameter method is called
 * with the uid and must return a Long.
 */
package com.ali.money.shield.mssdk.util.traffic;

import com.ali.money.shield.mssdk.util.Logger;

import java.lang.reflect.Method;

/**
 * 利用反射获取流量
 */
class ReflectTrafficCounter implements TrafficCounter {
	private String decodeClassName(String s) {
		return decodeString(s);
	}

	/**
	 * '/' becomes '.', giving a dotted class name; every other char c becomes (char)(0xbb - c).
	 */
	private String decodeString(String s) {
		StringBuilder sb = new StringBuilder();
		int len = s.length();
		char c;
		for (int i = 0; i < len; i++) {
			c = s.charAt(i);
			sb.append(c == '/' ? '.' : (char) (0xbb - c));
		}
		return sb.toString();
	}

	/**
	 * 反射调用指定类的方法获取流量
	 */
	private long invokeStatsMethod(String className, String methodName, int uid) {
		long result = 0;
		String clsName = decodeClassName(className);
		String mtdName = decodeClassName(methodName);
		try {
			try {
				Class<?> clz = Class.forName(clsName);
				Object obj = clz.newInstance();
				clz.getMethods();
				Method method = clz.getMethod(mtdName, new Class[] { int.class });
				method.setAccessible(true);
				// Any failure, including a null return unboxed here, yields 0; the outer Throwable
				// catch also absorbs errors as well as exceptions, so callers never see one.
				result = (Long) method.invoke(obj, uid);
			} catch (Exception e) {
				Logger.log("TrafficStatsDefault", e.getMessage() + "");
				result = 0;
			}
		} catch (Throwable e) {
		}
		return result;
	}

	@Override
	public long getReceiveBytes(int uid) {
		return invokeStatsMethod("ZMWILRW/MVG/gIZUURXhGZGH", "TVGfRWiCyBGVH",
				uid);
	}

	@Override
	public long getSendBytes(int uid) {
		return invokeStatsMethod("ZMWILRW/MVG/gIZUURXhGZGH", "TVGfRWgCyBGVH",
				uid);
	}
}
