// Stand-in for fastjson's JSONObject: an ordered Map<String, Object> with fastjson's typed getters
// (numbers as text, missing ints as 0, nested maps and lists as JSONObject and JSONArray).
package com.alibaba.fastjson;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JSONObject extends JSON implements Map<String, Object>, java.io.Serializable {

    private final Map<String, Object> map;

    public JSONObject() {
        // Keeps insertion order, unlike fastjson's default JSONObject, which is backed by an
        // unordered HashMap.
        this.map = new LinkedHashMap<String, Object>();
    }

    /** Wraps the map itself, so changes show in both, as fastjson does. */
    JSONObject(Map<String, Object> map) {
        this.map = map;
    }

    public JSONObject getJSONObject(String key) {
        return toJSONObject(map.get(key));
    }

    public JSONArray getJSONArray(String key) {
        return toJSONArray(map.get(key));
    }

    public <T> T getObject(String key, Class<T> clazz) {
        return toJavaObject(map.get(key), clazz);
    }

    public String getString(String key) {
        Object value = map.get(key);
        return value == null ? null : value.toString();
    }

    public Integer getInteger(String key) {
        return toInteger(map.get(key));
    }

    public int getIntValue(String key) {
        Integer value = toInteger(map.get(key));
        return value == null ? 0 : value;
    }

    public Long getLong(String key) {
        return toLong(map.get(key));
    }

    public long getLongValue(String key) {
        Long value = toLong(map.get(key));
        return value == null ? 0L : value;
    }

    public Float getFloat(String key) {
        Object value = map.get(key);
        if (value == null || value instanceof Float) {
            return (Float) value;
        }
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        BigDecimal number = toNumber(value, "float");
        return number == null ? null : number.floatValue();
    }

    public Boolean getBoolean(String key) {
        return toBoolean(map.get(key));
    }

    public boolean getBooleanValue(String key) {
        Boolean value = toBoolean(map.get(key));
        return value != null && value;
    }

    // ---- Map, on the wrapped map ----

    public int size() {
        return map.size();
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    public boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    public boolean containsValue(Object value) {
        return map.containsValue(value);
    }

    public Object get(Object key) {
        // A number key that is missing gives null here, while fastjson then tries the key's text.
        return map.get(key);
    }

    public Object put(String key, Object value) {
        return map.put(key, value);
    }

    public Object remove(Object key) {
        return map.remove(key);
    }

    public void putAll(Map<? extends String, ?> m) {
        map.putAll(m);
    }

    public void clear() {
        map.clear();
    }

    public Set<String> keySet() {
        return map.keySet();
    }

    public Collection<Object> values() {
        return map.values();
    }

    public Set<Map.Entry<String, Object>> entrySet() {
        return map.entrySet();
    }

    @Override
    public boolean equals(Object o) {
        return map.equals(o);
    }

    @Override
    public int hashCode() {
        return map.hashCode();
    }

    // ---- conversions shared with JSONArray (fastjson's casting rules) ----

    @SuppressWarnings("unchecked")
    static JSONObject toJSONObject(Object value) {
        if (value == null || value instanceof JSONObject) {
            return (JSONObject) value;
        }
        if (value instanceof Map) {
            return new JSONObject((Map<String, Object>) value);
        }
        if (value instanceof String) {
            return JSON.parseObject((String) value);
        }
        return JSON.parseObject(JSON.toJSONString(value));
    }

    @SuppressWarnings("unchecked")
    static JSONArray toJSONArray(Object value) {
        if (value == null || value instanceof JSONArray) {
            return (JSONArray) value;
        }
        if (value instanceof List) {
            return new JSONArray((List<Object>) value);
        }
        if (value instanceof String) {
            return JSON.parseArray((String) value);
        }
        return JSON.parseArray(JSON.toJSONString(value));
    }

    @SuppressWarnings("unchecked")
    static <T> T toJavaObject(Object value, Class<T> clazz) {
        if (value == null || clazz.isInstance(value)) {
            return (T) value;
        }
        if (clazz == String.class) {
            return (T) value.toString();
        }
        try {
            return JsonMapping.MAPPER.convertValue(value, clazz);
        } catch (IllegalArgumentException e) {
            throw new JSONException("can not cast to " + clazz.getName(), e);
        }
    }

    static Integer toInteger(Object value) {
        if (value == null || value instanceof Integer) {
            return (Integer) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        BigDecimal number = toNumber(value, "int");
        return number == null ? null : number.intValue();
    }

    static Long toLong(Object value) {
        if (value == null || value instanceof Long) {
            return (Long) value;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        BigDecimal number = toNumber(value, "long");
        return number == null ? null : number.longValue();
    }

    static Boolean toBoolean(Object value) {
        if (value == null || value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() == 1;
        }
        if (value instanceof String) {
            String text = (String) value;
            if (text.length() == 0 || "null".equalsIgnoreCase(text)) {
                return null;
            }
            if ("true".equalsIgnoreCase(text) || "1".equals(text) || "Y".equalsIgnoreCase(text)
                    || "T".equals(text)) {
                return Boolean.TRUE;
            }
            if ("false".equalsIgnoreCase(text) || "0".equals(text) || "N".equalsIgnoreCase(text)
                    || "F".equals(text)) {
                return Boolean.FALSE;
            }
        }
        throw new JSONException("can not cast to boolean, value : " + value);
    }

    /** Text as a number: empty or "null" is null, anything else not a number is an error. */
    private static BigDecimal toNumber(Object value, String type) {
        if (value instanceof String) {
            String text = ((String) value).trim();
            if (text.length() == 0 || "null".equalsIgnoreCase(text)) {
                return null;
            }
            try {
                return new BigDecimal(text.replace(",", ""));
            } catch (NumberFormatException e) {
                throw new JSONException("can not cast to " + type + ", value : " + value, e);
            }
        }
        throw new JSONException("can not cast to " + type + ", value : " + value);
    }
}
