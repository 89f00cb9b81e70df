/*
 * Runtime-retained annotation for classes that sets a launch mode, a page type and a login flag,
 * readable through reflection; it defaults to Standard, Normal and false.
 */
package com.aliyun.iot.ilop.page.message.base.pagemanage;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = {ElementType.TYPE})
public @interface APageConfigure {
    enum PageType {Normal, Root}

    enum LaunchMode {Standard, SingleTask, SingleTop}

    LaunchMode launchMode() default LaunchMode.Standard;

    PageType pageType() default PageType.Normal;

    boolean isNeedLogin() default false;
}
