/*
 * Shows a full-screen help dialog that slides in from the bottom and displays a help image for the
 * current provisioning target. The constructor sets up the window, inflates the layout and then
 * calls initView. initView binds the close button and asks Glide to load the image named by the
 * current AwssInfo's helpIcon into the content view. The dialog cannot be cancelled, so only the
 * close button dismisses it.
 */
package com.aliyun.iot.ilop.page.deviceadd.qrcode;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aliyun.iot.data.find.AwssInfo;
import com.aliyun.iot.ilop.page.device.add.qrcode.R;
import com.aliyun.iot.ilop.page.deviceadd.qrcode.model.SimpleModel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class HelpGuiDialog extends Dialog {

    public View closeBtn;
    public ImageView contentIv;


    public String imgUrl = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1590644880612&di=5b83b16876af883c9371dd15c0ac2dcb&imgtype=0&src=http%3A%2F%2Fwx4.sinaimg.cn%2Forj360%2F006phWwQgy1ge4l3qhjdoj30qr2ni166.jpg";
    public HelpGuiDialog(@NonNull Context context) {
        super(context);

        // The title feature has to be removed before setContentView further down, because
        // requestWindowFeature throws once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        // A transparent background and zero decor padding let the MATCH_PARENT layout reach the
        // screen edges instead of sitting inside the default dialog frame.
        window.setBackgroundDrawableResource(R.color.transparent);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);

        window.setWindowAnimations(R.style.DialogFromBottom);

        setContentView(R.layout.device_add_sdk_help_dialog_layout);
        // With both cancel paths turned off, the back key and outside touches do nothing, so the
        // close button's listener is the only way out.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        initView();

    }


    private void initView () {
        closeBtn = findViewById(R.id.help_dialog_close_iv);
        contentIv = findViewById(R.id.help_dialog_contnet_iv);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        //动态获取图片
        AwssInfo info = SimpleModel.getInstance().getCurrentAwssInfo();
        // When there is no current AwssInfo, no load is started and contentIv keeps whatever the
        // layout gives it.
        if (info != null) {
            // The drawable goes to a CustomTarget rather than straight into the ImageView, so the
            // two callbacks below decide what contentIv shows.
            Glide.with(getContext()).load(info.helpIcon).into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    if (resource != null) {
                        contentIv.setImageDrawable(resource);
                    }
                }

                // When Glide clears the load, the view drops the loaded drawable and shows the
                // placeholder instead.
                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                    contentIv.setImageDrawable(placeholder);

                }
            });
        }
    }

}
