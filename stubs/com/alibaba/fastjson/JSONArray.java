// Stand-in for fastjson's JSONArray: a List<Object> whose items are read with fastjson's typed
// getters.
package com.alibaba.fastjson;

import java.util.ArrayList;
import java.util.List;
import java.util.RandomAccess;

public class JSONArray extends JSON implements List<Object>, RandomAccess, java.io.Serializable {

    private final List<Object> list;

    public JSONArray() {
        this.list = new ArrayList<Object>();
    }

    /** Wraps the list itself, so changes show in both, as fastjson does. */
    JSONArray(List<Object> list) {
        this.list = list;
    }

    public JSONObject getJSONObject(int index) {
        return JSONObject.toJSONObject(list.get(index));
    }

    public String getString(int index) {
        Object value = list.get(index);
        return value == null ? null : value.toString();
    }

    // ---- List, on the wrapped list ----

    public int size() {
        return list.size();
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }

    public boolean contains(Object o) {
        return list.contains(o);
    }

    public java.util.Iterator<Object> iterator() {
        return list.iterator();
    }

    public Object[] toArray() {
        return list.toArray();
    }

    public <T> T[] toArray(T[] a) {
        return list.toArray(a);
    }

    public boolean add(Object o) {
        return list.add(o);
    }

    public boolean remove(Object o) {
        return list.remove(o);
    }

    public boolean containsAll(java.util.Collection<?> c) {
        return list.containsAll(c);
    }

    public boolean addAll(java.util.Collection<?> c) {
        return list.addAll(c);
    }

    public boolean addAll(int index, java.util.Collection<?> c) {
        return list.addAll(index, c);
    }

    public boolean removeAll(java.util.Collection<?> c) {
        return list.removeAll(c);
    }

    public boolean retainAll(java.util.Collection<?> c) {
        return list.retainAll(c);
    }

    public void clear() {
        list.clear();
    }

    public Object get(int index) {
        return list.get(index);
    }

    public Object set(int index, Object element) {
        return list.set(index, element);
    }

    public void add(int index, Object element) {
        list.add(index, element);
    }

    public Object remove(int index) {
        return list.remove(index);
    }

    public int indexOf(Object o) {
        return list.indexOf(o);
    }

    public int lastIndexOf(Object o) {
        return list.lastIndexOf(o);
    }

    public java.util.ListIterator<Object> listIterator() {
        return list.listIterator();
    }

    public java.util.ListIterator<Object> listIterator(int index) {
        return list.listIterator(index);
    }

    public List<Object> subList(int fromIndex, int toIndex) {
        return list.subList(fromIndex, toIndex);
    }

    @Override
    public boolean equals(Object o) {
        return list.equals(o);
    }

    @Override
    public int hashCode() {
        return list.hashCode();
    }
}
