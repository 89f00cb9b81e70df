package com.aliyun.iot.sdk.shortcut;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * What a pinned shortcut opens: it runs the interceptors registered with the ShortcutClient, in
 * order, each handing on with chain.next(); the shortcut's extras are in this activity's intent.
 * It closes itself once they have run.
 */
public class ShortcutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new ShortcutInterceptorChain(this, ShortcutClient.getInstance().getInterceptor(), 0).next();
        finish();
    }
}
