/*
 * Provides a load-test screen for one device. A popup list is filled from a paged binding-list
 * request made through DataBusiness, and picking an entry stores its iotId and configures
 * RhythmBusiness. The start and stop buttons drive RhythmBusiness's timed service calls.
 * RhythmBusiness reports the total, success and failure counts back through this class's
 * RhythmCallBack methods, which update three labels. onPostCreate runs setup in a fixed order, and
 * onDestroy stops the run and detaches the business object.
 */
package com.aliyun.iot.aep.page.debug.rhythm;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.page.debug.R;
import com.aliyun.iot.aep.page.debug.performance.DeviceListResponseDTO;
import com.aliyun.iot.aep.page.debug.rhythm.business.DataBusiness;
import com.aliyun.iot.aep.page.debug.rhythm.business.DataCallBack;
import com.aliyun.iot.aep.page.debug.rhythm.business.RhythmBusiness;
import com.aliyun.iot.aep.page.debug.rhythm.business.RhythmCallBack;
import com.aliyun.iot.aep.page.debug.rhythm.view.OnItemClickListener;
import com.aliyun.iot.aep.page.debug.rhythm.view.RhythmView;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.log.ALog;
import com.aliyun.iot.ilop.BaseActivity;

public class RhythmActivity extends BaseActivity implements RhythmCallBack {


    public TextView tvDevice;
    public EditText etTime;
    public TextView tvSuccess;
    public TextView tvFail;

    /**
     * Only the first page of 20 bindings is ever requested from this class.
     */
    public int pageIndex = 1;
    public int pageSize = 20;

    public RhythmView view;

    public static String TAG = "RhythmActivity";
    public TextView tvSelect;
    public RhythmBusiness business;
    public TextView tvTotal;
    /**
     * Stays empty until a list item is picked; the start button refuses to run while it is empty.
     */
    public String mIotId = "";

    private void initAdapter() {

        view = new RhythmView(RhythmActivity.this, new OnItemClickListener() {

            @Override
            public void onItemClick(int position, String iotId, String productKey) {
                // Records the picked id for the start check and stores it with frequency number 72
                // as the config the next start uses. Both labels then show the product key and the
                // popup closes.
                mIotId = iotId;
                business.setStartConfig(iotId, 72);
                view.setPosition(position);
                tvDevice.setText(productKey);
                tvSelect.setText(productKey);
                view.dismissPopupWindow();
            }
        });
    }

    /**
     * DataBusiness delivers both callbacks on the main thread, so the view is updated directly.
     * Null response data or a null parse result leaves the list unchanged, and a failure shows its
     * message as a toast.
     */
    private void initData() {
        DataBusiness.getInstance().getDeviceList(pageIndex, pageSize, new DataCallBack() {
            @Override
            public void onSuccess(IoTResponse ioTResponse) {
                if (ioTResponse.getData() != null) {
                    DeviceListResponseDTO deviceListResponseDTO =
                            JSON.parseObject(ioTResponse.getData().toString(), DeviceListResponseDTO.class);
                    if (deviceListResponseDTO != null) {
                        ALog.d(TAG, "RhythmActivity" + JSON.toJSONString(deviceListResponseDTO.getData()));
                        view.addList(deviceListResponseDTO.getData());
                    }
                }
            }

            @Override
            public void onFail(String message) {
                Toast.makeText(RhythmActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void initView() {
        View back = findViewById(R.id.topbar_back_imageview);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView title = (TextView) findViewById(R.id.topbar_title_textview);
        title.setText("律动压测");

        tvDevice = (TextView) findViewById(R.id.tvDevice);
        tvSelect = (TextView) findViewById(R.id.tvSelect);

        View llView = findViewById(R.id.llView);
        llView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.showPopupWindow(v);
            }
        });

        etTime = (EditText) findViewById(R.id.etTime);
        // These calls make the interval field editable and give it focus when the screen opens.
        etTime.setFocusable(true);
        etTime.setCursorVisible(true);
        etTime.setFocusableInTouchMode(true);
        etTime.requestFocus();

        View btnStart = findViewById(R.id.btnStart);

        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(mIotId)) {
                    Toast.makeText(RhythmActivity.this, "请选择设备", Toast.LENGTH_LONG).show();
                    return;
                }
                // The trimmed text is passed unchecked; RhythmBusiness falls back to 200 ms if it
                // is empty, not a number, or not positive.
                String time = etTime.getText().toString().trim();
                business.start(time);
            }
        });

        View btnStop = findViewById(R.id.btnStop);
        btnStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels the timer and stops the SDK session; the counts already shown are kept.
                business.stop();
            }
        });

        tvTotal = (TextView) findViewById(R.id.tvTotal);
        tvSuccess = (TextView) findViewById(R.id.tvSCount);
        tvFail = (TextView) findViewById(R.id.tvFCount);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAppBarColorWhite();
        setContentView(R.layout.activity_rhythm);
    }

    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // business must exist before initAdapter and initView, because their listeners call it.
        // initData must come after initAdapter, since its result is added to view.
        business = new RhythmBusiness(RhythmActivity.this, this);
        initAdapter();
        initView();
        initData();
    }

    @Override
    public void onDestroy() {
        // Ends the timer so no more service calls are sent once the screen closes.
        business.stop();
        // The SDK singleton keeps the service listener, which must not hold this screen.
        business.mCallBack = null;
        business.mContext = null;
        super.onDestroy();
    }

    @Override
    public void maxTime(float t) {

    }

    @Override
    public void minTime(float t) {

    }

    @Override
    public void totalCount(int total) {
        ALog.d(TAG, "总次数:" + total);
        tvTotal.setText("总次数:" + total);
    }

    @Override
    public void onSuccessCount(int total) {
        ALog.d(TAG, "成功次数:" + total);
        tvSuccess.setText("成功次数:" + total);
    }

    @Override
    public void onFailCount(int total) {
        ALog.d(TAG, "失败次数:" + total);
        tvFail.setText("失败次数:" + total);
    }
}
