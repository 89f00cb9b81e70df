/*
 * Reflection helpers for generic types: getRawType gives the class an answer is tested against,
 * hasUnresolvableType searches a type for type variables or wildcards, and getCallResponseType
 * extracts T.
 */
package com.alibaba.ailabs.tg.network.mtop;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;

/**
 * Reads the answer type out of a service method's Call<T> return type.
 */
final class Utils {

    static Class<?> getRawType(Type type) {
        if (type instanceof Class<?>) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        // A generic array such as List<String>[] maps to Object[], so isInstance accepts any
        // object array.
        if (type instanceof GenericArrayType) {
            return Object[].class;
        }
        // Type variables and wildcards fall back to Object, which every answer is an instance of.
        return Object.class;
    }

    /**
     * The search descends into each type argument; for example, List<Map<String, T>> returns true
     * at T, while List<String> returns false.
     */
    static boolean hasUnresolvableType(Type type) {
        if (type instanceof Class<?>) {
            return false;
        }
        if (type instanceof ParameterizedType) {
            for (Type argument : ((ParameterizedType) type).getActualTypeArguments()) {
                if (hasUnresolvableType(argument)) {
                    return true;
                }
            }
            return false;
        }
        if (type instanceof GenericArrayType) {
            return hasUnresolvableType(((GenericArrayType) type).getGenericComponentType());
        }
        return type instanceof TypeVariable || type instanceof WildcardType;
    }

    static Type getCallResponseType(Type returnType) {
        if (!(returnType instanceof ParameterizedType)) {
            throw new IllegalArgumentException("Call return type must be parameterized as Call<Foo>");
        }
        // Only the first type argument is read, so Call<Foo> gives Foo.
        return ((ParameterizedType) returnType).getActualTypeArguments()[0];
    }
}
