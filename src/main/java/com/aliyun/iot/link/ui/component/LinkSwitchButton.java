/*
 * Adds to SwitchCompat a way to set the checked state without animating the thumb and without
 * firing the checked-change listener.
 */
package com.aliyun.iot.link.ui.component;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

/**
 * The app's on/off switch.
 */
public class LinkSwitchButton extends SwitchCompat {
    private OnCheckedChangeListener onCheckedChangeListener;

    public LinkSwitchButton(Context context) {
        super(context);
    }

    public LinkSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinkSwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        // Keeps its own copy of the listener so that setChecked(checked, animate, notify) can
        // detach it and then attach the same one again.
        onCheckedChangeListener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    /** Sets the state; the thumb slides only when animate, the listener hears of it only when notify. */
    public void setChecked(boolean checked, boolean animate, boolean notify) {
        if (!notify) {
            // Detached before the change and restored after it, so only this call stays silent;
            // later user toggles still notify.
            super.setOnCheckedChangeListener(null);
        }
        setChecked(checked);
        if (!animate) {
            // Skips the thumb's transition so it lands at the new position at once.
            jumpDrawablesToCurrentState();
        }
        if (!notify) {
            super.setOnCheckedChangeListener(onCheckedChangeListener);
        }
    }
}
