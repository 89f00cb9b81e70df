package com.aliyun.iot.ilop.page.device;

import android.app.Activity;
import android.view.Window;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * An activity has no window until Activity.attach made it, as on a phone (the stock shadow makes one on the
 * first ask, so BaseActivity's delegate, asked for in attachBaseContext, would bind to a window with no
 * callback yet).
 */
@Implements(Activity.class)
public class ShadowActivityWindowAfterAttach extends ShadowActivity {
    @RealObject
    private Activity realActivity;

    @Implementation
    @Override
    protected Window getWindow() {
        Window window = ReflectionHelpers.getField(realActivity, "mWindow");
        return window != null ? window : null;
    }
}
