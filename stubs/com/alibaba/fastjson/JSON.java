// Stand-in for fastjson's JSON facade: parses text to JSONObject/JSONArray or beans and writes
// objects as JSON text, handing the work to Jackson (see JsonMapping).
package com.alibaba.fastjson;

import com.alibaba.fastjson.serializer.SerializeFilter;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.serializer.SimplePropertyPreFilter;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Set;

public abstract class JSON {

    public static Object parse(String text) {
        if (text == null || text.trim().length() == 0) {
            return null;
        }
        try {
            return JsonMapping.fromTree(JsonMapping.MAPPER.readTree(text));
        } catch (Exception e) {
            throw new JSONException("parse error: " + e.getMessage(), e);
        }
    }

    public static JSONObject parseObject(String text) {
        Object value = parse(text);
        if (value == null || value instanceof JSONObject) {
            return (JSONObject) value;
        }
        throw new JSONException("can not cast to JSONObject.");
    }

    public static <T> T parseObject(String text, Class<T> clazz) {
        return parseObject(text, (Type) clazz);
    }

    public static <T> T parseObject(String text, TypeReference<T> type) {
        return parseObject(text, type.getType());
    }

    public static <T> T parseObject(String text, Type type) {
        if (text == null || text.trim().length() == 0) {
            return null;
        }
        try {
            return JsonMapping.MAPPER.readValue(text, JsonMapping.MAPPER.getTypeFactory().constructType(type));
        } catch (Exception e) {
            throw new JSONException("parse error: " + e.getMessage(), e);
        }
    }

    public static JSONArray parseArray(String text) {
        Object value = parse(text);
        if (value == null || value instanceof JSONArray) {
            return (JSONArray) value;
        }
        throw new JSONException("can not cast to JSONArray.");
    }

    public static <T> List<T> parseArray(String text, Class<T> clazz) {
        if (text == null || text.trim().length() == 0) {
            return null;
        }
        try {
            return JsonMapping.MAPPER.readValue(text,
                    JsonMapping.MAPPER.getTypeFactory().constructCollectionType(List.class, clazz));
        } catch (Exception e) {
            throw new JSONException("parse error: " + e.getMessage(), e);
        }
    }

    public static String toJSONString(Object object) {
        return toJSONString(object, false);
    }

    public static String toJSONString(Object object, boolean prettyFormat) {
        try {
            if (prettyFormat) {
                // Jackson's pretty printer, not fastjson's tab indentation.
                return JsonMapping.MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(object);
            }
            return JsonMapping.MAPPER.writeValueAsString(object);
        } catch (Exception e) {
            throw new JSONException("toJSONString error: " + e.getMessage(), e);
        }
    }

    public static String toJSONString(Object object, SerializerFeature... features) {
        // Features are ignored; in fastjson, WriteMapNullValue, for one, writes null properties.
        return toJSONString(object);
    }

    public static String toJSONString(Object object, SerializeFilter filter, SerializerFeature... features) {
        // Other filter types are ignored here, unlike fastjson, which applies them.
        if (!(filter instanceof SimplePropertyPreFilter)) {
            return toJSONString(object);
        }
        try {
            JsonNode tree = JsonMapping.MAPPER.valueToTree(object);
            // Only excludes apply; fastjson also honours the filter's includes.
            exclude(tree, ((SimplePropertyPreFilter) filter).getExcludes());
            return JsonMapping.MAPPER.writeValueAsString(tree);
        } catch (Exception e) {
            throw new JSONException("toJSONString error: " + e.getMessage(), e);
        }
    }

    private static void exclude(JsonNode node, Set<String> names) {
        if (node instanceof ObjectNode) {
            ((ObjectNode) node).remove(names);
        }
        for (JsonNode child : node) {
            exclude(child, names);
        }
    }

    public String toJSONString() {
        return toJSONString(this);
    }

    @Override
    public String toString() {
        return toJSONString();
    }
}
