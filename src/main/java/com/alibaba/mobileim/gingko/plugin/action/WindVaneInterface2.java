package com.alibaba.mobileim.gingko.plugin.action;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 方法由本注解标注，那么就可以通过 {@link ActionBridge#callAction(String, Object)} 调用到该方法，如果没有注解就不会被调用
 * <p>
 * 并且该方法的参数只能是一个Map，或者第一个参数是Context、第二个参数是Map
 * 
 * @see ActionBridge
 * @see ActionBridge#callAction(String, Object)
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface WindVaneInterface2 {
}
