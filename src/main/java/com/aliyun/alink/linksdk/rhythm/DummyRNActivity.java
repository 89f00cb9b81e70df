package com.aliyun.alink.linksdk.rhythm;

import android.app.Activity;
import android.os.Bundle;

/**
 * What the rhythm notification opens: it only brings the app's task (with the plugin page that runs the
 * rhythm) to the front, and closes itself.
 */
public class DummyRNActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
