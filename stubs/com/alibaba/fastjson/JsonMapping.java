// Part of the fastjson stand-in: the Jackson set-up that does its parsing and bean mapping, with
// fastjson's property names and defaults (nulls left out, unknown keys ignored, loose input).
package com.alibaba.fastjson;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.json.JsonReadFeature;
import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.cfg.JsonNodeFeature;
import com.fasterxml.jackson.databind.cfg.MapperConfig;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.deser.std.StringDeserializer;
import com.fasterxml.jackson.databind.introspect.AccessorNamingStrategy;
import com.fasterxml.jackson.databind.introspect.AnnotatedClass;
import com.fasterxml.jackson.databind.introspect.AnnotatedField;
import com.fasterxml.jackson.databind.introspect.AnnotatedMethod;
import com.fasterxml.jackson.databind.introspect.DefaultAccessorNamingStrategy;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

final class JsonMapping {

    static final ObjectMapper MAPPER = create();

    private JsonMapping() {
    }

    private static ObjectMapper create() {
        SimpleModule module = new SimpleModule("fastjson-stand-in");
        // Untyped values (Object, Map<String, Object> values, list items) become JSONObject and
        // JSONArray, as fastjson gives them.
        module.addDeserializer(Object.class, new TreeDeserializer<Object>(Object.class));
        module.addDeserializer(JSONObject.class, new TreeDeserializer<JSONObject>(JSONObject.class));
        module.addDeserializer(JSONArray.class, new TreeDeserializer<JSONArray>(JSONArray.class));
        // A String property given an object or array gets that value's JSON text.
        module.addDeserializer(String.class, new TextDeserializer());
        // Keys match properties ignoring case only; fastjson's smart match also ignores
        // underscores and dashes, so user_name fills userName there but not here.
        return JsonMapper.builder()
                .enable(JsonReadFeature.ALLOW_SINGLE_QUOTES, JsonReadFeature.ALLOW_UNQUOTED_FIELD_NAMES,
                        JsonReadFeature.ALLOW_TRAILING_COMMA)
                .accessorNaming(new NamingProvider())
                .visibility(PropertyAccessor.SETTER, JsonAutoDetect.Visibility.PUBLIC_ONLY)
                .disable(MapperFeature.INFER_PROPERTY_MUTATORS)
                .enable(MapperFeature.PROPAGATE_TRANSIENT_MARKER)
                .enable(MapperFeature.SORT_PROPERTIES_ALPHABETICALLY)
                .enable(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES)
                .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
                .enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS)
                .disable(JsonNodeFeature.STRIP_TRAILING_BIGDECIMAL_ZEROES)
                .enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY)
                .enable(DeserializationFeature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT)
                .enable(DeserializationFeature.FAIL_ON_TRAILING_TOKENS)
                .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS)
                .defaultPropertyInclusion(JsonInclude.Value.construct(JsonInclude.Include.NON_NULL,
                        JsonInclude.Include.NON_NULL))
                .addModule(module)
                .build();
    }

    /** A parsed tree as fastjson's values: JSONObject, JSONArray, String, Number, Boolean or null. */
    static Object fromTree(JsonNode node) {
        if (node == null || node.isNull() || node.isMissingNode()) {
            return null;
        }
        if (node.isObject()) {
            JSONObject object = new JSONObject();
            Iterator<Map.Entry<String, JsonNode>> fields = node.fields();
            while (fields.hasNext()) {
                Map.Entry<String, JsonNode> field = fields.next();
                object.put(field.getKey(), fromTree(field.getValue()));
            }
            return object;
        }
        if (node.isArray()) {
            JSONArray array = new JSONArray();
            for (JsonNode item : node) {
                array.add(fromTree(item));
            }
            return array;
        }
        if (node.isNumber()) {
            return node.numberValue();
        }
        if (node.isBoolean()) {
            return node.booleanValue();
        }
        if (node.isTextual()) {
            return node.textValue();
        }
        if (node.isPojo()) {
            return ((com.fasterxml.jackson.databind.node.POJONode) node).getPojo();
        }
        return node.asText();
    }

    private static final class TreeDeserializer<T> extends StdDeserializer<T> {

        TreeDeserializer(Class<T> type) {
            super(type);
        }

        @Override
        @SuppressWarnings("unchecked")
        public T deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
            Object value = fromTree(ctxt.readTree(p));
            if (value instanceof String && handledType() != Object.class) {
                value = JSON.parse((String) value);
            }
            if (value != null && !handledType().isInstance(value)) {
                return (T) ctxt.reportInputMismatch(this, "Cannot map %s to %s",
                        value.getClass().getName(), handledType().getName());
            }
            return (T) value;
        }

        @Override
        public T getNullValue(DeserializationContext ctxt) {
            return null;
        }
    }

    private static final class TextDeserializer extends StdDeserializer<String> {

        TextDeserializer() {
            super(String.class);
        }

        @Override
        public String deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
            if (p.hasToken(JsonToken.START_OBJECT) || p.hasToken(JsonToken.START_ARRAY)) {
                return JSON.toJSONString(fromTree(ctxt.readTree(p)));
            }
            return StringDeserializer.instance.deserialize(p, ctxt);
        }
    }

    /**
     * fastjson's property names: getFoo/isFoo/setFoo give "foo"; get_foo gives "foo"; getaBc gives
     * "aBc"; and where the class has a field spelled like the rest of the method name (getAPI_NAME
     * and a field API_NAME) that field name is the property name.
     */
    private static final class Naming extends AccessorNamingStrategy {

        private final Set<String> fieldNames = new HashSet<String>();

        Naming(AnnotatedClass forClass) {
            for (Class<?> c = forClass.getRawType(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    fieldNames.add(field.getName());
                }
            }
        }

        @Override
        public String findNameForIsGetter(AnnotatedMethod method, String name) {
            Class<?> type = method.getRawType();
            if (!name.startsWith("is") || (type != boolean.class && type != Boolean.class)) {
                return null;
            }
            return propertyName(name, 2);
        }

        @Override
        public String findNameForRegularGetter(AnnotatedMethod method, String name) {
            if (!name.startsWith("get") || "getMetaClass".equals(name)) {
                return null;
            }
            return propertyName(name, 3);
        }

        @Override
        public String findNameForMutator(AnnotatedMethod method, String name) {
            return name.startsWith("set") ? propertyName(name, 3) : null;
        }

        @Override
        public String modifyFieldName(AnnotatedField field, String name) {
            return name;
        }

        private String propertyName(String methodName, int prefix) {
            if (methodName.length() <= prefix) {
                return null;
            }
            String rest = methodName.substring(prefix);
            char first = rest.charAt(0);
            String name;
            if (Character.isUpperCase(first) || first > 512) {
                name = Character.toLowerCase(first) + rest.substring(1);
            } else if (first == '_') {
                name = rest.substring(1);
            } else if (first == 'f' || (rest.length() > 1 && Character.isUpperCase(rest.charAt(1)))) {
                name = rest;
            } else {
                return null;
            }
            return fieldNames.contains(rest) ? rest : name;
        }
    }

    private static final class NamingProvider extends AccessorNamingStrategy.Provider {

        private final DefaultAccessorNamingStrategy.Provider defaults = new DefaultAccessorNamingStrategy.Provider();

        @Override
        public AccessorNamingStrategy forPOJO(MapperConfig<?> config, AnnotatedClass valueClass) {
            return new Naming(valueClass);
        }

        @Override
        public AccessorNamingStrategy forBuilder(MapperConfig<?> config, AnnotatedClass builderClass,
                BeanDescription valueTypeDesc) {
            return defaults.forBuilder(config, builderClass, valueTypeDesc);
        }

        @Override
        public AccessorNamingStrategy forRecord(MapperConfig<?> config, AnnotatedClass recordClass) {
            return defaults.forRecord(config, recordClass);
        }
    }
}
