/*
 * Shows a React Native page whose backgrounds are cleared so the window behind it shows through.
 * It replaces the superclass's error display with one that turns the load view white before
 * showing the message.
 */
package com.aliyun.iot.ilop;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.sdk.android.openaccount.util.ResourceUtils;
import com.aliyun.alink.alirn.RNContainer;
import com.aliyun.alink.page.rn.RNActivity;
import com.aliyun.iot.link.ui.component.simpleLoadview.LinkSimpleLoadView;

/**
 * 透明 rn 页面
 */
public class TransparentRnActivity extends RNActivity {
    /**
     * Nothing in this class assigns the load view, so showError does nothing while it is still
     * null.
     */
    public LinkSimpleLoadView mLinkSimpleLoadView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ILog.d("TransparentRnActivity", "TransparentRnActivity oncreate");
        // This relies on super.onCreate having already set the content view. Otherwise
        // getChildAt(0) returns null and the next call throws.
        ViewGroup content = findViewById(android.R.id.content);
        View contentChildAt = content.getChildAt(0);
        contentChildAt.setBackgroundColor(Color.TRANSPARENT);
        // The container id is looked up by resource name at run time instead of through R.
        RNContainer containerRn = findViewById(ResourceUtils.getRId(this, "rncontainer_rn"));
        containerRn.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void showError(final String message) {
        // The views are changed only on the UI thread, and only while the activity is not
        // finishing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!TransparentRnActivity.this.isFinishing()) {
                    if (null != mLinkSimpleLoadView) {
                        // The white background keeps the error text readable over the transparent
                        // page.
                        mLinkSimpleLoadView.setBackgroundColor(Color.WHITE);
                        mLinkSimpleLoadView.showError(message);
                    }
                }
            }
        });
    }

}
