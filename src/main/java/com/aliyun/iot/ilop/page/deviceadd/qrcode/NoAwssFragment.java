/*
 * Shows a fixed layout for devices that need no network provisioning and passes caller text to the
 * shared top bar. The text travels in the fragment arguments from newInstance to onCreate, so the
 * fragment should be built through newInstance, which also lets the text come back after the
 * fragment is re-created.
 */
package com.aliyun.iot.ilop.page.deviceadd.qrcode;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.aliyun.iot.ilop.page.device.add.qrcode.R;

/**
 * 无需配网
 */
public class NoAwssFragment extends BaseFragment {
    public static final String KEY_TEXT = "KEY_TEXT";

    public String mText;

    public static NoAwssFragment newInstance(String text){
        NoAwssFragment fragment = new NoAwssFragment();
        Bundle bd = new Bundle();
        bd.putString(KEY_TEXT,text);
        fragment.setArguments(bd);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the argument bundle that newInstance attached; mText is null when the key is
        // absent.
        mText = getArguments().getString(KEY_TEXT);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.deviceadd_qrcode_no_awss,container,false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String mTitle = getString(R.string.deviceadd_title_no_awss);
        // Runs after super.onViewCreated and uses the title resource plus the argument text.
        mTopBar.setTopBar(getActivity(),mTitle,mText);

    }
}
