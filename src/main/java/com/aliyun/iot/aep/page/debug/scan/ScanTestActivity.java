/*
 * Lets the user edit a stored URL string. The text view is loaded through SpUtil on each resume,
 * and the save or clear action writes the value back under SCAN_TEST_URL_KEY, then finishes with
 * RESULT_OK.
 */
package com.aliyun.iot.aep.page.debug.scan;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.aliyun.iot.aep.page.debug.R;
import com.aliyun.iot.ilop.BaseActivity;
import com.aliyun.iot.utils.SpUtil;

public class ScanTestActivity extends BaseActivity {
    public static String SCAN_TEST_URL_KEY = "scan_test_url_store_key_nn";
    public TextView tvUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_test);
        tvUrl = (TextView) findViewById(R.id.scan_test_url);
    }

    public void onClearClick(View v) {
        SpUtil.putString(this, SCAN_TEST_URL_KEY, "");
        tvUrl.setText("");
        finishSet();
    }

    public void onSaveClick(View v) {
        String url = tvUrl.getText().toString();
        SpUtil.putString(this, SCAN_TEST_URL_KEY, url);
        finishSet();
    }

    private void finishSet() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onResume() {
        // Runs on every resume, so any text that has not been saved is replaced by the stored
        // value.
        tvUrl.setText(SpUtil.getForceString(this, SCAN_TEST_URL_KEY));
        super.onResume();
    }
}
