// Stand-in for fastjson's SerializeFilter: the common type of the filters passed to
// JSON.toJSONString(Object, SerializeFilter, ...).
package com.alibaba.fastjson.serializer;

public interface SerializeFilter {
}
