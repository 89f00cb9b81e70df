// Stand-in for the JSON library's JSONArray that the app imports: a List<Object> with typed getters by index and
// conversion of the whole list into beans (Gson does the mapping, see JSON).
package com.alibaba.fastjson;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class JSONArray extends JSON implements List<Object>, Cloneable, java.io.Serializable {

    private final List<Object> list;

    public JSONArray() {
        this.list = new ArrayList<>();
    }

    public JSONArray(int initialCapacity) {
        this.list = new ArrayList<>(initialCapacity);
    }

    public JSONArray(List<Object> list) {
        this.list = list == null ? new ArrayList<>() : list;
    }

    public JSONObject getJSONObject(int index) {
        Object value = list.get(index);
        if (value == null || value instanceof JSONObject) {
            return (JSONObject) value;
        }
        if (value instanceof String) {
            return parseObject((String) value);
        }
        // A stored Map or bean is rebuilt through Gson into a new JSONObject, so writes to the
        // result do not reach the stored value; fastjson wraps a stored Map as it is.
        return (JSONObject) toJSON(value);
    }

    public JSONArray getJSONArray(int index) {
        Object value = list.get(index);
        if (value == null || value instanceof JSONArray) {
            return (JSONArray) value;
        }
        if (value instanceof String) {
            return parseArray((String) value);
        }
        // A stored List is likewise rebuilt through Gson into a new JSONArray, where fastjson
        // wraps the List itself.
        return (JSONArray) toJSON(value);
    }

    public String getString(int index) {
        return Values.toStringValue(list.get(index));
    }

    public Integer getInteger(int index) {
        return Values.toInteger(list.get(index));
    }

    public int getIntValue(int index) {
        Integer value = getInteger(index);
        return value == null ? 0 : value;
    }

    public Long getLong(int index) {
        return Values.toLong(list.get(index));
    }

    public long getLongValue(int index) {
        Long value = getLong(index);
        return value == null ? 0L : value;
    }

    public Double getDouble(int index) {
        return Values.toDouble(list.get(index));
    }

    public double getDoubleValue(int index) {
        Double value = getDouble(index);
        return value == null ? 0D : value;
    }

    public BigDecimal getBigDecimal(int index) {
        return Values.toBigDecimal(list.get(index));
    }

    public Boolean getBoolean(int index) {
        return Values.toBoolean(list.get(index));
    }

    public boolean getBooleanValue(int index) {
        Boolean value = getBoolean(index);
        return value != null && value;
    }

    public <T> T getObject(int index, Class<T> clazz) {
        return Values.cast(list.get(index), clazz);
    }

    public <T> T getObject(int index, Type type) {
        return Values.cast(list.get(index), type);
    }

    public <T> List<T> toJavaList(Class<T> clazz) {
        List<T> result = new ArrayList<>(list.size());
        for (Object item : list) {
            result.add(Values.cast(item, clazz));
        }
        return result;
    }

    public JSONArray fluentAdd(Object element) {
        list.add(element);
        return this;
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public boolean isEmpty() {
        return list.isEmpty();
    }

    @Override
    public boolean contains(Object o) {
        return list.contains(o);
    }

    @Override
    public Iterator<Object> iterator() {
        return list.iterator();
    }

    @Override
    public Object[] toArray() {
        return list.toArray();
    }

    @Override
    public <T> T[] toArray(T[] a) {
        return list.toArray(a);
    }

    @Override
    public boolean add(Object e) {
        return list.add(e);
    }

    @Override
    public boolean remove(Object o) {
        return list.remove(o);
    }

    @Override
    public boolean containsAll(Collection<?> c) {
        return list.containsAll(c);
    }

    @Override
    public boolean addAll(Collection<?> c) {
        return list.addAll(c);
    }

    @Override
    public boolean addAll(int index, Collection<?> c) {
        return list.addAll(index, c);
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        return list.removeAll(c);
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        return list.retainAll(c);
    }

    @Override
    public void clear() {
        list.clear();
    }

    @Override
    public Object get(int index) {
        return list.get(index);
    }

    @Override
    public Object set(int index, Object element) {
        return list.set(index, element);
    }

    @Override
    public void add(int index, Object element) {
        list.add(index, element);
    }

    @Override
    public Object remove(int index) {
        return list.remove(index);
    }

    @Override
    public int indexOf(Object o) {
        return list.indexOf(o);
    }

    @Override
    public int lastIndexOf(Object o) {
        return list.lastIndexOf(o);
    }

    @Override
    public ListIterator<Object> listIterator() {
        return list.listIterator();
    }

    @Override
    public ListIterator<Object> listIterator(int index) {
        return list.listIterator(index);
    }

    @Override
    public List<Object> subList(int fromIndex, int toIndex) {
        return list.subList(fromIndex, toIndex);
    }

    @Override
    public Object clone() {
        return new JSONArray(new ArrayList<>(list));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof JSONArray ? list.equals(((JSONArray) other).list) : list.equals(other);
    }

    @Override
    public int hashCode() {
        return list.hashCode();
    }
}
