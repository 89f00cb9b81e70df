/*
 * Shows a small loading dialog while BonePluginLoadHelper prepares a plugin page. open(url,
 * listener) skips the dialog when isLoaded reports the plugin ready. Otherwise it shows the
 * dialog, sends each progress amount to the bar on the UI thread, and dismisses before calling the
 * listener. The other open overloads navigate with Router on both success and failure, so the page
 * opens however loading ends.
 */
package com.aliyun.alink.page.rn.preload;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.alink.page.rn.R;
import com.aliyun.iot.aep.component.router.Router;


public class BoneProgressDialog extends Dialog{

    public BGAProgressBar progressBar = null;
    public BonePluginLoadHelper loadHelper;
    public Activity activity;

    public BoneProgressDialog(@NonNull Context context) {
        this(context,0);
    }

    public BoneProgressDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        initDialog(context);
    }

    public void open(final String url, Bundle bundle){
        open(url, new OnLoadCompleteListener() {
            @Override
            public void onSuccess() {
                Router.getInstance().toUrl(activity,url,bundle);
            }

            @Override
            public void onFailure(int code, String message) {
                Router.getInstance().toUrl(activity,url,bundle);
            }
        });
    }

    public void open(final String url, final Integer requestCode, final Bundle bundle){
        open(url, new OnLoadCompleteListener() {
            @Override
            public void onSuccess() {
                Router.getInstance().toUrlForResult(activity,url, requestCode,bundle);
            }

            @Override
            public void onFailure(int code, String message) {
                Router.getInstance().toUrlForResult(activity,url,requestCode,bundle);
            }
        });
    }
    
    public void open(final String url, final Integer requestCode){
        open(url, new OnLoadCompleteListener() {
            @Override
            public void onSuccess() {
                Router.getInstance().toUrlForResult(activity,url, requestCode);
            }

            @Override
            public void onFailure(int code, String message) {
                Router.getInstance().toUrlForResult(activity,url,requestCode);
            }
        });
    }

    public void open(final String url, final OnLoadCompleteListener listener){

        final PluginLoadTracker tracker = new PluginLoadTracker(url,listener);

        // Here the listener is called synchronously on the caller's thread, and the dialog, not
        // shown, is only dismissed.
        if (loadHelper.isLoaded(url)) {
            tracker.onSuccess();
            dismiss();
        } else {
            //loading page
            show();

            loadHelper.loadPlugin(url, new OnLoadProgressChangedListener(){
                @Override
                public void onLoadProgressChange(final int progress) {
                    // Progress, failure and success are all posted to the UI thread before they
                    // touch the dialog or the tracker.
                    ThreadTools.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setProgress(progress);
                        }
                    });
                }

                @Override
                public void onFailure(final int errorCode, final String msg) {
                    ThreadTools.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Dismissing first means the dialog is gone before the overloads above
                            // navigate.
                            dismiss();
                            tracker.onFailure(errorCode,msg);

                        }
                    });
                }

                @Override
                public void onSuccess() {
                    ThreadTools.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                            tracker.onSuccess();
                        }
                    });
                }
            });
        }

    }

    public final void initDialog(Context context) {
        Window window = getWindow();
        // Android requires requestFeature before setContentView.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.page_rn_dialog_loading);

        float screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        // Gives a square 35% of the screen width; for example, a 1080-pixel-wide screen gives 378
        // by 378.
        int width = (int)(screenWidth * 0.35F);
        int height = width;

        WindowManager.LayoutParams params = window.getAttributes();
        params.width = width;
        params.height = height;
        params.gravity = Gravity.CENTER;
        params.dimAmount = 0F;

        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setAttributes(params);

        // Back can cancel the dialog, but nothing in this class stops the loading, so its
        // callbacks still run and navigate afterwards.
        setCancelable(true);
        setCanceledOnTouchOutside(false);

        // The bar lookup searches the content view, so it must follow setContentView.
        initProgressBar();

        loadHelper = new BonePluginLoadHelper(context);
        // Both constructors reach this cast, so the context must be an Activity or construction
        // throws ClassCastException.
        activity = (Activity)context;
    }

    public final void initProgressBar() {
        progressBar = (BGAProgressBar) findViewById(R.id.bga_progress_bar);
    }

    public final void setProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }
}
