// Stand-in for the web-core SDK's reflection helper: calls a declared (also non-public) method.
package com.uc.webview.export.internal.utility;

import java.lang.reflect.Method;

public class ReflectionUtil {

    public static Object invoke(Object target, String name, Class[] argTypes, Object[] args) throws Exception {
        return method(target.getClass(), name, argTypes).invoke(target, args);
    }

    public static Object invokeStatic(Class type, String name, Class[] argTypes, Object[] args) throws Exception {
        return method(type, name, argTypes).invoke(null, args);
    }

    private static Method method(Class type, String name, Class[] argTypes) throws NoSuchMethodException {
        for (Class c = type; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(name, argTypes);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException e) {
                // try the superclass
            }
        }
        throw new NoSuchMethodException(type.getName() + "." + name);
    }
}
