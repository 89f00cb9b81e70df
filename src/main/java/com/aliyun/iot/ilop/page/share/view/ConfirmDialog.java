/*
 * A confirmation dialog with a title and two text buttons, inflated from share_confirm_dialog.
 * Callers store the title and button text ids and the click listeners through the setters. When
 * the dialog is first shown, onCreate reads those fields once into the views and then sizes the
 * window, so setters called after that only change the fields, not what is on screen.
 */
package com.aliyun.iot.ilop.page.share.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aliyun.iot.ilop.share.R;

public class ConfirmDialog extends AlertDialog {

    public View.OnClickListener negativeClickListener = null;
    public View.OnClickListener positiveClickListener = null;
    public TextView tvTitle;
    public TextView tvNegativeButton;
    public TextView tvPositiveButton;

    /**
     * A zero or negative id leaves the matching view with the text from the layout, because of the
     * > 0 checks in initView.
     */
    public int titleId = 0;
    public int subTitleId = 0;
    public int positiveStrId = 0;
    public int negativeStrId = 0;

    public ConfirmDialog(@NonNull Context context) {
        super(context);
    }

    public ConfirmDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public ConfirmDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because findViewById looks up the ids in it.
        setContentView(R.layout.share_confirm_dialog);
        initView();
        initDialog();

    }

    private void initDialog() {
        Window window = getWindow();
        window.setBackgroundDrawableResource(R.drawable.ilop_share_confirm_dialog);
        android.view.WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
        // Gives a fixed width of 270 dp converted to pixels, for example 540 px at density 2.0.
        p.width = dip2px(getContext(), 270);
        window.setAttributes(p); // 设置生效
        // Touches outside the dialog do not cancel it, but the back key still follows the
        // cancelable setting.
        setCanceledOnTouchOutside(false);
    }

    private void initView() {
        tvTitle = findViewById(R.id.share_confirm_dialog_title);
        tvNegativeButton = findViewById(R.id.share_confirm_dialog_sub_negative_button);
        tvPositiveButton = findViewById(R.id.share_confirm_dialog_sub_positive_button);

        if (titleId > 0) {
            tvTitle.setText(titleId);
        }
        if (positiveStrId > 0) {
            tvPositiveButton.setText(positiveStrId);
        }

        if (negativeStrId > 0) {
            tvNegativeButton.setText(negativeStrId);
        }

        // Nothing here dismisses the dialog on a click, so a listener that should close it must
        // call dismiss itself.
        tvPositiveButton.setOnClickListener(positiveClickListener);
        tvNegativeButton.setOnClickListener(negativeClickListener);
    }

    @Override
    public void setTitle(int titleId) {
        this.titleId = titleId;
    }


    /**
     * 设置按钮左文字
     *
     * @param negativeStrId
     */
    public void setNegativeStr(int negativeStrId) {
        this.negativeStrId = negativeStrId;
    }


    /**
     * 设置按钮右文字
     *
     * @param positiveStrId
     */
    public void setPositiveStr(int positiveStrId) {
        this.positiveStrId = positiveStrId;
    }

    /**
     * 设置左按钮点击监听
     *
     * @param listener
     */
    public void setNegativeListener(View.OnClickListener listener) {
        this.negativeClickListener = listener;
    }

    /**
     * 设置右按钮点击监听
     *
     * @param listener
     */
    public void setPositiveListener(View.OnClickListener listener) {
        this.positiveClickListener = listener;
    }


    /**
     * dip转为PX
     */
    public int dip2px(Context context, float dipValue) {
        float fontScale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 1.75 is 17.5,
        // plus 0.5 gives 18.
        return (int) (dipValue * fontScale + 0.5f);
    }




}
