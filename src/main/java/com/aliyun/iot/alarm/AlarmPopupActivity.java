package com.aliyun.iot.alarm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.aliyun.iot.ilop.BaseActivity;
import com.aliyun.iot.ilop.component.R;

/**
 * The popup over the app for a device alarm: its title and text; closing it marks the alarm seen
 * and stops its sound.
 */
public class AlarmPopupActivity extends BaseActivity {

    public static final String ARGS_ALARM = "alarm";

    /**
     * Posted when an alarm arrives while the app is in front, so the page shows the popup.
     */
    public static class PopupEvent {
        public final Alarm alarm;

        public PopupEvent(Alarm alarm) {
            this.alarm = alarm;
        }
    }

    public static void show(Activity activity, Alarm alarm) {
        if (activity == null || alarm == null) {
            return;
        }
        Intent intent = new Intent(activity, AlarmPopupActivity.class);
        intent.putExtra(ARGS_ALARM, alarm);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarm_popup_activity);
        Alarm alarm = getIntent() == null ? null : getIntent().getParcelableExtra(ARGS_ALARM);
        if (alarm == null) {
            finish();
            return;
        }
        TextView title = findViewById(R.id.alarm_popup_title);
        TextView content = findViewById(R.id.alarm_popup_content);
        if (!TextUtils.isEmpty(alarm.title)) {
            title.setText(alarm.title);
        }
        content.setText(alarm.content);
        findViewById(R.id.alarm_popup_confirm).setOnClickListener(v -> {
            Alarm.markRead(getApplicationContext());
            stopService(new Intent(getApplicationContext(), AlarmService.class));
            finish();
        });
    }
}
