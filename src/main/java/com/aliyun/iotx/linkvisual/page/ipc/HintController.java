/*
 * Shows a short hint, optionally with a warning icon, on a given TextView and hides it again after
 * three seconds. All view work happens on the main thread: showTextWithIcon reposts itself there
 * when called from another thread, and the hide timer runs on a main-looper Handler. The context
 * is held weakly, so nothing is shown once it has been collected.
 */
package com.aliyun.iotx.linkvisual.page.ipc;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class HintController {
    public WeakReference<Context> contextRef;
    public TextView textView;
    public Drawable icon;

    public HintController(Context context, TextView textView) {
        this.contextRef = new WeakReference<>(context);
        this.textView = textView;
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Does nothing before the first show, because hideTask is created by scheduleHide; after that,
     * it drops the pending timer and hides the view at once.
     */
    public void hide() {
        if(hideTask != null && handler != null) {
            if(textView == null || textView.getVisibility() != View.INVISIBLE) {
                handler.removeCallbacks(hideTask);
                ViewVisibilityUtils.setInvisible(textView);
            }
        }
    }

    public void cancelHide() {
        if (hideTask != null && handler != null) {
            handler.removeCallbacks(hideTask);
        }
    }

    public void showText(int resId) {
        showTextWithIcon(resId, false);
    }

    public void showTextWithIcon(final int resId, final boolean needIcon) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showTextWithIcon(resId, needIcon);
                }
            });
        } else {
            if (textView == null) {
                return;
            }
            // Cancelling first restarts the three-second timer, so a new hint stays for its full
            // time instead of vanishing on the old hint's timer.
            if (textView.getVisibility() == View.VISIBLE) {
                cancelHide();
            }
            if (contextRef == null || contextRef.get() == null) {
                return;
            }
            Context context = contextRef.get();
            if (needIcon) {
                // The icon is loaded only once and sized to 12dp square; setCompoundDrawables
                // needs those bounds to be set.
                if(icon == null) {
                    icon = context.getResources().getDrawable(R.drawable.ipc_main_icon_small_warm);
                    int size = (int) ScreenHelper.dpToPx(context.getApplicationContext(), 12);
                    icon.setBounds(0, 0, size, size);
                }
                textView.setCompoundDrawables(icon, null, null, null);
            } else {
                textView.setCompoundDrawables(null, null, null, null);
            }

            textView.setText(context.getResources().getString(resId));
            textView.setVisibility(View.VISIBLE);
            scheduleHide();
        }
    }

    public Handler handler;
    /**
     * A single Runnable is reused, so removeCallbacks clears every pending hide at once.
     */
    public Runnable hideTask;

    public void scheduleHide() {
        if (hideTask == null) {
            hideTask = new Runnable() {
                @Override
                public void run() {
                    ViewVisibilityUtils.setInvisible(textView);
                }
            };
        }
        handler.postDelayed(hideTask, 3000L);
    }
}
