// Part of the stand-in for the JSON library (see JSON): the Gson set-up that does its work. Beans are Gson's reflective
// beans, with the keys their @JSONField annotations give (on the field or its getter/setter), alternate and
// differently-cased keys read too, and keys that only a setter names (setData writing a field named model) read
// through that setter, and keys that only an annotated getter names written from it; values of untyped fields (Object, Map, List) come back as JSONObject / JSONArray /
// Integer / Long / BigDecimal; a boolean is also read from 1/0, a string also from a number or nested JSON text; a
// Date is written as milliseconds.
package com.alibaba.fastjson;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.internal.bind.ReflectiveTypeAdapterFactory;
import com.google.gson.internal.bind.TypeAdapters;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class GsonBridge {

    private static final Gson[] GSONS = new Gson[4];

    private GsonBridge() {
    }

    static synchronized Gson gson(boolean serializeNulls, boolean pretty) {
        int index = (serializeNulls ? 1 : 0) + (pretty ? 2 : 0);
        if (GSONS[index] == null) {
            GsonBuilder builder = new GsonBuilder()
                    .disableHtmlEscaping()
                    .setFieldNamingStrategy(NAMES)
                    .addSerializationExclusionStrategy(new Skip(true))
                    .addDeserializationExclusionStrategy(new Skip(false))
                    .registerTypeAdapterFactory(new JsonValueFactory())
                    .registerTypeAdapterFactory(new BeanFactory())
                    .registerTypeAdapter(String.class, STRING.nullSafe())
                    .registerTypeAdapter(Boolean.class, BOOLEAN.nullSafe())
                    .registerTypeAdapter(boolean.class, BOOLEAN.nullSafe())
                    .registerTypeAdapter(Date.class, DATE.nullSafe());
            if (serializeNulls) {
                builder.serializeNulls();
            }
            if (pretty) {
                builder.setPrettyPrinting();
            }
            GSONS[index] = builder.create();
        }
        return GSONS[index];
    }

    /** Text to a Gson tree; not JSON: JSONException. Lenient like the library: single quotes, unquoted keys. */
    static JsonElement parseTree(String text) {
        try {
            JsonReader reader = new JsonReader(new StringReader(text));
            reader.setLenient(true);
            JsonElement tree = TypeAdapters.JSON_ELEMENT.read(reader);
            if (reader.peek() != JsonToken.END_DOCUMENT) {
                throw new JSONException("text after the JSON value: " + text);
            }
            if (tree.isJsonPrimitive() && tree.getAsJsonPrimitive().isString()) {
                String trimmed = text.trim();
                if (!trimmed.startsWith("\"") && !trimmed.startsWith("'")) {
                    throw new JSONException("not JSON: " + text);
                }
            }
            return tree;
        } catch (IOException | RuntimeException e) {
            if (e instanceof JSONException) {
                throw (JSONException) e;
            }
            throw new JSONException(e.getMessage(), e);
        }
    }

    /** A Gson tree as the library's values: JSONObject, JSONArray, String, Boolean, Integer, Long, BigInteger, BigDecimal. */
    static Object toValue(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonObject()) {
            JSONObject object = new JSONObject();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                object.put(entry.getKey(), toValue(entry.getValue()));
            }
            return object;
        }
        if (element.isJsonArray()) {
            JSONArray array = new JSONArray(element.getAsJsonArray().size());
            for (JsonElement item : element.getAsJsonArray()) {
                array.add(toValue(item));
            }
            return array;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            String text = primitive.getAsString();
            if (text.indexOf('.') < 0 && text.indexOf('e') < 0 && text.indexOf('E') < 0) {
                BigInteger integer = new BigInteger(text);
                if (integer.bitLength() < 32) {
                    return integer.intValue();
                }
                if (integer.bitLength() < 64) {
                    return integer.longValue();
                }
                return integer;
            }
            return new BigDecimal(text);
        }
        return primitive.getAsString();
    }

    /** A Gson tree as the type asked for; what does not fit: JSONException. */
    static Object fromTree(JsonElement tree, Type type) {
        try {
            if (isUntyped(type)) {
                return untyped(tree, type);
            }
            return gson(false, false).fromJson(tree, type);
        } catch (JsonParseException | IllegalStateException | NumberFormatException | ClassCastException e) {
            throw new JSONException(e.getMessage(), e);
        }
    }

    /**
     * Object, JSON, JSONObject, JSONArray, and maps and collections of Object (Map, HashMap<String, Object>, List,
     * ArrayList<Object>, ...): filled with the library's values.
     */
    static boolean isUntyped(Type type) {
        Class<?> raw = TypeToken.get(type).getRawType();
        if (raw == Object.class || JSON.class.isAssignableFrom(raw)) {
            return true;
        }
        boolean map = Map.class.isAssignableFrom(raw);
        if (!map && !Collection.class.isAssignableFrom(raw)) {
            return false;
        }
        if (!(type instanceof ParameterizedType)) {
            return raw.getTypeParameters().length > 0;
        }
        Type[] arguments = ((ParameterizedType) type).getActualTypeArguments();
        Type value = arguments[arguments.length - 1];
        if (value instanceof WildcardType) {
            value = ((WildcardType) value).getUpperBounds()[0];
        }
        if (value instanceof TypeVariable) {
            value = Object.class;
        }
        return value == Object.class && (!map || arguments[0] == String.class || arguments[0] == Object.class);
    }

    /** A type that names a class's type variable (T, List<T>): it may be Object once resolved. */
    static boolean hasTypeVariable(Type type) {
        if (type instanceof TypeVariable) {
            return true;
        }
        if (type instanceof ParameterizedType) {
            for (Type argument : ((ParameterizedType) type).getActualTypeArguments()) {
                if (hasTypeVariable(argument)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The library's value of a tree, in the map or collection class asked for where that is another one. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object untyped(JsonElement tree, Type type) {
        Object value = toValue(tree);
        Class<?> raw = TypeToken.get(type).getRawType();
        if (value == null || raw.isInstance(value)) {
            return value;
        }
        try {
            if (value instanceof Map && Map.class.isAssignableFrom(raw) && !raw.isInterface()) {
                Map map = (Map) raw.getDeclaredConstructor().newInstance();
                map.putAll((Map) value);
                return map;
            }
            if (value instanceof Collection && Collection.class.isAssignableFrom(raw)) {
                Collection collection = !raw.isInterface() ? (Collection) raw.getDeclaredConstructor().newInstance()
                        : Set.class.isAssignableFrom(raw) ? new LinkedHashSet<>() : new ArrayList<>();
                collection.addAll((Collection) value);
                return collection;
            }
        } catch (ReflectiveOperationException e) {
            throw new JSONException("can not make a " + raw.getName(), e);
        }
        throw new JSONException("can not cast " + tree + " to " + type);
    }

    /** An anonymous Map or List (new HashMap<>() {{ put(..); }}) as a plain one, which Gson writes. */
    static Object plain(Object value) {
        if (value != null && value.getClass().isAnonymousClass()) {
            if (value instanceof Map) {
                return new LinkedHashMap<>((Map<?, ?>) value);
            }
            if (value instanceof Collection) {
                return new ArrayList<>((Collection<?>) value);
            }
        }
        return value;
    }

    // ---- keys from @JSONField ----

    private static final Map<Field, JSONField> ANNOTATIONS = new ConcurrentHashMap<>();
    private static final JSONField NONE = Placeholder.class.getDeclaredFields()[0].getAnnotation(JSONField.class);

    private static final class Placeholder {
        @JSONField
        int none;
    }

    /** The @JSONField of a field, or else of its getter or setter. */
    static JSONField annotationOf(Field field) {
        JSONField found = ANNOTATIONS.get(field);
        if (found == null) {
            found = field.getAnnotation(JSONField.class);
            if (found == null) {
                String name = field.getName();
                String capitalized = Character.toUpperCase(name.charAt(0)) + name.substring(1);
                for (Method method : field.getDeclaringClass().getDeclaredMethods()) {
                    String methodName = method.getName();
                    if ((methodName.equals("get" + capitalized) || methodName.equals("is" + capitalized)
                            || methodName.equals("set" + capitalized)) && method.getAnnotation(JSONField.class) != null) {
                        found = method.getAnnotation(JSONField.class);
                        break;
                    }
                }
            }
            if (found == null) {
                found = NONE;
            }
            ANNOTATIONS.put(field, found);
        }
        return found;
    }

    private static final FieldNamingStrategy NAMES = new FieldNamingStrategy() {
        @Override
        public String translateName(Field field) {
            String name = annotationOf(field).name();
            return name.isEmpty() ? field.getName() : name;
        }
    };

    private static final class Skip implements ExclusionStrategy {
        private final boolean serializing;

        Skip(boolean serializing) {
            this.serializing = serializing;
        }

        @Override
        public boolean shouldSkipField(FieldAttributes attributes) {
            try {
                JSONField annotation = annotationOf(attributes.getDeclaringClass().getDeclaredField(attributes.getName()));
                return serializing ? !annotation.serialize() : !annotation.deserialize();
            } catch (NoSuchFieldException e) {
                return false;
            }
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }

    // ---- JSONObject / JSONArray inside beans and as values ----

    private static final class JsonValueFactory implements TypeAdapterFactory {
        @Override
        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> create(final Gson gson, TypeToken<T> typeToken) {
            final Class<? super T> raw = typeToken.getRawType();
            if (!JSON.class.isAssignableFrom(raw)) {
                return null;
            }
            return (TypeAdapter<T>) new TypeAdapter<Object>() {
                @Override
                public void write(JsonWriter out, Object value) throws IOException {
                    if (value instanceof JSONObject) {
                        out.beginObject();
                        for (Map.Entry<String, Object> entry : ((JSONObject) value).entrySet()) {
                            out.name(entry.getKey());
                            writeValue(gson, out, entry.getValue());
                        }
                        out.endObject();
                    } else if (value instanceof JSONArray) {
                        out.beginArray();
                        for (Object item : (JSONArray) value) {
                            writeValue(gson, out, item);
                        }
                        out.endArray();
                    } else {
                        out.nullValue();
                    }
                }

                @Override
                public Object read(JsonReader in) throws IOException {
                    Object value = toValue(TypeAdapters.JSON_ELEMENT.read(in));
                    if (value != null && !raw.isInstance(value)) {
                        throw new JsonParseException("can not cast " + value + " to " + raw.getName());
                    }
                    return value;
                }
            };
        }
    }

    @SuppressWarnings("unchecked")
    static void writeValue(Gson gson, JsonWriter out, Object value) throws IOException {
        value = plain(value);
        if (value == null) {
            out.nullValue();
        } else {
            ((TypeAdapter<Object>) gson.getAdapter(value.getClass())).write(out, value);
        }
    }

    // ---- beans ----

    private static final class BeanInfo {
        final Map<String, String> exact = new HashMap<>();
        final Map<String, String> loose = new HashMap<>();
        final Map<String, Field> untyped = new LinkedHashMap<>();
        final Map<String, Method> setters = new LinkedHashMap<>();
        final Map<String, Method> getters = new LinkedHashMap<>();
        final List<String> zeroIfNull = new ArrayList<>();
    }

    private static final Map<Class<?>, BeanInfo> BEANS = new ConcurrentHashMap<>();

    private static String loose(String key) {
        return key.replace("_", "").replace("-", "").toLowerCase(Locale.ROOT);
    }

    /** A bean property's name from its accessor's: Data -> data, URL -> URL. */
    private static String decapitalize(String name) {
        if (name.length() > 1 && Character.isUpperCase(name.charAt(0)) && Character.isUpperCase(name.charAt(1))) {
            return name;
        }
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }

    private static BeanInfo beanInfo(Class<?> raw) {
        BeanInfo info = BEANS.get(raw);
        if (info != null) {
            return info;
        }
        info = new BeanInfo();
        for (Class<?> type = raw; type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0 || field.isSynthetic()) {
                    continue;
                }
                JSONField annotation = annotationOf(field);
                String name = NAMES.translateName(field);
                info.exact.put(name, name);
                info.loose.putIfAbsent(loose(name), name);
                for (String alternate : annotation.alternateNames()) {
                    info.exact.putIfAbsent(alternate, name);
                    info.loose.putIfAbsent(loose(alternate), name);
                }
                for (SerializerFeature feature : annotation.serialzeFeatures()) {
                    if (feature == SerializerFeature.WriteNullNumberAsZero) {
                        info.zeroIfNull.add(name);
                    }
                }
                if ((isUntyped(field.getGenericType()) || hasTypeVariable(field.getGenericType()))
                        && !JSON.class.isAssignableFrom(field.getType())
                        && !info.untyped.containsKey(name)) {
                    field.setAccessible(true);
                    info.untyped.put(name, field);
                }
            }
        }
        // a setter whose property no field has (setData(..) writing a field named model): read through it
        for (Method method : raw.getMethods()) {
            String methodName = method.getName();
            if (!methodName.startsWith("set") || methodName.length() < 4 || method.getParameterTypes().length != 1
                    || Modifier.isStatic(method.getModifiers()) || method.getDeclaringClass() == Object.class) {
                continue;
            }
            JSONField annotation = method.getAnnotation(JSONField.class);
            if (annotation != null && !annotation.deserialize()) {
                continue;
            }
            String name = annotation != null && !annotation.name().isEmpty() ? annotation.name()
                    : decapitalize(methodName.substring(3));
            if (!info.exact.containsKey(name) && !info.setters.containsKey(name)) {
                info.setters.put(name, method);
                info.loose.putIfAbsent(loose(name), name);
            }
        }
        // a getter whose @JSONField names a key no field has (getPackage() for a field named packageX): written too
        for (Method method : raw.getMethods()) {
            JSONField annotation = method.getAnnotation(JSONField.class);
            // Only getters whose @JSONField gives a name are written here; fastjson also writes a
            // public getter that has no annotation and no matching field, which this field-based
            // writing leaves out.
            if (annotation == null || annotation.name().isEmpty() || !annotation.serialize()
                    || method.getParameterTypes().length != 0 || method.getReturnType() == void.class
                    || Modifier.isStatic(method.getModifiers()) || info.exact.containsKey(annotation.name())) {
                continue;
            }
            method.setAccessible(true);
            info.getters.put(annotation.name(), method);
        }
        for (String name : info.setters.keySet()) {
            info.exact.put(name, name);
        }
        BEANS.put(raw, info);
        return info;
    }

    private static boolean isBean(Class<?> raw) {
        if (raw.isPrimitive() || raw.isArray() || raw.isEnum() || raw.isInterface() || JSON.class.isAssignableFrom(raw)
                || Map.class.isAssignableFrom(raw) || Collection.class.isAssignableFrom(raw)) {
            return false;
        }
        String name = raw.getName();
        return !name.startsWith("java.") && !name.startsWith("javax.") && !name.startsWith("android.")
                && !name.startsWith("com.google.gson.");
    }

    private static final class BeanFactory implements TypeAdapterFactory {
        @Override
        public <T> TypeAdapter<T> create(final Gson gson, final TypeToken<T> typeToken) {
            final Class<? super T> raw = typeToken.getRawType();
            if (!isBean(raw)) {
                return null;
            }
            final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, typeToken);
            if (!(delegate instanceof ReflectiveTypeAdapterFactory.Adapter)) {
                return null;
            }
            final BeanInfo info = beanInfo(raw);
            return new TypeAdapter<T>() {
                @Override
                public void write(JsonWriter out, T value) throws IOException {
                    if (value == null || info.zeroIfNull.isEmpty() && info.getters.isEmpty()) {
                        // Gson's reflective adapter writes the bean's fields, private ones
                        // included, whether or not they have a getter; fastjson writes a bean
                        // through its public getters and public fields, so there a private field
                        // with no getter is left out.
                        delegate.write(out, value);
                        return;
                    }
                    JsonObject tree = delegate.toJsonTree(value).getAsJsonObject();
                    for (Map.Entry<String, Method> entry : info.getters.entrySet()) {
                        try {
                            Object property = entry.getValue().invoke(value);
                            tree.add(entry.getKey(), property == null ? JsonNull.INSTANCE
                                    : gson.toJsonTree(plain(property), entry.getValue().getGenericReturnType()));
                        } catch (ReflectiveOperationException e) {
                            throw new JsonParseException(e);
                        }
                    }
                    for (String name : info.zeroIfNull) {
                        if (!tree.has(name) || tree.get(name).isJsonNull()) {
                            tree.addProperty(name, 0);
                        }
                    }
                    TypeAdapters.JSON_ELEMENT.write(out, tree);
                }

                @Override
                public T read(JsonReader in) throws IOException {
                    if (in.peek() == JsonToken.NULL) {
                        in.nextNull();
                        return null;
                    }
                    JsonElement tree = TypeAdapters.JSON_ELEMENT.read(in);
                    if (tree.isJsonObject()) {
                        rename(tree.getAsJsonObject(), info);
                    }
                    // Gson sets fields directly, so a setter's own logic does not run for a key
                    // that names a field; fastjson calls the setter when there is one.
                    T bean = delegate.fromJsonTree(tree);
                    if (bean != null && tree.isJsonObject()) {
                        JsonObject object = tree.getAsJsonObject();
                        for (Map.Entry<String, Field> entry : info.untyped.entrySet()) {
                            Type type = $Gson$Types.resolve(typeToken.getType(), raw, entry.getValue().getGenericType());
                            if (object.has(entry.getKey()) && isUntyped(type)) {
                                try {
                                    entry.getValue().set(bean, untyped(object.get(entry.getKey()), type));
                                } catch (IllegalAccessException | IllegalArgumentException | JSONException e) {
                                    throw new JsonParseException(e);
                                }
                            }
                        }
                        for (Map.Entry<String, Method> entry : info.setters.entrySet()) {
                            JsonElement value = object.get(entry.getKey());
                            if (value == null) {
                                continue;
                            }
                            Method setter = entry.getValue();
                            Type type = $Gson$Types.resolve(typeToken.getType(), raw, setter.getGenericParameterTypes()[0]);
                            try {
                                setter.invoke(bean, isUntyped(type) ? untyped(value, type) : gson.fromJson(value, type));
                            } catch (ReflectiveOperationException | IllegalArgumentException e) {
                                throw new JsonParseException(e);
                            }
                        }
                    }
                    return bean;
                }
            };
        }
    }

    /** Keys that are an alternate name, or the bean's name in other case or with '_' / '-', become the bean's name. */
    private static void rename(JsonObject object, BeanInfo info) {
        List<String> keys = new ArrayList<>(object.keySet());
        for (String key : keys) {
            if (info.exact.containsKey(key) && info.exact.get(key).equals(key)) {
                continue;
            }
            String name = info.exact.get(key);
            if (name == null) {
                name = info.loose.get(loose(key));
            }
            if (name != null && !object.has(name)) {
                object.add(name, object.remove(key));
            }
        }
    }

    // ---- lenient scalars ----

    private static final TypeAdapter<String> STRING = new TypeAdapter<String>() {
        @Override
        public void write(JsonWriter out, String value) throws IOException {
            out.value(value);
        }

        @Override
        public String read(JsonReader in) throws IOException {
            JsonToken token = in.peek();
            if (token == JsonToken.BEGIN_OBJECT || token == JsonToken.BEGIN_ARRAY) {
                return TypeAdapters.JSON_ELEMENT.read(in).toString();
            }
            if (token == JsonToken.BOOLEAN) {
                return Boolean.toString(in.nextBoolean());
            }
            return in.nextString();
        }
    };

    private static final TypeAdapter<Boolean> BOOLEAN = new TypeAdapter<Boolean>() {
        @Override
        public void write(JsonWriter out, Boolean value) throws IOException {
            out.value(value);
        }

        @Override
        public Boolean read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.BOOLEAN) {
                return in.nextBoolean();
            }
            try {
                return Values.toBoolean(in.nextString());
            } catch (JSONException e) {
                throw new JsonParseException(e.getMessage(), e);
            }
        }
    };

    private static final TypeAdapter<Date> DATE = new TypeAdapter<Date>() {
        @Override
        public void write(JsonWriter out, Date value) throws IOException {
            // Always milliseconds: a @JSONField format on the field is not applied here, while
            // fastjson writes such a Date as text in that format.
            out.value(value.getTime());
        }

        @Override
        public Date read(JsonReader in) throws IOException {
            String text = in.nextString().trim();
            if (text.matches("-?\\d+")) {
                return new Date(Long.parseLong(text));
            }
            String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"};
            for (String pattern : patterns) {
                try {
                    return new SimpleDateFormat(pattern, Locale.ROOT).parse(text);
                } catch (ParseException ignored) {
                    // the next pattern
                }
            }
            throw new JsonParseException("not a date: " + text);
        }
    };
}
