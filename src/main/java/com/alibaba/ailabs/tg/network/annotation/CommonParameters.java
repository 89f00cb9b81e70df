package com.alibaba.ailabs.tg.network.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the request fields filled from the common parameters (MtopCommonHelper.RequireCommonParams).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface CommonParameters {
    String[] value();
}
