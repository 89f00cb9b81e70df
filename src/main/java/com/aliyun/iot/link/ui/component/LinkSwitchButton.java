package com.aliyun.iot.link.ui.component;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

/**
 * The app's on/off switch.
 */
public class LinkSwitchButton extends SwitchCompat {

    public LinkSwitchButton(Context context) {
        super(context);
    }

    public LinkSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinkSwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
