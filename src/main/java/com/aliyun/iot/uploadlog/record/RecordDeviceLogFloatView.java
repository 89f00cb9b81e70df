package com.aliyun.iot.uploadlog.record;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.aliyun.iot.ilop.component.R;

/**
 * The floating bar shown while a device log is recorded: the recording icon, submit and discard.
 */
public class RecordDeviceLogFloatView extends FrameLayout {

    public RecordDeviceLogFloatView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.record_device_log_float_view, this, true);
    }
}
