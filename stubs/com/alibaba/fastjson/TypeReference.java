// Stand-in for fastjson's TypeReference: an anonymous subclass captures a generic type, e.g.
// new TypeReference<Map<String, String>>(){}, for JSON.parseObject(String, TypeReference).
package com.alibaba.fastjson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TypeReference<T> {

    private final Type type;

    protected TypeReference() {
        Type superClass = getClass().getGenericSuperclass();
        this.type = ((ParameterizedType) superClass).getActualTypeArguments()[0];
    }

    public Type getType() {
        return type;
    }
}
