package com.aliyun.iot.customize;

import android.app.Activity;

import androidx.fragment.app.Fragment;

/**
 * Finds the pages and classes a customized app registered, by key.
 */
public interface ClassLoader {

    Activity findActivity(String classKey);

    Fragment findFragment(String fragmentKey);

    Class findClass(String classKey);
}
