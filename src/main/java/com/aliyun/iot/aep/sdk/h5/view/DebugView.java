package com.aliyun.iot.aep.sdk.h5.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The mark IoTWebView shows in its corner while a page runs against the test environment.
 */
public class DebugView extends TextView {

    public DebugView(Context context) {
        super(context);
        setText("test");
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(Color.rgb(0xD3, 0x2F, 0x2F));
        setBackground(background);
    }
}
