package com.aliyun.alink.sdk.jsbridge.methodexport;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a plugin method that pages may call; name is the name pages use (the method's own when empty).
 * The method's last parameter is the BoneCallback.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface MethodExported {
    String name() default "";
}
