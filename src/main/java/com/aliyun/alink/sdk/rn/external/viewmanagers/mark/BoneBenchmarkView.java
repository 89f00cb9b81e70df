/*
 * A blank React Native view that reports a one-time "render done" event through Monitor on the
 * first draw pass after it is attached to a window. Attaching registers drawListener on the view
 * tree, and each draw checks the rendered flag and whether Monitor could be loaded. Detaching
 * removes the listener and clears rendered, so a view that is attached again reports again.
 */
package com.aliyun.alink.sdk.rn.external.viewmanagers.mark;

import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.Nullable;

import com.aliyun.iot.sdk.tools.Monitor;
import com.facebook.react.uimanager.ThemedReactContext;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class BoneBenchmarkView extends View {

    public boolean rendered;
    public boolean monitorReady;
    /**
     * onDraw fires for every draw pass of the whole view tree, not only this view, so rendered
     * limits the report to once per attachment; if Monitor fails to load, later draws retry.
     */
    public ViewTreeObserver.OnDrawListener drawListener = new ViewTreeObserver.OnDrawListener() {
        @Override
        public void onDraw() {
            Log.d("BoneBenchmarkView", "onDraw: ");
            if (!rendered && ensureMonitorLoaded()) {
                Map<String, String> message = new HashMap<>();
                message.put("message",
                    String.format(Locale.US, "render done !"));
                Monitor.d("BoneAppRenderEnd", message);
                rendered = true;
            }
        }
    };

    public BoneBenchmarkView(ThemedReactContext context) {
        super(context);
    }


    public BoneBenchmarkView(ThemedReactContext context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BoneBenchmarkView(ThemedReactContext context, @Nullable AttributeSet attrs,
                             int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Class.forName loads Monitor. Success is cached in monitorReady, so later calls skip the
     * lookup. Any Exception is printed and gives false.
     */
    public final boolean ensureMonitorLoaded() {
        try {
            if (monitorReady) {
                return true;
            }
            Class.forName(Monitor.class.getName());
            monitorReady = true;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnDrawListener(drawListener);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeOnDrawListener(drawListener);
        // Cleared after the listener is removed, so the next attach can report again.
        rendered = false;
    }
}
