/*
 * Builds an alert dialog in code through LinkAlertDialog.Builder. The setters only record values,
 * and create() assembles a rounded white vertical layout of title, message, optional input field
 * and a row of buttons. It stores the created views in the dialog's fields so callers can reach
 * them through the getters. Parts left without text are hidden or never built, so some getters can
 * return null. Buttons run their OnClickListener with the dialog, or dismiss it when none was
 * given.
 */
package com.aliyun.iot.link.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The app's alert: a title, a message (or, of type TYPE_INPUT, a text field) and up to two
 * buttons, each with its colour and its action.
 */
public class LinkAlertDialog extends Dialog {

    /**
     * create() only tests for TYPE_INPUT; TYPE_MESSAGE, TYPE_TIP and any other value all build the
     * layout without an input field.
     */
    public static final int TYPE_MESSAGE = 0;
    public static final int TYPE_TIP = 1;
    public static final int TYPE_INPUT = 2;

    private static final int COLOR_TEXT = 0xFF333333;
    private static final int COLOR_MESSAGE = 0xFF666666;
    private static final int COLOR_BUTTON = 0xFF0079FF;

    public interface OnClickListener {
        void onClick(LinkAlertDialog dialog);
    }

    /**
     * Filled only by Builder.create(); inputEt stays null unless the type is TYPE_INPUT, and each
     * button stays null when its text was never set.
     */
    private TextView titleView;
    private TextView messageView;
    private EditText inputEt;
    private TextView positiveButton;
    private TextView negativeButton;

    /**
     * Protected, so dialogs are made through Builder.create().
     */
    protected LinkAlertDialog(Context context) {
        super(context);
    }

    public TextView getMessageView() {
        return messageView;
    }

    public EditText getInputEt() {
        return inputEt;
    }

    /**
     * The text of the input field; "" for a dialog without one.
     */
    public String getInputText() {
        return inputEt == null ? "" : inputEt.getText().toString();
    }

    public TextView getPositiveButton() {
        return positiveButton;
    }

    public TextView getNegativeButton() {
        return negativeButton;
    }

    /**
     * Holds the settings until create(); each create() call builds a new dialog from the values
     * set so far, so one builder can make several.
     */
    public static class Builder {
        private final Context context;
        private int type = TYPE_MESSAGE;
        private CharSequence title;
        private CharSequence message;
        private String input;
        private String inputHint;
        /**
         * 0, the default, or any negative value means no length limit on the input.
         */
        private int inputMaxLength;
        private boolean cancelable = true;
        /**
         * Only matters while cancelable is true; create() combines the two.
         */
        private boolean canceledOnTouchOutside = true;
        private boolean messageNeedBold;
        /**
         * 0 or less keeps create()'s default of 14 sp.
         */
        private int messageTextSize;
        private String positiveText;
        /**
         * Buttons get COLOR_BUTTON when no colour is passed.
         */
        private int positiveColor = COLOR_BUTTON;
        private OnClickListener positiveListener;
        private String negativeText;
        private int negativeColor = COLOR_BUTTON;
        private OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setInput(String input) {
            this.input = input;
            return this;
        }

        public Builder setInputHint(String inputHint) {
            this.inputHint = inputHint;
            return this;
        }

