// Stand-in for the JSON library's TypeReference that the app imports: an anonymous subclass
// (new TypeReference<List<Foo>>() {}) captures a generic type for JSON.parseObject.
package com.alibaba.fastjson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TypeReference<T> {

    protected final Type type;

    protected TypeReference() {
        Type superClass = getClass().getGenericSuperclass();
        if (!(superClass instanceof ParameterizedType)) {
            throw new JSONException("TypeReference needs a type argument");
        }
        type = ((ParameterizedType) superClass).getActualTypeArguments()[0];
    }

    public Type getType() {
        return type;
    }
}
