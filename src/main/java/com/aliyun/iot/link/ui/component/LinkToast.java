/*
 * Wraps an Android Toast behind static factories and chained setters; callers build it with
 * makeText, optionally adjust gravity or duration, then call show().
 */
package com.aliyun.iot.link.ui.component;

import android.content.Context;
import android.widget.Toast;

/**
 * A short message over the page: Android's toast, with the gravity the caller sets.
 */
public class LinkToast {

    private final Toast toast;

    private LinkToast(Toast toast) {
        this.toast = toast;
    }

    public static LinkToast makeText(Context context, CharSequence text) {
        return makeText(context, text, Toast.LENGTH_SHORT);
    }

    public static LinkToast makeText(Context context, int resId) {
        // The resource is resolved through the given context before the toast is made.
        return makeText(context, context.getResources().getText(resId), Toast.LENGTH_SHORT);
    }

    public static LinkToast makeText(Context context, CharSequence text, int duration) {
        // The toast is made on the application context rather than the one passed in; duration
        // takes Toast.LENGTH_SHORT or LENGTH_LONG.
        return new LinkToast(Toast.makeText(context.getApplicationContext(), text, duration));
    }

    public LinkToast setGravity(int gravity) {
        // Both offsets are zero, so the toast sits exactly at the edge or centre the gravity
        // names.
        toast.setGravity(gravity, 0, 0);
        return this;
    }

    public LinkToast setDuration(int duration) {
        toast.setDuration(duration);
        return this;
    }

    public void show() {
        toast.show();
    }
}
