/*
 * Two-button confirmation dialog built from a fixed layout. The constructor inflates the layout
 * and looks up the title, content and button views, so the setters can be called as soon as the
 * dialog exists. Title and content hide themselves when given empty text. Clicks on either button
 * go to one listener, together with the dialog. onClick never dismisses the dialog, so the
 * listener decides whether it closes.
 */
package com.aliyun.iot.ilop.module.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.aliyun.iot.ilop.page.device.add.R;

public class DeviceAddDialog extends Dialog implements View.OnClickListener {
    public Button mNegativeButton;
    public Button mPositiveButton;
    public TextView mContent, mTitle;

    public OnDialogButtonClickListener mListener;

    public interface OnDialogButtonClickListener {
        void onNegativeClick(DeviceAddDialog dialog);

        void onPositiveClick(DeviceAddDialog dialog);

    }

    public DeviceAddDialog(Context content) {
        // R.style.BleDialogStyle sets the window look; the views come from the layout inflated in
        // init.
        super(content, R.style.BleDialogStyle);
        // Must run in the constructor so the view fields are set before any setter or click can
        // use them.
        init();
    }

    private void init() {
        View rootView = getLayoutInflater().inflate(R.layout.deviceadd_device_dialog,
                null);
        setContentView(rootView);
        mTitle = (TextView) rootView.findViewById(R.id.mine_dialog_title_textview);

        mContent = (TextView) rootView.findViewById(R.id.mine_dialog_content_textview);

        mNegativeButton = (Button) rootView.findViewById(R.id.mine_dialog_negative_button);

        mPositiveButton = (Button) rootView.findViewById(R.id.mine_dialog_positive_button);
        mNegativeButton.setOnClickListener(this);
        mPositiveButton.setOnClickListener(this);
    }

    public void setTitle(String text, boolean isBold) {
        // Null or empty text hides the title entirely (GONE), so the layout closes the gap instead
        // of showing a blank line.
        if (mTitle != null && !TextUtils.isEmpty(text)) {
            mTitle.setVisibility(View.VISIBLE);
            mTitle.setText(text);
            if (isBold) {
                // The typeface is set on both branches, so a reused dialog does not keep bold from
                // an earlier call.
                mTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                mTitle.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
        } else {
            mTitle.setVisibility(View.GONE);
        }
    }

    public void setContent(String text) {
        // Empty or null text removes the content view from the layout, the same rule the title
        // follows.
        if (mContent != null && !TextUtils.isEmpty(text)) {
            mContent.setText(text);
            mContent.setVisibility(View.VISIBLE);
        } else {
            mContent.setVisibility(View.GONE);
        }
    }

    public void setNegativeButtonText(String text) {
        if (mNegativeButton != null) {
            mNegativeButton.setText(text);
        }
    }

    public void setPositiveButtonText(String text) {
        if (mPositiveButton != null) {
            mPositiveButton.setText(text);
        }
    }

    public void setOnDialogButtonClickListener(OnDialogButtonClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by view id, so any other view using this listener is ignored.
        if (R.id.mine_dialog_negative_button == v.getId()) {
            if (mListener != null) {
                mListener.onNegativeClick(this);
            }
        } else if (R.id.mine_dialog_positive_button == v.getId()) {
            if (mListener != null) {
                mListener.onPositiveClick(this);
            }

        }

    }
}
