/*
 * Wraps an object reached only by reflection and exposes its lookups as typed methods: key and
 * key-value tests, size, key by index, values for a key, merging and text. Each instance method
 * first checks for a null target and catches any exception from the reflective call, returning
 * false, 0 or null instead. Callers therefore cannot tell a missing target from a failed call. The
 * static updateConsumerCondition works on a class loaded by name and needs no wrapped target.
 */
package com.uc.webview.export.internal.cd;

import com.uc.webview.export.internal.utility.ReflectionUtil;

import java.util.ArrayList;

public final class CDConsumer {
    private Object target;

    private CDConsumer(Object target) {
        this.target = target;
    }

    /**
     * A null target is wrapped too, and the resulting consumer answers every query with its
     * default.
     */
    public static CDConsumer wrap(Object target) {
        return new CDConsumer(target);
    }

    public Object getTarget() {
        return target;
    }

    public boolean contains(String key) {
        boolean res = false;
        if (target == null) {
            return res;
        }
        try {
            Class[] argsCls = {String.class};
            Object[] args = {key};
            // If the reflective call returns null, unboxing throws inside the try and res stays
            // false.
            res = (Boolean) ReflectionUtil.invoke(target, "contain", argsCls, args);

        } catch (Exception ignore) {
        }
        return res;
    }

    public boolean containsKeyValue(String key, String value) {
        boolean res = false;
        if (target == null) {
            return res;
        }
        try {
            Class[] argsCls = {String.class, String.class};
            Object[] args = {key, value};
            // This uses the same method name as contains, but the two-String signature selects the
            // key-and-value overload.
            res = (Boolean) ReflectionUtil.invoke(target, "contain", argsCls, args);
        } catch (Exception ignore) {
        }
        return res;
    }

    public void merge(CDConsumer cdConsumer) {
        try {
            if (target == null) return;
            // The parameter type is loaded by name on every call; a null cdConsumer throws at
            // getTarget inside the try, so the merge is skipped silently.
            Class argClass = Class.forName("com.uc.webview.export.a.a");
            Class[] argsCls = {argClass};

            Object[] args = {cdConsumer.getTarget()};
            ReflectionUtil.invoke(target, "merge", argsCls, args);
        } catch (Exception ignore) {
        }
    }

    public int size() {
        int res = 0;
        if (target == null) {
            return res;
        }
        try {
            Class[] argsCls = {};
            Object[] args = {};
            // As in contains, a null result fails at unboxing and the method returns 0.
            res = (Integer) ReflectionUtil.invoke(target, "size", argsCls, args);
        } catch (Exception ignore) {
        }
        return res;
    }

    public String getKey(int index) {
        String res = null;
        if (target == null) {
            return res;
        }
        try {
            Class[] argsCls = {int.class};
            Object[] args = {index};
            res = (String) ReflectionUtil.invoke(target, "getKey", argsCls, args);
        } catch (Exception ignore) {

        }
        return res;
    }

    public ArrayList<String> getValue(String key) {
        ArrayList<String> res = null;
        if (target == null) {
            return res;
        }
        try {
            Class[] argsCls = {String.class};
            Object[] args = {key};
            // Because of erasure the cast checks only ArrayList, not the element type.
            res = (ArrayList<String>) ReflectionUtil.invoke(target, "getValue", argsCls, args);
        } catch (Exception ex) {
        }
        return res;

    }

    @Override
    public String toString() {
        String res = null;
        if (target == null) {
            return res;
        }
        try {
            Class[] argsCls = {};
            Object[] args = {};
            res = (String) ReflectionUtil.invoke(target, "toString", argsCls, args);
        } catch (Exception ignore) {
        }
        return res;
    }

    /**
     * Failures in loading the class or invoking the static method are swallowed, so callers get no
     * sign that the condition was not updated.
     */
    public static void updateConsumerCondition(String key, String value) {
        try {
            Class cls = Class.forName("com.uc.webview.export.a.a");
            Class[] argsCls = {String.class, String.class};
            Object[] args = {key, value};
            ReflectionUtil.invokeStatic(cls, "updateConsumerCondition", argsCls, args);
        } catch (Exception ignore) {
        }
    }
}
