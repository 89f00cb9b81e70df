/*
 * Screen with a navigation bar whose back action finishes the activity, and two buttons that show
 * or remove a floating window through the FloatWindowHelper singleton, which also receives this
 * activity's results.
 */
package com.aliyun.iot.aep.page.debug.timer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.aliyun.iot.aep.page.debug.R;
import com.aliyun.iot.aep.sdk.performance.FloatWindowHelper;
import com.aliyun.iot.ilop.BaseActivity;
import com.aliyun.iot.link.ui.component.nav.UIBarItem;
import com.aliyun.iot.link.ui.component.nav.UINavigationBar;

public class TimerActivity extends BaseActivity {

    public UINavigationBar top_bar;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activit_timer);
        top_bar = findViewById(R.id.top_bar);
        top_bar.setNavigationBackAction(new UIBarItem.Action() {
            @Override
            public void invoke(View view) {
                finish();
            }
        });
        top_bar.setTitle("计时器");

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every request code, result code and intent is forwarded after the base class handles it;
        // the helper instance is looked up with the application, not this activity.
        FloatWindowHelper.getInstance(getApplication()).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Dispatches on the clicked view's id, and ids other than btn_open and btn_close do nothing.
     * Only showFloatWindow receives this activity.
     */
    public void onClick(View view) {

        if (view.getId() == R.id.btn_open) {

            FloatWindowHelper.getInstance(getApplication()).showFloatWindow(this);

        } else if (view.getId() == R.id.btn_close) {

            FloatWindowHelper.getInstance(getApplication()).removeFloatWindow();

        }
    }


}
