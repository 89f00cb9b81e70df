/*
 * Shows the provisioning help page for the current AWSS entry from SimpleModel. The title defaults
 * to the help string and is replaced by the entry's helpTitle when that is non-empty. The
 * description is the entry's helpCopywriting, and the help icon loads into the sample image with a
 * placeholder. With no current entry, only the default title and an empty description appear.
 */
package com.aliyun.iot.ilop.page.deviceadd.qrcode;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.data.find.AwssInfo;
import com.aliyun.iot.ilop.page.device.add.qrcode.R;
import com.aliyun.iot.ilop.page.deviceadd.qrcode.model.SimpleModel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * 配网帮助界面
 */
public class HelpFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.deviceadd_qrcode_help, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String title = getString(R.string.native_device_title_help);
        String desc = "";
        AwssInfo awssInfo = SimpleModel.getInstance().getCurrentAwssInfo();
        if (awssInfo != null) {
            desc = awssInfo.helpCopywriting;
            // A null copy becomes an empty string before it reaches the top bar, and the case is
            // logged under the activity's tag.
            if(desc==null){
                ALog.d("provision-ProvisionActivity","helpCopywriting null");
                desc = "";
            }
            if (!TextUtils.isEmpty(awssInfo.helpTitle)) {
                title = awssInfo.helpTitle;
            }
            RequestOptions op = new RequestOptions().placeholder(R.drawable.device_add_guide);
            // Glide.with(view) ties the load to this view's lifecycle; the placeholder shows until
            // the icon loads.
            Glide.with(view).load(awssInfo.helpIcon)
                    .apply(op)
                    .into((ImageView) view.findViewById(R.id.add_device_sample));
        }
        mTopBar.setTopBar(getActivity(), title, desc);
    }

}
