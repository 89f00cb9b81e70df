/*
 * Collects a title, content text and an outside-cancel flag, then builds either a
 * SimpleAlertDialog or a SimpleDialog. Each dialog uses the ilop_message_Dialog theme, a window
 * sized to match its parent, and cancel and confirm labels from string resources. Each build runs
 * inside try/catch/finally, so an exception during setup yields null. The finally block clears the
 * stored context, title and content, so a builder serves one build only. Create a new builder for
 * each dialog.
 */
package com.aliyun.iot.ilop.page.message.base.viewcomponent.dialog;

import android.app.Activity;
import android.content.Context;

import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.ilop.page.message.R;
import com.aliyun.iot.ilop.page.message.utils.ResourceUtil;

public class SimpleDialogBuilder {

    public static final String TAG = "SimpleDialogBuilder";

    public Context mContext;

    public String mTitle;

    public String mContent;

    /**
     * Passed to Dialog.setCancelable. It defaults to true, and release does not reset it.
     */
    public boolean cancelable = true;


    public SimpleDialogBuilder(Activity context) {
        // The Activity is held only until the first build call clears it.
        this.mContext = context;

    }

    /**
     * The setters only store values and return this for chaining. Nothing reaches a dialog until a
     * build call.
     */
    public SimpleDialogBuilder setTitle(String title) {
        this.mTitle = title;
        return this;
    }

    public SimpleDialogBuilder setContent(String content) {
        this.mContent = content;

        return this;
    }

    public SimpleDialogBuilder setOutsideCancelable(boolean cancelable){
        this.cancelable = cancelable;
        return this;
    }

    public SimpleAlertDialog buildSimpleAlertDialog(SimpleAlertDialog.OnButtonClickListener listener){
        SimpleAlertDialog dialog = null;
        try {
            dialog = new SimpleAlertDialog(mContext, R.style.ilop_message_Dialog);
            // -1 is MATCH_PARENT, so the window fills the width and height of its parent.
            dialog.getWindow().setLayout(-1, -1);
            dialog.setCancelable(cancelable);
            // With a null listener the buttons get no click handlers at all.
            if (null != listener) {
                dialog.setOnButtonClickListener(listener);
            }
            dialog.setCancleBtnText(ResourceUtil.getString(R.string.component_cancel));
            dialog.setConfirmBtnText(ResourceUtil.getString(R.string.message_makesure));
            // A null title hides the title view. Null content leaves the tip as the layout defines
            // it.
            dialog.setTitle(mTitle);
            dialog.setContent(mContent);
        }catch (Exception e){
            e.printStackTrace();
            dialog = null;  //防止创建过程出现异常
        }finally {
            // Runs on success, on an exception and on an early return, so the builder is emptied
            // after every build call.
            release();
        }
        return dialog;
    }

    public SimpleDialog buildSimpleDialog(SimpleDialog.OnButtonClickListener listener, int style) {
        SimpleDialog dialog = null;

        try {
            dialog = new SimpleDialog(mContext, R.style.ilop_message_Dialog);
            dialog.getWindow().setLayout(-1, -1);
            dialog.setCancelable(cancelable);
            if (null != listener) {
                dialog.setOnButtonClickListener(listener);
            }

            // For example, style 2 shows the cancel and confirm pair and style 1 shows a single
            // confirm button. Style 0 logs an error and returns null, and the finally block still
            // clears the builder.
            if(SimpleDialog.STYLE_NORMAL == style){
                initNormalStyle(dialog);
            }else if(SimpleDialog.STYLE_ALERT == style){
                initAlertStyle(dialog);
            }else{
                ILog.e(TAG, "there must have a style to be settled!");
                return null;
            }
        }catch (Exception e){
            e.printStackTrace();
            dialog = null;  //防止创建过程出现异常
        }finally {
            release();
        }
        return dialog;

    }

    /**
     * The style must be set before the title and labels, because it decides which bar is visible.
     */
    private void initNormalStyle(SimpleDialog dialog){
        dialog.initNormalStyle();
        dialog.setTitle(mTitle);
        dialog.setContent(mContent);

        dialog.setBootomLeftBtnText(ResourceUtil.getString(R.string.component_cancel));
        dialog.setBottomRightBtnText(ResourceUtil.getString(R.string.message_makesure));
    }

    private void initAlertStyle(SimpleDialog dialog){
        dialog.initAlertStyle();
        dialog.setTitle(mTitle);
        dialog.setContent(mContent);

        dialog.setBottomSingleBtnText(ResourceUtil.getString(R.string.message_makesure));
    }



    /**
     * 释放资源
     */
    private void release() {
        mContext = null;
        mTitle = null;
        mContent = null;
    }

}
