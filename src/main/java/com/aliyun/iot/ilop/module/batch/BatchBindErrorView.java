/*
 * Fragment that shows the failure screen of a batch binding run. The error code arrives through
 * the arguments set by newInstance. onViewCreated turns it into one message: a failure prefix, the
 * text ErrorCodeUtils maps the code to, and, depending on the code, a code line and a network hint
 * chosen by SimpleModel's netType. The back arrow and the exit button both finish the host
 * activity.
 */
package com.aliyun.iot.ilop.module.batch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.aliyun.iot.ilop.page.ErrorCodeUtils;
import com.aliyun.iot.ilop.page.device.add.R;
import com.aliyun.iot.ilop.page.deviceadd.qrcode.model.SimpleModel;
import com.aliyun.iot.link.ui.component.nav.UINavigationBar;

public class BatchBindErrorView extends Fragment {

    public static final String ARGS_ERROR_CODE = "args_error_code";

    private void onNavigationBack(View view) {
        exit();
    }

    private void onExitClick(View v) {
        exit();
    }

    private void exit() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * errorCode may be null; onViewCreated then shows only the prefix and the mapped message.
     */
    public static BatchBindErrorView newInstance(String errorCode) {
        Bundle args = new Bundle();
        args.putString(ARGS_ERROR_CODE, errorCode);
        BatchBindErrorView fragment = new BatchBindErrorView();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.batch_binding_error_view, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The empty listener consumes taps on the root so they do not fall through to views behind
        // this fragment.
        view.findViewById(R.id.root_view).setOnClickListener(v -> {
            // Ignore
        });
        UINavigationBar navigationBar = view.findViewById(R.id.navigation_bar);
        navigationBar.setNavigationBackAction(this::onNavigationBack);
        navigationBar.setDisplayDividerEnable(false);
        view.findViewById(R.id.btn_exit).setOnClickListener(this::onExitClick);

        if (getArguments() != null) {
            String errorCode = getArguments().getString(ARGS_ERROR_CODE);
            String msg = ErrorCodeUtils.errorCodeToMessage(errorCode);
            StringBuilder builder = new StringBuilder(getString(R.string.deviceadd_cause_failure));

            // For this one code, the code label follows the message on the same line and no
            // network hint is added.
            if ("999103+2064".equalsIgnoreCase(errorCode)) {
                builder.append(msg);
                builder.append(getString(R.string.native_device_error_code));
                builder.append(errorCode);
            } else {
                //连接失败
                builder.append(msg);
                if (errorCode == null) {
                    // 无错误码时不追加详情
                } else if(errorCode.contains("50400")||errorCode.contains("50401")){
                    builder.append("\n");
                    builder.append(getString(R.string.native_device_error_code));
                    builder.append(errorCode);
                } else {
                    builder.append("\n");
                    builder.append(getString(R.string.native_device_error_code));
                    builder.append(errorCode);
                    // The hint depends on the stored network type. Example: code "1234" with
                    // netType "NET_WIFI" yields prefix, message, a newline, the code label with
                    // "1234", a newline and the Wi-Fi hint. Any type other than cellular or Wi-Fi,
                    // null included, gets the third hint.
                    if ("NET_CELLULAR".equalsIgnoreCase(SimpleModel.getInstance().netType)) {
                        builder.append("\n");
                        builder.append(getString(R.string.native_device_subtitle_connecting_fail_gprs));
                    } else if ("NET_WIFI".equalsIgnoreCase(SimpleModel.getInstance().netType)) {
                        builder.append("\n");
                        builder.append(getString(R.string.native_device_subtitle_connecting_fail));
                    } else {
                        builder.append("\n");
                        builder.append(getString(R.string.native_device_subtitle_connecting_fail_zlgbee));
                    }
                }
            }
            ((TextView)view.findViewById(R.id.tv_message)).setText(builder);
        }
    }
}
