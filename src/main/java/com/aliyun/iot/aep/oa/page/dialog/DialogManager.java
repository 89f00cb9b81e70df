/*
 * Builds one dialog once, in the constructor, holding a tip text, a cancel button and a
 * slide-to-verify SeekBar, at four fifths of the screen width and not closable by touching outside
 * it. Dragging the bar to its maximum notifies the listener, shows the tip in white and disables
 * the bar. Cancel notifies the listener and then dismisses. setSeekBarDialogLoading and
 * setSeekBarDialogSuccessful swap the thumb image and tip text. showDialog restores the key thumb,
 * and dismissSeekBarDialog rewinds and re-enables the bar so the same dialog can be shown again.
 */
package com.aliyun.iot.aep.oa.page.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.ailabs.tg.utils.ScreenUtils;
import com.aliyun.iot.aep.Util.PixelTool;
import com.aliyun.iot.aep.sdk.login.oa.ui.R;

public class DialogManager {
    public Dialog mDialog;
    public Context mContext;
    public SeekBar seekBar;
    /**
     * May stay null; every callback site checks it first, so events before
     * setOnDialogClickListener are silently dropped.
     */
    public OnDialogClickListener mListener;
    public TextView tv;

    public DialogManager(Context context) {
        this.mContext = context;
        // setDialogHint reads mContext, so the context must be assigned before this call.
        setDialogHint();
    }

    /**
     * 设置滑动控件的样式
     */
    private void setSeekbarThumb(SeekBar seekBar, Drawable drawable) {
        // Copying the current thumb's bounds keeps the new drawable at the size and place the bar
        // already laid out.
        drawable.setBounds(seekBar.getThumb().getBounds());
        seekBar.setThumb(drawable);
        seekBar.setThumbOffset(PixelTool.dp2px(mContext,32.0F));
    }

    /**
     * dismiss dialog view
     */
    public void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) { //防止Dialog显示错误
            mDialog.dismiss();
        }
    }

    public void dismissSeekBarDialog() {
        if (mDialog != null && mDialog.isShowing()) { //防止Dialog显示错误
            mDialog.dismiss();
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
            seekBar.setEnabled(true);
            // The thumb offset is the measured width minus the progress drawable width plus right
            // padding plus 6, e.g. 600 - 540 + 20 + 6 = 86; before any layout the measured width
            // is 0.
            int seekbarWidth= seekBar.getMeasuredWidth();
            int dW=seekBar.getProgressDrawable().getBounds().width();
            int pR=seekBar.getPaddingRight();
            seekBar.setThumbOffset(seekbarWidth-dW+pR+6);
        }


    }

    /**
     * dialog  点击事件
     */
    public void setDialogHint() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.custom_dialog_hint_title, null);
        tv = (TextView) view.findViewById(R.id.tv_verification_tips);
        TextView cancel = (TextView) view.findViewById(R.id.tv_cancel);
        this.seekBar = (SeekBar) view.findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @SuppressLint("UseCompatLoadingForDrawables")
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Compares the bar's own progress with its maximum, so success fires only on
                // reaching the very end; disabling the bar then blocks further drags until
                // dismissSeekBarDialog re-enables it.
                if (seekBar.getProgress() == seekBar.getMax()) {
                    if (mListener != null) {
                        mListener.onProgressChangedSuccess();
                    }
                    tv.setVisibility(View.VISIBLE);
                    tv.setTextColor(Color.WHITE);
                    seekBar.setEnabled(false);
                } else {
                    // Any position short of the maximum hides the tip again.
                    tv.setVisibility(View.GONE);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onCancelClick();
                }
                // The listener runs before the dialog closes, so it still sees the dialog showing.
                dismissDialog();
            }
        });

        mDialog = new Dialog(mContext, R.style.Theme_AudioDialog);
        mDialog.setContentView(view);
        mDialog.setCanceledOnTouchOutside(false);
        Window window = mDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The dialog width is 80% of the screen width, truncated, e.g. 1080 px gives 864.
        int windowWidth = (int) (ScreenUtils.getScreenWidth(mContext) * 0.8);
        params.width = windowWidth;
        window.setAttributes(params);
        mDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * set  Dialog  callback  interface
     * (监听事件)
     */
    public void setOnDialogClickListener(OnDialogClickListener dialogClickListener) {
        mListener = dialogClickListener;
    }

    public void setSeekBarDialogLoading() {
        if (seekBar != null) {
            Drawable seekbarLoadingThumb = mContext.getResources().getDrawable(R.drawable.icon_seekbar_loading);
            setSeekbarThumb(seekBar,seekbarLoadingThumb);
            if (tv != null) {
                tv.setText(R.string.verify_Loading);
            }
        }

    }

    public void setSeekBarDialogSuccessful() {
        if (seekBar != null) {
            Drawable seekbarLoadingThumb = mContext.getResources().getDrawable(R.drawable.icon_seekbar_success);
            setSeekbarThumb(seekBar,seekbarLoadingThumb);
            if (tv != null) {
                tv.setText(R.string.verify_successful);
            }
        }
    }

    /**
     * Shows first, then drops the bar background and puts back the key thumb at offset 0, undoing
     * any loading or success thumb left from an earlier round.
     */
    public void showDialog() {
        if (mDialog != null) {
            mDialog.show();
        }
        if (seekBar != null) {
            seekBar.setBackground(null);
            Drawable seekbarKeyThumb = mContext.getResources().getDrawable(R.drawable.icon_slide_key);
            seekBar.setThumb(seekbarKeyThumb);
            seekBar.setThumbOffset(0);
        }
    }
}
