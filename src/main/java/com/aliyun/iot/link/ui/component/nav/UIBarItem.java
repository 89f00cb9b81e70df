package com.aliyun.iot.link.ui.component.nav;

import android.view.View;

/**
 * An item of the navigation bar: an id, a title or an icon, whether it can be pressed, and what
 * pressing it does.
 */
public abstract class UIBarItem {

    public interface Action {
        void invoke(View view);
    }

    protected int id;
    protected String title;
    protected boolean enable = true;
    protected Action action;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public Action getAction() {
        return action;
    }

    public void setAction(Action action) {
        this.action = action;
    }
}
