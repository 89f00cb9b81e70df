/*
 * Counts the activity's starts minus its stops and gives subclasses a default answer of false for
 * immersive status and translucency, which subclasses can override.
 */
package com.aliyun.sdk.lighter.runtime.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Activity 基类
 */
public class BHABaseActivity extends AppCompatActivity {

    /**
     * Goes up in onStart and down in onStop, so it is 1 while the activity is started and 0 once
     * it has stopped.
     */
    public int startedCount = 0;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStart() {
        super.onStart();
        startedCount++;
    }

    @Override
    public void onStop() {
        super.onStop();
        startedCount--;
    }

    public boolean isImmersiveStatus() {
        return false;
    }

    public boolean isTranslucent() {
        return false;
    }

}
