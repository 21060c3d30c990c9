/*
 * Reflection helpers that read a field or call a method by name, first making the member
 * accessible so that private members work too. getField, invokeMethod and invokeStaticMethod log
 * and swallow every exception and return null, so a null result means either a null value or a
 * failure. invokeStaticMethodThrowException, which invokeStaticMethod wraps, lets the exception
 * reach the caller.
 */
package mtopsdk.common.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 对一些关于用Java反射获取或修改属性，调用方法等操作的工具类
 */
public class ReflectUtils {

    /**
     * 获取对象(obj)的(fieldName)属性
     * @param obj 属性所在的对象
     * @param fieldName 属性的名字
     */
    public static Object getField(Object obj, String fieldName) {

        Object ret = null;

        if(obj != null && fieldName != null){
            try {
                // getDeclaredField searches only the runtime class itself, so a field inherited
                // from a superclass is not found and null is returned.
                Field field = obj.getClass().getDeclaredField(fieldName);
                field.setAccessible(true);
                ret = field.get(obj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * 调用对象obj的方法名字是methodName的方法
     * @param obj 方法所在的对象
     * @param methodName 方法名字
     * @param paramTypes 方法的参数类型
     * @param params 参数
     */
    public static Object invokeMethod(Object obj, String methodName, Class<?>[] paramTypes,  Object... params){
        Object ret = null;

        if(obj != null && methodName != null){
            Class<?> objClass = obj.getClass();

            if(objClass != null){
                try {
                    // As with the field lookup, only methods declared on the runtime class are
                    // found; a null paramTypes matches a no-argument method.
                    Method method = objClass.getDeclaredMethod(methodName, paramTypes);

                    if(method != null){
                        method.setAccessible(true);
                        ret = method.invoke(obj, params);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return ret;
    }

    /**
     * 调用静态类方法
     * 
     * @param className 类全名
     * @param methodName 静态方法名
     * @param paramTypes 参数类型
     * @param params 参数
     */
    public static Object invokeStaticMethod(String className, String methodName, Class<?>[] paramTypes,  Object... params) {
        Object ret = null;

        if(className != null && methodName != null){
            try {
                ret = invokeStaticMethodThrowException(className, methodName, paramTypes, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return ret;
    }
    
    /**
     * 调用静态类方法，抛出异常
     * 
     * @param className 类全名
     * @param methodName 静态方法名
     * @param paramTypes 参数类型
     * @param params 参数
     */
    public static Object invokeStaticMethodThrowException(String className, String methodName, Class<?>[] paramTypes,  Object... params) throws Exception{
        Object ret = null;

        if(className != null && methodName != null){
            Class<?> objClass = (Class<?>) Class.forName(className);

            // A null paramTypes selects the no-argument overload; an unknown class or method
            // throws to the caller.
            Method method = paramTypes != null ? objClass.getDeclaredMethod(methodName, paramTypes) : objClass.getDeclaredMethod(methodName);

            if(method != null){
                method.setAccessible(true);
                // The Class object is passed as the receiver, which Method.invoke ignores for
                // static methods; params is an empty array, not null, when no varargs are given.
                ret = params != null ? method.invoke(objClass, params) : method.invoke(objClass);
            }
        }

        return ret;
    }
}
