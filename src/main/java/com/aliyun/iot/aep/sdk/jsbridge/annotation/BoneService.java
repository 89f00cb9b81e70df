package com.aliyun.iot.aep.sdk.jsbridge.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class as a bridge service: its name for pages, the factory group it belongs to, and how its
 * instances are kept.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface BoneService {
    String name();

    String group() default "";

    ServiceMode mode() default ServiceMode.DEFAULT;
}
