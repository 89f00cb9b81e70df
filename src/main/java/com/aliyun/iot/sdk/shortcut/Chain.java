package com.aliyun.iot.sdk.shortcut;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A place in a run of shortcut interceptors: the activity the shortcut opened, and next() to hand
 * on to the following interceptor.
 */
public interface Chain {

    AppCompatActivity getCurrentActivity();

    void next();
}
