/*
 * Lists every plugin launch record kept by Recorders.getDefault(), using RecordAdapter. Tapping a
 * row opens RecordDetailActivity with that Record attached as the "record" extra.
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
import com.aliyun.iot.sdk.tools.log.Record;
import com.aliyun.iot.sdk.tools.log.Recorders;

public class PluginRecordActivity extends BaseActivity {
    public RecordAdapter recordAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plugin_record);
        findViewById(R.id.topbar_back_imageview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.topbar_title_textview);
        title.setText("插件启动日志");

        RecyclerView rvList = findViewById(R.id.rv_list);
        rvList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recordAdapter = new RecordAdapter(this);
        rvList.setAdapter(recordAdapter);
        // Takes a snapshot once, at creation. setDatas copies the records into the adapter, so
        // records added later do not appear until the screen is opened again.
        recordAdapter.setDatas(Recorders.getDefault().getAllRecords());
        recordAdapter.setOnItemClickListerner(new RecordAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, Record record, int position) {
                Intent intent = new Intent(PluginRecordActivity.this, RecordDetailActivity.class);
                // RecordDetailActivity reads the Record back as a Parcelable under the same
                // "record" key, so the two keys must stay equal.
                intent.putExtra("record", record);
                startActivity(intent);
            }
        });
    }


}
