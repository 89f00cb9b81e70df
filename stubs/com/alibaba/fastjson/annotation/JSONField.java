// Stand-in for the JSON library's @JSONField that the app's beans carry: the key a field (or its getter/setter)
// is written under and read from, other keys it is also read from, and whether it is written or read at all.
package com.alibaba.fastjson.annotation;

import com.alibaba.fastjson.serializer.SerializerFeature;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD, ElementType.PARAMETER})
public @interface JSONField {

    String name() default "";

    String[] alternateNames() default {};

    boolean serialize() default true;

    boolean deserialize() default true;

    SerializerFeature[] serialzeFeatures() default {};
}
