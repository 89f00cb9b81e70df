/*
 * Shows a Wi-Fi error dialog at the bottom of the screen at full width, with a guide image and two
 * buttons whose clicks go to NetWorkWifiErrorClickListener. The back key and taps outside cannot
 * cancel it, and neither button dismisses it, so closing the dialog is left entirely to the
 * listener. The constructor styles the window, inflates the layout and turns off cancelling before
 * initView runs. initView binds the views, attaches the click forwarding and starts loading the
 * guide image from SimpleModel's current AwssInfo.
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

public class NetWorkWifiErrorDialog extends Dialog {

    public View closeBtn;
    public View settingWifiBtn;
    public ImageView guiImageView;

    public NetWorkWifiErrorClickListener clickListener;

    /**
     * Both callbacks run while the dialog is still showing. With a null listener the buttons do
     * nothing and the dialog stays open.
     */
    public interface NetWorkWifiErrorClickListener {
        public void closeClickListener();

        public void settingWiFiClickListener();
    }

    public NetWorkWifiErrorDialog(@NonNull Context context, NetWorkWifiErrorClickListener listener) {
        super(context);
        // 去掉Dialog标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        // A transparent background and zero padding let the layout fill the window edge to edge at
        // the bottom of the screen.
        window.setBackgroundDrawableResource(R.color.transparent);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.DialogFromBottom);
        setContentView(R.layout.net_work_wifi_error_layout);
        // After these two calls, the back key and taps outside the window leave the dialog open.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        this.clickListener = listener;
        initView();

    }

    /**
     * Forwards only; the dialog stays visible until the listener dismisses it.
     */
    private void onCloseClick(View view) {
        if (clickListener != null) {
            clickListener.closeClickListener();
        }
    }

    private void onSettingWifiClick(View view) {
        if (clickListener != null) {
            clickListener.settingWiFiClickListener();
        }
    }

    private void initGuiImg() {
        AwssInfo info = SimpleModel.getInstance().getCurrentAwssInfo();
        // Without a current AwssInfo no image request is made.
        if (info != null) {
            String url;
            // The GIF guide wins over the static icon when it is non-empty. A null result becomes
            // an empty string before loading, and the placeholder drawable covers the view in the
            // meantime.
            if (!TextUtils.isEmpty(info.dnGuideGifIcon)) {
                url = info.dnGuideGifIcon;
            } else {
                url = info.dnGuideIcon;
            }
            if (TextUtils.isEmpty(url)) {
                url = "";
            }
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.placeholder(R.drawable.device_add_guide);
            Glide.with(getContext()).load(url).apply(requestOptions).into(guiImageView);
        }
    }

    private void initView() {
        // These ids must all exist in net_work_wifi_error_layout; a missing one makes findViewById
        // return null, and the listener calls below would then fail.
        closeBtn = findViewById(R.id.not_find_close_btn);
        guiImageView = findViewById(R.id.guiImageView);
        settingWifiBtn = findViewById(R.id.settingWifiBtn);
        closeBtn.setOnClickListener(view -> onCloseClick(view));
        initGuiImg();

        settingWifiBtn.setOnClickListener(view -> onSettingWifiClick(view));

    }
}
