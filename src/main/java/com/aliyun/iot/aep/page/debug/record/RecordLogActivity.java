/*
 * Shows the log entries received as the "list" extra in a single TextView. Each entry is drawn as
 * its toString text, coloured by its level, with a blank line after it. The extra has to be
 * present, because the loop walks it directly.
 */
package com.aliyun.iot.aep.page.debug.record;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.aliyun.iot.aep.page.debug.R;
import com.aliyun.iot.ilop.BaseActivity;
import com.aliyun.iot.sdk.tools.log.LogEntry;

import java.util.ArrayList;

public class RecordLogActivity extends BaseActivity {
    public TextView tvLog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_log);
        findViewById(R.id.topbar_back_imageview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.topbar_title_textview);
        title.setText("插件启动阶段日志");

        tvLog = findViewById(R.id.tv_log);
        ArrayList<LogEntry> logEntities = getIntent().getParcelableArrayListExtra("list");
        for (LogEntry entry : logEntities) {
            String log = entry.toString();
            // Each entry gets its own spannable so its colour covers exactly its own text when
            // appended.
            SpannableString spanLog = new SpannableString(log);
            int logLevel = entry.getLevel();
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(getLogColor(logLevel));
            // The span covers the whole entry string from 0 to its length.
            spanLog.setSpan(colorSpan, 0, log.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvLog.append(spanLog);
            // Two newlines leave one empty line between entries.
            tvLog.append("\n");
            tvLog.append("\n");
        }
    }

    /**
     * Maps a level to an opaque ARGB colour: 0 is black, 1 dark grey, 2 green, 3 yellow and 4 red.
     * Any other value, negative ones included, falls to mid grey.
     */
    private int getLogColor(int logLevel) {
        switch (logLevel) {
            case 0:
                return 0xFF000000;
            case 1:
                return 0xFF444444;
            case 2:
                return 0xFF00FF00;
            case 3:
                return 0xFFFFFF00;
            case 4:
                return 0xFFFF0000;
            default:
                return 0xFF888888;
        }
    }
}
