package com.aliyun.alink.alirn.log;

/**
 * Where the React Native container's log goes (RNLogHolder hands each line to the adapter set).
 */
public interface RNLogAdapter {

    void v(String tag, String msg);

    void d(String tag, String msg);

    void i(String tag, String msg);

    void w(String tag, String msg);

    void e(String tag, String msg);
}
