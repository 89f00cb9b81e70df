package com.aliyun.iot.ilop.page.scene.utils;

import android.view.View;

import com.aliyun.iot.link.ui.component.nav.UIBarItem;

/**
 * A title bar button's action written as a click handler.
 */
public abstract class CustomAction implements UIBarItem.Action {
    public abstract void onClick(View v);

    @Override
    public void invoke(View view) {
        onClick(view);
    }
}
