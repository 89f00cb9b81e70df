package com.aliyun.iot.ilop.page.device.module.mydevice.view;

import com.google.android.material.appbar.AppBarLayout;

/**
 * The scrolling of the device page's app bar (scenes above the device tabs); the page sets whether the bar
 * may be dragged (setDragCallback).
 */
public class AppBarBehavior extends AppBarLayout.Behavior {
}
