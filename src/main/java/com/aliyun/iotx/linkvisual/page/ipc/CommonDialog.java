/*
 * Builds and shows an app-styled alert with a message, an optional title, an optional exit button
 * and a confirm button. CommonDialogBuilder only gathers settings; its show() passes them to
 * create. create shows the AlertDialog first, swaps in its own layout and then binds each view
 * from the builder. Unset text and colors keep the layout's defaults, and both buttons dismiss the
 * dialog before calling their listener.
 */
package com.aliyun.iotx.linkvisual.page.ipc;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public class CommonDialog {

    /**
     * All fields are public; title and showExitButton are read from them in the same way as the
     * values set through the setters.
     */
    public static class CommonDialogBuilder {
        public Context context;
        public CharSequence title;
        public CharSequence message;
        public boolean showExitButton = true;
        public String exitText;
        /**
         * -1 marks the color as unset, which leaves the layout's own text color; the same holds
         * for successColor.
         */
        public int exitColor = -1;
        public OnDialogClickListener2 exitListener;
        public int successColor = -1;
        /**
         * CENTER is the default and means the layout's gravity is kept, so only other values are
         * applied to the message.
         */
        public int gravity = Gravity.CENTER;
        public String successText;
        public OnDialogClickListener2 successListener;

        public CommonDialogBuilder(Context context) {
            this.context = context;
        }

        public CommonDialogBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public CommonDialogBuilder setExitColor(int exitColor) {
            this.exitColor = exitColor;
            return this;
        }

        public CommonDialogBuilder setSuccessColor(int successColor) {
            this.successColor = successColor;
            return this;
        }

        public CommonDialogBuilder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }


        public CommonDialogBuilder setSuccessText(String text) {
            this.successText = text;
            return this;
        }

        public CommonDialogBuilder setExitText(String exitText) {
            this.exitText = exitText;
            return this;
        }

        public CommonDialogBuilder setSuccessListener(OnDialogClickListener2 successListener) {
            this.successListener = successListener;
            return this;
        }

        public CommonDialogBuilder setExitListener(OnDialogClickListener2 exitListener) {
            this.exitListener = exitListener;
            return this;
        }

        /**
         * The dialog returned by create is already on screen.
         */
        public AlertDialog show() {
            return CommonDialog.create(this);
        }
    }

    public interface OnDialogClickListener2 {
        void onClick();
    }

    public static AlertDialog create(final CommonDialogBuilder builder) {
        final AlertDialog dialog = new AlertDialog.Builder(builder.context, R.style.IPC_CustomDialog).create();
        // Only outside touches are disabled; the back key can still cancel the dialog, because
        // cancelable is left at its default.
        dialog.setCanceledOnTouchOutside(false);
        // The dialog must be shown before its content is set: AlertDialog installs its own content
        // when first shown, which would otherwise replace this layout.
        dialog.show();
        final Window window = dialog.getWindow();
        window.setContentView(R.layout.ipc_dialog_common);
        // AlertDialog sets this flag when it has no text-input view; clearing it lets the window
        // use the soft keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        final TextView tvMsg = window.findViewById(R.id.tv_msg);
        if (builder.gravity != Gravity.CENTER) {
            tvMsg.setGravity(builder.gravity);
        }
        tvMsg.setText(builder.message);
        final TextView tvTitle = window.findViewById(R.id.tv_title);


        // The message's bottom margin is 10dp when there is no title and 25dp when there is one.
        int tvMsgMarginBottom = 0;
        // 设置标题
        if (TextUtils.isEmpty(builder.title)) {
            ViewVisibilityUtils.hide(tvTitle);
            tvMsgMarginBottom = (int) ScreenHelper.dpToPx(tvTitle.getContext(), 10);
        } else {
            tvTitle.setText(builder.title);
            ViewVisibilityUtils.show(tvTitle);
            tvMsgMarginBottom = (int) ScreenHelper.dpToPx(tvTitle.getContext(), 25);
        }

        final LinearLayout.LayoutParams tvMsgParam = (LinearLayout.LayoutParams) tvMsg.getLayoutParams();
        tvMsgParam.bottomMargin = tvMsgMarginBottom;
        tvMsg.setLayoutParams(tvMsgParam);

        final View verticalLine = window.findViewById(R.id.line_vertical);
        final TextView exitText = window.findViewById(R.id.exit);
        final TextView successText = window.findViewById(R.id.success);

        // When the exit button is hidden, the divider is hidden with it, so the confirm button
        // stands alone.
        if (builder.showExitButton) {
            //设置按钮
            if (!TextUtils.isEmpty(builder.exitText)) {
                exitText.setText(builder.exitText);
            }
            if (builder.exitColor != -1) {
                exitText.setTextColor(builder.exitColor);
            }
            exitText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismiss can throw if the window is already gone; the error is ignored so the
                    // listener still runs.
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        //ignore
                    }
                    if (builder.exitListener != null) {
                        builder.exitListener.onClick();
                    }
                }
            });
            ViewVisibilityUtils.show(verticalLine, exitText);
        } else {
            ViewVisibilityUtils.hide(verticalLine, exitText);
        }
        if (!TextUtils.isEmpty(builder.successText)) {
            successText.setText(builder.successText);
        }
        if (builder.successColor != -1) {
            successText.setTextColor(builder.successColor);
        }
        successText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    //ignore
                }
                if (builder.successListener != null) {
                    builder.successListener.onClick();
                }
            }
        });
        return dialog;
    }
}
