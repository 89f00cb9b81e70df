/*
 * Base fragment for the QR-code add-device pages; it looks up the shared top bar view once the
 * fragment's view exists.
 */
package com.aliyun.iot.ilop.page.deviceadd.qrcode;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.aliyun.iot.ilop.page.device.add.qrcode.R;
import com.aliyun.iot.ilop.page.deviceadd.qrcode.view.TopBarView;

public class BaseFragment extends com.aliyun.iot.ilop.BaseFragment {
    public TopBarView mTopBar;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Stays null if the layout has no top_bar view, so subclasses must check it before use.
        mTopBar = view.findViewById(R.id.top_bar);
    }
}
