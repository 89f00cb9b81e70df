/*
 * Shows the end screen of a batch add: a label with the number of devices added, taken from the
 * arguments, and one button that opens the home page and closes the activity. The back button is
 * hidden and the right action of the top bar does nothing, so the top bar offers no way out.
 */
package com.aliyun.iot.ilop.page.deviceadd.qrcode.batch.complete;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.ilop.page.device.add.qrcode.R;
import com.aliyun.iot.ilop.page.deviceadd.qrcode.BaseFragment;

/**
 * 批量添加结束fragment
 */
public class BatchAddDeviceCompleteFragment extends BaseFragment {

    public View rootView;
    public TextView tvLable;
    public Button completeBtn;



    public final static String SUCCESS_COUNT_KEY = "SUCCESS_COUNT_KEY";

    /**
     * Finishing the activity after routing removes it, so going back does not return to this
     * screen.
     */
    private void gotToHome() {
        Router.getInstance().toUrl(getActivity(), "page/home");
        getActivity().finish();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The first inflated view is kept and returned again, so a recreated view reuses the same
        // widgets.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.device_add_sdk_batch_network_complete_fraglemt, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTopBar.setTopBar(getActivity(), getString(R.string.batch_addition_completed), " \n \n ");
        //隐藏返回按钮
        mTopBar.setBackVisibility(View.INVISIBLE);

        mTopBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        tvLable = (TextView) view.findViewById(R.id.tv_add_label);
        completeBtn = (Button) view.findViewById(R.id.batch_network_complete_btn);
        if (getArguments() != null) {
            // A missing key reads as 0, and the format string shows that number.
            int num = getArguments().getInt(SUCCESS_COUNT_KEY);
            tvLable.setText(String.format(getString(R.string.devices_added_num), num));
        }

        completeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotToHome();
            }
        });
    }
}
