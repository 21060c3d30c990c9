// Stand-in for the IM SDK's reflection helper (kept under the names its caller uses): a(class
// name) finds a class, b.a(name, parameter types) a declared method, c.a() the Method and
// c.a(target, args) invokes it.
package com.alibaba.mobileim.gingko.plugin.action;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Hack {

    public static class HackDeclaration {
        public static class HackAssertionException extends Exception {
            public HackAssertionException(Throwable cause) {
                super(cause);
            }
        }
    }

    public static b a(String className) throws HackDeclaration.HackAssertionException {
        try {
            return new b(Class.forName(className));
        } catch (ClassNotFoundException e) {
            throw new HackDeclaration.HackAssertionException(e);
        }
    }

    public static class b {
        private final Class<?> clazz;

        b(Class<?> clazz) {
            this.clazz = clazz;
        }

        public c a(String name, Class<?>... parameterTypes) throws HackDeclaration.HackAssertionException {
            try {
                Method method = clazz.getDeclaredMethod(name, parameterTypes);
                method.setAccessible(true);
                return new c(method);
            } catch (NoSuchMethodException e) {
                throw new HackDeclaration.HackAssertionException(e);
            }
        }
    }

    public static class c {
        private final Method method;

        c(Method method) {
            this.method = method;
        }

        public Method a() {
            return method;
        }

        /** The method's return value; an exception it throws is thrown on unchecked. */
        public Object a(Object target, Object... args) {
            try {
                return method.invoke(target, args);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                throw new IllegalStateException(cause);
            }
        }
    }
}
