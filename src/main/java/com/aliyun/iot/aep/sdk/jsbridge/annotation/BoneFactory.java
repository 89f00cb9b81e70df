package com.aliyun.iot.aep.sdk.jsbridge.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the factory of a bridge service and the SDK it is listed under.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface BoneFactory {
    String name();

    String sdkName();

    String sdkVersion() default "";
}
