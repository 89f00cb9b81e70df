/*
 * Toggles a stored discovery flag between 1 and 0 in the private "discovery_setting" preferences
 * and shows the current state as the button label.
 */
package com.aliyun.iot.aep.page.debug.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.aliyun.iot.aep.page.debug.R;
import com.aliyun.iot.ilop.BaseActivity;

public class DiscoveryDebugActivity extends BaseActivity {

    public SharedPreferences mSharedPreferences;
    public SharedPreferences.Editor mEditor;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discovery_debug);
        mSharedPreferences = getSharedPreferences("discovery_setting", Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
        // A missing key defaults to 1, so on first launch the button shows the label used for
        // values of 1 or more.
        final int on = mSharedPreferences.getInt("discovery_on", 1);
        final Button button  = (Button) findViewById(R.id.btn_discovery_set);
        showBtn(button,on);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rereads the stored value instead of using the one captured in onCreate, so each
                // tap flips what is saved: 1 or any larger value becomes 0, and 0 or a negative
                // value becomes 1.
                int on = mSharedPreferences.getInt("discovery_on", 1);
                if (on >= 1) {
                    on = 0;
                } else {
                    on = 1;
                }
                mEditor.putInt("discovery_on",on);
                // apply writes in the background, and the button is relabelled with the new value
                // right away.
                mEditor.apply();
                showBtn(button,on);
            }
        });
    }

    private void showBtn(Button button,int on){
        if (on >= 1) {
            button.setText("开启");
        } else {
            button.setText("关闭");
        }
    }
}
