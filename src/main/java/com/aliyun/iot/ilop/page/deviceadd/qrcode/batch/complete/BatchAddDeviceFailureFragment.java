/*
 * Shows the result of a batch add that had failures and offers either retry or exit. onViewCreated
 * parses the JSON device list from the arguments into listData: first a header row with the
 * failure count and a success/total ratio, then one row for each device whose bindType is not 2.
 * BatchFailureAdapter renders listData and reports row taps by index, and a tap opens a dialog
 * with that row's error. On exit the screen routes by how many iotIds were bound: one goes to the
 * single-device deploy guide, several go to the group guide, and none goes to the home page.
 */
package com.aliyun.iot.ilop.page.deviceadd.qrcode.batch.complete;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.ilop.page.device.add.qrcode.R;
import com.aliyun.iot.ilop.page.deviceadd.qrcode.BaseFragment;
import com.aliyun.iot.ilop.page.deviceadd.qrcode.ProvisionActivity;
import com.aliyun.iot.ilop.page.deviceadd.qrcode.batch.add.BatchDeviceInfo;
import com.aliyun.iot.ilop.page.deviceadd.qrcode.model.SimpleModel;
import com.aliyun.iot.link.ui.component.LinkAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 批量添加失败
 */
public class BatchAddDeviceFailureFragment extends BaseFragment {
    public final static String TAG = "provision-BatchAddDeviceFailureFragment";
    public View rootView;
    public Button retryBtn;
    public Button outBtn;
    public RecyclerView recyclerView;
    /**
     * The header is at index 0 and device rows follow it; the adapter holds this same list, so
     * adapter positions index it directly.
     */
    public List<BatchFailureData> listData;
    public BatchFailureAdapter adapter;
    /**
     * Read from the arguments; it is 1 when the key is missing.
     */
    public int successCount;
    public int failureCount;
    /**
     * The number of parsed list entries plus one.
     */
    public int deviceCount;
    /**
     * Product name from SimpleModel, set on every device row; the adapter shows it above the
     * device name unless it is empty or the text "null".
     */
    public String mianDeviceName;

    public final static String SUCCESS_COUNT_KEY = "SUCCESS_COUNT_KEY";

    public final static String LIST_DATA_KEY = "LIST_DATA_KEY";
    //已经绑定成功设备列表
    public ArrayList<String> mSuccessBindDeviceIots = new ArrayList<>();

