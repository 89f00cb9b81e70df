/*
 * Shows a dialog with a title, a tip text and confirm and cancel buttons, and passes button taps
 * to a caller's listener. Both constructors inflate the alert layout through the overridden
 * setContentView, which also looks up every child view, so the fields are set before any setter
 * runs. A tap on the root view dismisses the dialog. Callers fill in text through the setters and
 * attach a listener. They call release to dismiss the dialog and drop the listener.
 */
package com.aliyun.iot.ilop.page.message.base.viewcomponent.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.customize.Customize;
import com.aliyun.iot.ilop.page.message.R;

public class SimpleAlertDialog extends Dialog{

    public LinearLayout mRootView;
    public LinearLayout mContentRealView;
    public TextView mTitle;
    public TextView mContentTip;
    public TextView mConfirmBtn;
    public TextView mCancleBtn;

    /**
     * Read each time a button is tapped, by the handlers set in setOnButtonClickListener. Once
     * release clears it, taps do nothing.
     */
    public OnButtonClickListener mListener;


    public SimpleAlertDialog(Context context) {
        // Theme id 0 lets Dialog fall back to the context's default dialog theme.
        this(context, 0);
    }

    public SimpleAlertDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.ilop_message_alertdialog);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Any later call with another layout also reruns initView, so the fields are looked up
        // again and become null for ids that layout lacks.
        super.setContentView(layoutResID);
        initView();
    }

    /**
     *  拿到子View
     */
    private void initView() {
        mRootView = (LinearLayout)findViewById(R.id.simple_alert_dialog_rootview);
        mContentRealView = (LinearLayout)findViewById(R.id.simple_alert_dialog_contentview);
        mTitle = findViewById(R.id.simple_alert_dialog_title);
        mContentTip = findViewById(R.id.simple_alert_dialog_tip_content);
        mConfirmBtn = findViewById(R.id.simple_alert_dialog_confirm_btn);
        mCancleBtn = findViewById(R.id.simple_alert_dialog_cancle_btn);
        // The dialog is dismissed only while it is showing, so a tap on an already hidden dialog
        // does nothing.
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != SimpleAlertDialog.this && SimpleAlertDialog.this.isShowing()) {
                    SimpleAlertDialog.this.dismiss();
                }
            }
        });
        // When Customize reports isCustomized, both button labels take the color_custom_action
        // color. Otherwise they keep the layout's colors.
        if (Customize.getInstance().isCustomized()) {
            mConfirmBtn.setTextColor(AApplication.getInstance().getResources().getColor(R.color.color_custom_action));
            mCancleBtn.setTextColor(AApplication.getInstance().getResources().getColor(R.color.color_custom_action));
        }


    }

    /**
     * 设置标题
     */
    public void setTitle(String title) {
        // A null or empty title sets the view to GONE, so it takes no space. Any other title is
        // shown.
        if(!TextUtils.isEmpty(title)) {
            mTitle.setVisibility(View.VISIBLE);
            mTitle.setText(title);
        }else {
            mTitle.setVisibility(View.GONE);
        }
    }

    /**
     * 设置内容
     */
    public void setContent(String content) {

        // Only a non-null string is applied and made visible. Null keeps the previous text and
        // visibility, while an empty string still shows an empty tip.
        if(null != content) {
            mContentTip.setText(content);
            mContentTip.setVisibility(View.VISIBLE);
        }

    }

    public void setConfirmBtnText(String text){
        if (null==mConfirmBtn){
            return;
        }
        // Null or empty text keeps the current label, which comes from the layout until a setter
        // changes it.
        if (TextUtils.isEmpty(text)){
            return;
        }
        mConfirmBtn.setText(text);
    }
    public void setCancleBtnText(String text){
        if (null==mCancleBtn){
            return;
        }
        if (TextUtils.isEmpty(text)){
            return;
        }
        mCancleBtn.setText(text);
    }

    /**
     * Both click handlers are installed here, so the buttons respond only after this call. Calling
     * it again only replaces the listener.
     */
    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.mListener=listener;
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null!=mListener){
                    mListener.onConfirmBtnClick(v);
                }
            }
        });
        mCancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null!=mListener){
                    mListener.onCancleBtnClick(v);
                }
            }
        });
    }

    public interface OnButtonClickListener{
        void onConfirmBtnClick(View v);
        void onCancleBtnClick(View v);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * 释放资源
     */
    public void release() {
        // Dismisses first, then clears the listener, so a pending tap finds no listener and is
        // ignored.
        dismiss();
        mListener=null;
    }



}
