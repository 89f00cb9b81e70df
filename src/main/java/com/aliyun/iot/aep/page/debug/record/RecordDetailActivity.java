/*
 * Shows the launch stages of the single Record received as the "record" extra, through
 * RecordNodeAdapter. The activity acts as the adapter's click listener, so tapping a stage opens
 * RecordLogActivity with that stage's log entries under the "list" extra.
 */
package com.aliyun.iot.aep.page.debug.record;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.aep.page.debug.R;
import com.aliyun.iot.ilop.BaseActivity;
import com.aliyun.iot.sdk.tools.log.LogEntry;
import com.aliyun.iot.sdk.tools.log.Record;

import java.util.ArrayList;

public class RecordDetailActivity extends BaseActivity implements RecordNodeAdapter.OnItemClickListener {
    public Record record;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_detail);

        // The intent has to carry this Record, because the adapter built below reads a node from
        // it for every row it binds.
        record = getIntent().getParcelableExtra("record");

        findViewById(R.id.topbar_back_imageview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.topbar_title_textview);
        title.setText("插件启动详情");

        RecyclerView rvList = findViewById(R.id.rv_list);
        rvList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // The adapter reads the same record object, so nodes are read when rows bind, not copied
        // here.
        RecordNodeAdapter adapter = new RecordNodeAdapter(this, record);
        rvList.setAdapter(adapter);
        adapter.setOnItemClickListerner(this);
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder viewHolder, ArrayList<LogEntry> logEntries, int position) {
        Intent intent = new Intent(RecordDetailActivity.this, RecordLogActivity.class);
        // The key "list" must match the key RecordLogActivity reads; the entries travel as
        // Parcelables.
        intent.putParcelableArrayListExtra("list", logEntries);
        startActivity(intent);
    }
}
