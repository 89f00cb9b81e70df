package com.aliyun.iot.ilop;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.time.Duration;

/**
 * A finger on the screen: the touch goes to the view's window at the view's centre, as the screen sends it, so a
 * layer left over the page (a loading layer, a dialog's dim) takes it instead of the view.
 */
public class Finger {

    public static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        View window = view.getRootView();
        if (window.getWidth() == 0 || window.isLayoutRequested()) {
            int width = window.getWidth() > 0 ? window.getWidth() : 1080;
            int height = window.getHeight() > 0 ? window.getHeight() : 1920;
            window.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            window.layout(0, 0, width, height);
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        assertTrue("not on the screen: " + view, view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        // a list's row shows itself pressed for a moment before its click
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration()));
    }
}