    private void gotToHome() {
        Router.getInstance().toUrl(getActivity(), "page/home");
        getActivity().finish();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.device_add_sdk_batch_network_failure_fragment, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTopBar.setTopBar(getActivity(), getString(R.string.end_batch), getString(R.string.please_make_sure));
        // Rebuilt each time the view is created; with no arguments it stays empty and the list
        // shows nothing.
        listData = new ArrayList<>();
        mianDeviceName = SimpleModel.getInstance().name;
        ILog.d(TAG, "mianDeviceName=" + mianDeviceName);
        if (getArguments() != null) {
            successCount = getArguments().getInt(SUCCESS_COUNT_KEY, 1);
            // Replaces the initial empty list and becomes null when the key is absent; the exit
            // button checks for that.
            mSuccessBindDeviceIots = getArguments().getStringArrayList("DEVICE_BIND_SUCCESS");
            if (mSuccessBindDeviceIots != null) {
                ILog.e(TAG, mSuccessBindDeviceIots.toString());
            } else {
                ILog.e(TAG, mSuccessBindDeviceIots + "");
            }
            // LIST_DATA_KEY holds a JSON array of BatchDeviceInfo; a null result skips both the
            // header and the rows.
            List<BatchDeviceInfo> list = JSON.parseArray(getArguments().getString(LIST_DATA_KEY), BatchDeviceInfo.class);
            if (list != null) {
                // Example: 4 entries and successCount 2 give deviceCount 5 and failureCount 3, so
                // the header shows 3 failures and "2/5".
                deviceCount = list.size() + 1;
                failureCount = deviceCount - successCount;
                BatchFailureData batchFailureData = new BatchFailureData();
                // Type 1 makes the adapter use the header layout, which shows dviceName as the
                // failure text and mac as the ratio.
                batchFailureData.setType(1);
                batchFailureData.setDviceName(String.format(getString(R.string.device_batch_failed_add), failureCount));
                batchFailureData.setMac(successCount + "/" + deviceCount);
                listData.add(batchFailureData);
                for (BatchDeviceInfo batchDeviceInfo : list) {
                    // Entries with bindType 2 get no row; every other entry is listed with its
                    // error code and message.
                    if (batchDeviceInfo.getBindType() != 2) {
                        BatchFailureData batchFailureData1 = new BatchFailureData();
                        batchFailureData1.setDviceName(batchDeviceInfo.getDeviceInfo().deviceName);
                        batchFailureData1.setMac(batchDeviceInfo.getDeviceInfo().mac);
                        batchFailureData1.setErrorCode(batchDeviceInfo.getDcErrorCode());
                        batchFailureData1.setErrorMessage(batchDeviceInfo.getErrorMessage());
                        batchFailureData1.setName(mianDeviceName);
                        listData.add(batchFailureData1);
                    }

                }
            }
        }


        retryBtn = (Button) view.findViewById(R.id.batch_network_retry_btn);
        outBtn = (Button) view.findViewById(R.id.batch_network_out_btn);
        recyclerView = (RecyclerView) view.findViewById(R.id.batch_network_data_rv);


        adapter = new BatchFailureAdapter();
        adapter.setList(listData);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        // The adapter sets click listeners only on device rows, so position never points at the
        // header.
        adapter.setFailureItemClickListener(new BatchFailureAdapter.FailureItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Any code that is non-empty and not "101617" is put in the dialog title;
                // otherwise only the message is shown, enlarged to 17dip and drawn bold.
                if (!TextUtils.isEmpty(listData.get(position).getErrorCode()) && !listData.get(position).getErrorCode().equals("101617")) {
                    LinkAlertDialog linkAlertDialog = new LinkAlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.native_device_error_code) + listData.get(position).getErrorCode())
                            .setMessage(listData.get(position).getErrorMessage())
                            .setPositiveButton(AApplication.getInstance().getResources().getString(R.string.ali_sdk_openaccount_dynamic_text_iknow), ContextCompat.getColor(getActivity(), R.color.color_custom_action), new LinkAlertDialog.OnClickListener() {
                                @Override
                                public void onClick(LinkAlertDialog dialog) {
                                    dialog.dismiss();
                                }
                            }).create();
                    linkAlertDialog.show();
                } else {
                    LinkAlertDialog linkAlertDialog = new LinkAlertDialog.Builder(getActivity())
                            .setMessage(listData.get(position).getErrorMessage())
                            .setPositiveButton(AApplication.getInstance().getResources().getString(R.string.ali_sdk_openaccount_dynamic_text_iknow), ContextCompat.getColor(getActivity(), R.color.color_custom_action), new LinkAlertDialog.OnClickListener() {
                                @Override
                                public void onClick(LinkAlertDialog dialog) {
                                    dialog.dismiss();
                                }
                            }).create();
                    linkAlertDialog.getMessageView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                    linkAlertDialog.getMessageView().getPaint().setFakeBoldText(true);
                    linkAlertDialog.show();
                }
            }
        });


        // Casts the host to ProvisionActivity, so this screen works only inside that activity,
        // which handles the retry.
        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ProvisionActivity) getActivity()).onRetry();
            }
        });


        outBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Example: one bound iotId goes to the deploy guide with IOTID; two or more go to
                // the group guide with the whole list; a null or empty list goes to the home page.
                // Each route also finishes the activity.
                if (mSuccessBindDeviceIots != null && mSuccessBindDeviceIots.size() == 1) {
                    //成功新配网一个设备,这个跟单个添加设备一样，跳转到部署引导页
                    bundle.putString("IOTID", mSuccessBindDeviceIots.get(0));
                    Router.getInstance().toUrl(getActivity().getApplicationContext(), "https://com.aliyun.iot.ilop/page/device/deploy/guide", bundle);
                    getActivity().finish();
                } else if (mSuccessBindDeviceIots != null && mSuccessBindDeviceIots.size() > 1) {
                    //成功配网多个设备，跳转到部署引导页
                    bundle.putStringArrayList("DEVICE_BIND_SUCCESS", mSuccessBindDeviceIots);
                    Router.getInstance().toUrl(getActivity().getApplicationContext(), "https://com.aliyun.iot.ilop/page/device/group/deploy/guide", bundle);
                    getActivity().finish();
                } else {
                    gotToHome();
                }
            }
        });
        // With back hidden and the right action empty, the top bar offers no exit, so the screen
        // is left through its two buttons.
        mTopBar.setBackVisibility(View.INVISIBLE);
        mTopBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }
}
