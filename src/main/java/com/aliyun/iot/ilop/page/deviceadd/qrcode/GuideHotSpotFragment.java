/*
 * Shows the hotspot provisioning guide under a fixed title with the description line hidden. The
 * confirm button follows the checkbox, so the user can continue only while it is ticked, and a tap
 * hands off to ProvisionActivity.onGuideHotSpotOk.
 */
package com.aliyun.iot.ilop.page.deviceadd.qrcode;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.Nullable;

import com.aliyun.iot.data.find.AwssInfo;
import com.aliyun.iot.ilop.page.device.add.qrcode.R;
import com.aliyun.iot.ilop.page.deviceadd.qrcode.model.SimpleModel;
import com.bumptech.glide.request.RequestOptions;

/**
 * 热点配网引导界面，向用户展示如何进行配网
 */
public class GuideHotSpotFragment extends BaseFragment {

    public Button mOK;
    public CheckBox mCheckBox;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.deviceadd_qrcode_guide_hotspot, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String desc = "";
        AwssInfo awssInfo = SimpleModel.getInstance().getCurrentAwssInfo();
        if (awssInfo != null) {
            desc = awssInfo.dnCopywriting;
            RequestOptions op = new RequestOptions().placeholder(R.drawable.device_add_guide);
            desc = "hot spot TODO";
        }
        mTopBar.setTopBar(getActivity(), getString(R.string.native_device_title_device_hotspot), desc);
        // The description view is hidden whatever desc holds.
        mTopBar.getDescV().setVisibility(View.GONE);
        mOK = (Button) view.findViewById(R.id.i_confirm);
        mCheckBox = (CheckBox) view.findViewById(R.id.checkbox);
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Before the first change, the button's state comes from the layout.
                mOK.setEnabled(isChecked);
            }
        });
        mOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host activity must be a ProvisionActivity for this cast to hold.
                ProvisionActivity activity = (ProvisionActivity) getActivity();
                activity.onGuideHotSpotOk();
            }
        });
    }

}
