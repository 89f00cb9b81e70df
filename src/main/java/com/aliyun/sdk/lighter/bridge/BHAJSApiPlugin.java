package com.aliyun.sdk.lighter.bridge;

import android.content.Context;
import android.content.Intent;
import android.content.MutableContextWrapper;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.sdk.lighter.webview.protocol.IBHAWebView;

public abstract class BHAJSApiPlugin {

    public static final int REQUEST_TAKE_PHOTO = 4001;
    public static final int REQUEST_PICK_PHOTO = 4002;
    public static final int REQUEST_PICK_PHONE = 4003;
    public static final int REQUEST_MULTI_PICK_PHOTO = 4004;

    /**
     * Any Throwable from execute is logged and reported as false, the same as an unhandled action.
     */
    public boolean executeSafe(String action, String arg, BHACallBackContext callBackContext) {
        try {
            return execute(action, arg, callBackContext);
        } catch (Throwable e) {
            ALog.e("BHAJSBridge", e.getMessage());
        }

        return false;
    }


    /**
     * Executes the request.
     *
     * @param action          The action to execute.
     * @param args            The arguments in JSON form.
     * @param callbackContext The callback context used when calling back into JavaScript.
     * @return                Whether the action was valid.
     */
    public abstract  boolean execute(String action, String args, BHACallBackContext callbackContext)
            ;

    /**
     * Marks the plugin as alive again.
     */
    public void onResume() {
        isAlive = true;
    }

    /**
     * Marks the plugin as no longer alive.
     */
    public void onPause() {
        isAlive = false;
    }

    /**
     * Receives an activity result; does nothing by default.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Marks the plugin as no longer alive.
     */
    public void onDestroy() {
        isAlive = false;
    }

    /**
     * Receives scroll changes of the webview; does nothing by default.
     */
    public void onScrollChanged(int x, int y, int oldx, int oldy){

    }

    /**
     * A MutableContextWrapper is unwrapped to its base context; any other context is returned as
     * given. It is null until initialize runs.
     */
    public Context getContext() {
        if (mContext instanceof MutableContextWrapper) {
            return ((MutableContextWrapper) mContext).getBaseContext();
        }
        return mContext;
    }

    /**
     * This must run before getContext or mWebView are used.
     */
    public void initialize(Context context, IBHAWebView webView) {
        mContext = context;
        mWebView = webView;
    }

    /**
     * Starts true; onPause and onDestroy clear it, and only onResume sets it again.
     */
    public boolean isAlive = true;

    public Object paramObj;

    public Context mContext;

    public IBHAWebView mWebView;
}