        public Builder setInputMaxLength(int inputMaxLength) {
            this.inputMaxLength = inputMaxLength;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setMessageNeedBold(boolean messageNeedBold) {
            this.messageNeedBold = messageNeedBold;
            return this;
        }

        /**
         * In sp.
         */
        public Builder setMessageTextSize(int messageTextSize) {
            this.messageTextSize = messageTextSize;
            return this;
        }

        public Builder setPositiveButton(String text, OnClickListener listener) {
            return setPositiveButton(text, COLOR_BUTTON, listener);
        }

        public Builder setPositiveButton(String text, int color, OnClickListener listener) {
            positiveText = text;
            positiveColor = color;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, OnClickListener listener) {
            return setNegativeButton(text, COLOR_BUTTON, listener);
        }

        public Builder setNegativeButton(String text, int color, OnClickListener listener) {
            negativeText = text;
            negativeColor = color;
            negativeListener = listener;
            return this;
        }

        public LinkAlertDialog create() {
            final LinkAlertDialog dialog = new LinkAlertDialog(context);
            // Must come before setContentView, since Android refuses window features once content
            // has been added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(cancelable);
            // A non-cancelable dialog never closes on an outside touch: setCancelable(false) with
            // setCanceledOnTouchOutside(true) still gives false here.
            dialog.setCanceledOnTouchOutside(cancelable && canceledOnTouchOutside);

            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            GradientDrawable background = new GradientDrawable();
            background.setColor(0xFFFFFFFF);
            background.setCornerRadius(dp(12));
            root.setBackground(background);
            // Keeps a dialog with short texts from shrinking below 270 dp wide.
            root.setMinimumWidth(dp(270));

            dialog.titleView = new TextView(context);
            dialog.titleView.setId(R.id.link_alert_dialog_title);
            dialog.titleView.setGravity(Gravity.CENTER);
            dialog.titleView.setTextColor(COLOR_TEXT);
            dialog.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            dialog.titleView.setTypeface(Typeface.DEFAULT_BOLD);
            dialog.titleView.setPadding(dp(20), dp(20), dp(20), 0);
            dialog.titleView.setText(title);
            // A null or empty title removes the view from the layout (GONE) instead of leaving
            // blank padding.
            dialog.titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
            root.addView(dialog.titleView, matchWrap());

            dialog.messageView = new TextView(context);
            dialog.messageView.setId(R.id.link_alert_dialog_message);
            dialog.messageView.setGravity(Gravity.CENTER);
            dialog.messageView.setTextColor(COLOR_MESSAGE);
            // For example, setMessageTextSize(16) gives 16 sp; the unset value 0 falls back to 14
            // sp.
            dialog.messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, messageTextSize > 0 ? messageTextSize : 14);
            if (messageNeedBold) {
                dialog.messageView.setTypeface(Typeface.DEFAULT_BOLD);
            }
            dialog.messageView.setPadding(dp(20), dp(12), dp(20), dp(4));
            dialog.messageView.setText(message);
            dialog.messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
            root.addView(dialog.messageView, matchWrap());

            // The input field sits below the message; the message is still built and shows when
            // set, so an input dialog can carry both.
            if (type == TYPE_INPUT) {
                dialog.inputEt = new EditText(context);
                dialog.inputEt.setId(R.id.link_alert_dialog_input);
                dialog.inputEt.setSingleLine(true);
                dialog.inputEt.setHint(inputHint);
                if (inputMaxLength > 0) {
                    dialog.inputEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(inputMaxLength)});
                }
                if (input != null) {
                    dialog.inputEt.setText(input);
                    // Puts the cursor after the prefilled text so typing continues it.
                    dialog.inputEt.setSelection(dialog.inputEt.getText().length());
                }
                LinearLayout.LayoutParams params = matchWrap();
                params.setMargins(dp(20), dp(12), dp(20), 0);
                root.addView(dialog.inputEt, params);
            }

            LinearLayout buttons = new LinearLayout(context);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams buttonsParams = matchWrap();
            buttonsParams.topMargin = dp(16);
            root.addView(buttons, buttonsParams);
            // The negative button is added first, so it sits on the left and the positive on the
            // right. Both have width 0 and weight 1, so two buttons split the row evenly and one
            // alone fills it. With neither set, the row stays empty but keeps its 16 dp top
            // margin.
            if (negativeText != null) {
                dialog.negativeButton = button(dialog, R.id.link_alert_dialog_negative, negativeText, negativeColor, negativeListener);
                buttons.addView(dialog.negativeButton, new LinearLayout.LayoutParams(0, dp(48), 1));
            }
            if (positiveText != null) {
                dialog.positiveButton = button(dialog, R.id.link_alert_dialog_positive, positiveText, positiveColor, positiveListener);
                buttons.addView(dialog.positiveButton, new LinearLayout.LayoutParams(0, dp(48), 1));
            }

            dialog.setContentView(root);
            if (dialog.getWindow() != null) {
                // A transparent window background lets the rounded corners of root show instead of
                // the window's default frame.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            }
            return dialog;
        }

        /**
         * Without a listener, a click dismisses the dialog; with one, the dialog stays open unless
         * the listener closes it, which lets the listener check getInputText() first.
         */
        private TextView button(final LinkAlertDialog dialog, int id, String text, int color, final OnClickListener listener) {
            TextView button = new TextView(context);
            button.setId(id);
            button.setGravity(Gravity.CENTER);
            button.setText(text);
            button.setTextColor(color);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(dialog);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            return button;
        }

        private LinearLayout.LayoutParams matchWrap() {
            return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        /**
         * Converts dp to pixels for the current screen, truncating: at density 2.0, dp(12) is 24
         * px, and at 1.5, dp(270) is 405 px.
         */
        private int dp(int value) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
        }
    }
}
