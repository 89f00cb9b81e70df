/*
 * Shows the phone type and the timeList entries from the InitSDKTimeUtil singleton in a plain
 * ListView under a fixed title.
 */
package com.aliyun.iot.aep.page.debug.sdk;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.aliyun.iot.aep.page.debug.R;
import com.aliyun.iot.ilop.BaseActivity;
import com.aliyun.iot.vital.InitSDKTimeUtil;

public class InitSdkDebugActivity extends BaseActivity {

    public ListView lvList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init);

        findViewById(R.id.topbar_back_imageview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.topbar_title_textview)).setText("SDK时间统计");

        // Runs before the phone type and timeList are read, so the screen shows the singleton's
        // state after this call.
        InitSDKTimeUtil.getInstance().countSDKTime();

        ((TextView) findViewById(R.id.phone_type)).setText(InitSDKTimeUtil.getInstance().phoneType());

        lvList = (ListView) findViewById(R.id.lv_list);


        // Copies the list into an array of the same size, one string per row; an empty timeList
        // gives an empty list view.
        String[] xxdata = new String[InitSDKTimeUtil.getInstance().timeList.size()];
        for (int i = 0; i < InitSDKTimeUtil.getInstance().timeList.size(); i++) {
            xxdata[i] = InitSDKTimeUtil.getInstance().timeList.get(i);
        }
        ArrayAdapter<String> xxadapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, xxdata);
        lvList.setAdapter(xxadapter);
    }
}
