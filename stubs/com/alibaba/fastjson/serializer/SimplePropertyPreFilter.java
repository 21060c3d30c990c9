// Stand-in for fastjson's SimplePropertyPreFilter: the property names in getExcludes() are left
// out of every object written by JSON.toJSONString(Object, SerializeFilter, ...).
package com.alibaba.fastjson.serializer;

import java.util.HashSet;
import java.util.Set;

/**
 * Holds excludes only; fastjson's filter also has included names and a PropertyPreFilter apply
 * method.
 */
public class SimplePropertyPreFilter implements SerializeFilter {

    private final Set<String> excludes = new HashSet<String>();

    public Set<String> getExcludes() {
        return excludes;
    }
}
