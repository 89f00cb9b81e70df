/*
 * Builds its whole layout in code: a centred title above a row of two equal-width buttons,
 * negative on the left and positive on the right, with 16dp padding. Callers set the title and the
 * button texts after construction. Both clicks go to one listener that receives the dialog, and a
 * click does not dismiss the dialog.
 */
package com.aliyun.iot.ilop.page.ota.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aliyun.iot.ilop.page.ota.R;

/**
 * A question with two buttons, as the update page asks whether to try a failed update again.
 */
public class MineOTADialog extends Dialog {
    public interface OnDialogButtonClickListener {
        void onPositiveClick(MineOTADialog dialog);

        void onNegativeClick(MineOTADialog dialog);
    }

    public TextView mTitle;
    public TextView mPositive;
    public TextView mNegative;
    public OnDialogButtonClickListener mListener;

    public MineOTADialog(Context context) {
        super(context);
        // Converts 16dp to pixels; for example, a density of 2.0 gives 32 px.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        mTitle = new TextView(context);
        mTitle.setTextColor(context.getResources().getColor(R.color.component_color_333333));
        mTitle.setGravity(Gravity.CENTER);
        content.addView(mTitle);
        LinearLayout buttons = new LinearLayout(context);
        // Top padding only, which separates the buttons from the title.
        buttons.setPadding(0, padding, 0, 0);
        // The negative button is added first, so it sits on the left.
        mNegative = button(context, R.color.component_color_666666);
        mPositive = button(context, R.color.color_custom_action);
        // Width 0 with weight 1 for each button splits the row evenly between them.
        buttons.addView(mNegative, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(mPositive, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        content.addView(buttons);
        setContentView(content);
        mNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click with no listener does nothing, and the dialog stays open.
                if (mListener != null) {
                    mListener.onNegativeClick(MineOTADialog.this);
                }
            }
        });
        mPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onPositiveClick(MineOTADialog.this);
                }
            }
        });
    }

    private static TextView button(Context context, int color) {
        TextView button = new TextView(context);
        button.setGravity(Gravity.CENTER);
        // 44dp minimum height; for example, a density of 3.0 gives 132 px.
        button.setMinHeight((int) (44 * context.getResources().getDisplayMetrics().density));
        button.setTextColor(context.getResources().getColor(color));
        return button;
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setPositiveButtonText(String text) {
        mPositive.setText(text);
    }

    public void setNegativeButtonText(String text) {
        mNegative.setText(text);
    }

    /**
     * Replaces any earlier listener; passing null makes both buttons do nothing.
     */
    public void setOnDialogButtonClickListener(OnDialogButtonClickListener listener) {
        this.mListener = listener;
    }
}
