package com.aliyun.alink.linksdk.tmp.device.payload;

/** A typed value of a thing model property or service argument; GsonUtils writes it as the bare value. */
public abstract class ValueWrapper<T> {
    public T value;

    protected ValueWrapper(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    public static class StringValueWrapper extends ValueWrapper<String> {
        public StringValueWrapper(String value) {
            super(value);
        }
    }

    public static class IntValueWrapper extends ValueWrapper<Integer> {
        public IntValueWrapper(int value) {
            super(value);
        }
    }
}
