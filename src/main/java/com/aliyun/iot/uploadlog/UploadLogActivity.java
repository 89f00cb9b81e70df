package com.aliyun.iot.uploadlog;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.aliyun.iot.feedback.FeedbackService;
import com.aliyun.iot.ilop.BaseActivity;
import com.aliyun.iot.ilop.component.R;

/**
 * Ends a device log recording: shows how much was recorded and hands it to the feedback service
 * for upload.
 */
public class UploadLogActivity extends BaseActivity {

    /**
     * Set while a recording runs and its popup floats over the home page, which then stays on its
     * first tab.
     */
    public static boolean isShowPop = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_log_activity);
        boolean complete = getIntent() != null && getIntent().getBooleanExtra("is_complete_upload_log", false);
        if (complete) {
            RecordDeviceLogManager.getInstance().stop(false);
        }
        TextView summary = findViewById(R.id.upload_log_summary);
        summary.setText(getString(R.string.upload_log_summary, RecordDeviceLogManager.getInstance().getLines().size()));
        findViewById(R.id.upload_log_submit).setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), FeedbackService.class);
            intent.setAction(FeedbackService.ACTION_UPLOAD_LOG);
            intent.putExtra(FeedbackService.ARGS_UPLOAD_DEVICE_LOG_ALSO, true);
            startService(intent);
            RecordDeviceLogManager.getInstance().clear();
            finish();
        });
    }
}
