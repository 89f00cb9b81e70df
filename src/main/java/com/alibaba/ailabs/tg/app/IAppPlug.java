package com.alibaba.ailabs.tg.app;

/**
 * A piece of set-up an application proxy plugs in when the application is created.
 */
public interface IAppPlug {
    void plugin(AbsApplication application);
}
