/*
 * Makes the activity's window lay out its content under a fully transparent status bar.
 */
package com.aliyun.iot.aep.page.rn;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Lets an immersive plugin page draw under a see-through status bar.
 */
public class ImmersiveHelper {
    public static void apply(Activity activity) {
        Window window = activity.getWindow();
        // With the translucent flag set, the window ignores setStatusBarColor. The bar's colour
        // takes effect only once the window draws the system bar backgrounds itself.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // LAYOUT_FULLSCREEN places content beneath the status bar. LAYOUT_STABLE keeps the insets
        // from shifting when bars show or hide.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }
}
