/*
 * Shows a dialog for a device that was not found. The dialog sits at the bottom of the screen at
 * full width and holds a guide image, a close button and a second button that reports back through
 * BlueNotFindClickListener. The constructor styles the window, inflates the layout and then calls
 * initView. initView binds the views, wires both buttons and starts loading the guide image from
 * the AwssInfo that SimpleModel currently holds. The close button only dismisses the dialog. The
 * other button dismisses it and then calls the listener, if one was given.
 */
package com.aliyun.iot.ilop.page.deviceadd.qrcode.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.aliyun.iot.data.find.AwssInfo;
import com.aliyun.iot.ilop.page.device.add.qrcode.R;
import com.aliyun.iot.ilop.page.deviceadd.qrcode.model.SimpleModel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class BlueDeviceNotFindDialog extends Dialog {

    public View closeBtn;
    public View settingWifiBtn;
    public ImageView guiImageView;

    public BlueNotFindClickListener clickListener;

    /**
     * Callback for the second button; it runs after the dialog has already been dismissed.
     */
    public interface BlueNotFindClickListener {
        public void buttonClickListener();
    }

    public BlueDeviceNotFindDialog(@NonNull Context context, BlueNotFindClickListener listener) {
        super(context);
        // 去掉Dialog标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        // The transparent background and zero decor padding let the layout's own shape reach the
        // edges of the window.
        window.setBackgroundDrawableResource(R.color.transparent);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Bottom gravity with full width and wrapped height, together with the DialogFromBottom
        // animation style, anchors the dialog to the bottom of the screen.
        lp.gravity = Gravity.BOTTOM;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.DialogFromBottom);
        // setContentView follows requestWindowFeature, which Android accepts only before any
        // content is added.
        setContentView(R.layout.blue_not_find_layout);
        this.clickListener = listener;
        initView();

    }

    private void closeDialog(View view) {
        dismiss();
    }

    private void initGuiImg() {
        // With no current AwssInfo nothing is loaded, and the image view keeps whatever the layout
        // gives it.
        AwssInfo info = SimpleModel.getInstance().getCurrentAwssInfo();
        if (info != null) {
            String url;
            // The animated guide wins; the static icon is used only when the GIF URL is null or
            // empty.
            if (!TextUtils.isEmpty(info.dnGuideGifIcon)) {
                url = info.dnGuideGifIcon;
            } else {
                url = info.dnGuideIcon;
            }
            // A null URL becomes an empty string, so Glide always receives a String model, with
            // the placeholder drawable set below.
            if (TextUtils.isEmpty(url)) {
                url = "";
            }
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.placeholder(R.drawable.device_add_guide);
            Glide.with(getContext()).load(url).apply(requestOptions).into(guiImageView);
        }
    }

    private void initView() {
        closeBtn = findViewById(R.id.not_find_close_btn);
        guiImageView = findViewById(R.id.guiImageView);
        settingWifiBtn = findViewById(R.id.settingWifiBtn);
        // findViewById must find all three ids in blue_not_find_layout, or these listener calls
        // fail on a null view.
        closeBtn.setOnClickListener(view -> { closeDialog(view); });
        initGuiImg();

        settingWifiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing comes before the callback, so the listener runs with the dialog
                // already closed.
                dismiss();
                if (clickListener != null) {
                    clickListener.buttonClickListener();
                }
            }
        });

    }
}
