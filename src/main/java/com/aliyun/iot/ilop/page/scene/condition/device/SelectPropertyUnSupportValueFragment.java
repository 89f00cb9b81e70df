package com.aliyun.iot.ilop.page.scene.condition.device;

import android.view.View;

import com.aliyun.iot.ilop.scene.R;

/**
 * A property whose type (struct, date, text...) cannot be a task or condition: the page says so.
 */
public class SelectPropertyUnSupportValueFragment extends SelectPropertyValueFragment {

    @Override
    public int getLayoutId() {
        return R.layout.scene_fragment_property_unsupported_value;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        getTopBar().setTitle(mProperty.getName());
    }
}
