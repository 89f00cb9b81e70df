/*
 * Shows a small progress dialog while a hybrid page is preloaded, and skips the dialog when
 * everything is already cached. open takes the target page from a "hybrid" URI and asks
 * BHAPreloadManager.isLoaded. It then either reports 100 and success straight away, or shows
 * itself and starts preload with a LoadCallback wrapping the caller's listener.
 */
package com.aliyun.sdk.lighter.enhance;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.sdk.lighter.R;
import com.aliyun.sdk.lighter.utils.BHALogUtils;



public class BHAPreloadProgressDialog extends Dialog {
    public Activity activity;
    public BHAProgressLoadBar progressBar = null;
    public BHAPreloadManager preloadManager;


    public BHAPreloadProgressDialog(@NonNull Context context) {
        this(context, 0);
    }

    public BHAPreloadProgressDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        initDialog(context);
    }

    /**
     * requestFeature must come before setContentView, because Android rejects it once content is
     * set. The window is a square of 30% of the screen width, e.g. 1080 px wide gives 324 x 324,
     * with a transparent background and no dimming. Back cancels the dialog, but touches outside
     * it do not.
     */
    public final void initDialog(Context context) {
        Window window = getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.bha_dialog_progress);
        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        int dialogNewWidth = (int) (screenWidth * 0.3f);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = dialogNewWidth;
        params.height = dialogNewWidth;
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.dimAmount = 0f;
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setAttributes(params);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        findViews();
        preloadManager = new BHAPreloadManager(context);
        // The context must be an Activity; any other context throws ClassCastException here.
        activity = (Activity) context;
    }

    public final void findViews() {
        progressBar = (BHAProgressLoadBar) findViewById(R.id.bga_progress_bar);
    }

    /**
     * Does nothing when the layout has no view with id bga_progress_bar.
     */
    public void setBgaProgressBarProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    /**
     * Only URIs whose host is "hybrid" go further. The target page is the "page" query parameter
     * (getQueryParameter already decodes it). Any other host returns without calling the listener.
     */
    public void open(String pageName, JSONObject params, OnLoadCompleteListener onLoadCompleteListener) {
        String urlString = null;
        try {
            Uri uri = Uri.parse(pageName);
            if (uri == null) {
                return;
            }
            // getHost() is null for a URI without an authority; the exception is caught and
            // logged, and open returns because urlString stays null.
            if (uri.getHost().equals("hybrid")) {
                urlString = uri.getQueryParameter("page");
            } else {
                return;
            }
        } catch (Exception e) {
            BHALogUtils.logi("BHAPreloadProgressDialog", "处理Hybrid页面参数异常，错误信息为：" + e.toString());
        }
        if (urlString == null) {
            return;
        }
        LoadCallback callback = new LoadCallback(onLoadCompleteListener);
        boolean isLoaded = preloadManager.isLoaded(urlString, params);
        if (!isLoaded) {
            show();
            preloadManager.preload(urlString, params, callback);
        } else {
            callback.onLoadProgressChange(100);
            callback.onSuccess(params);
        }
    }
}
