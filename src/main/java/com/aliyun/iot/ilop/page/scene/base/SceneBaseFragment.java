package com.aliyun.iot.ilop.page.scene.base;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.aliyun.iot.ilop.BaseFragment;
import com.aliyun.iot.ilop.scene.R;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iot.link.ui.component.LoadingCompact;

/**
 * A page of a scene activity (SceneBaseActivity): it opens the next pages through the activity's
 * SceneFragmentManager and gets the results of the pages it opened.
 */
public class SceneBaseFragment extends BaseFragment implements BaseView {

    public Activity getMActivity() {
        return getActivity();
    }

    public SceneFragmentManager getAFManager() {
        return getActivity() instanceof SceneBaseActivity ? ((SceneBaseActivity) getActivity()).mAFragmentManager : null;
    }

    public Bundle getOrCreateArguments() {
        if (getArguments() == null) {
            setArguments(new Bundle());
        }
        return getArguments();
    }

    /** The result of a page this page opened with addFragmentForResult. */
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
    }

    /** What a choosing flow started from this page chose. */
    public void onNewIntent(Bundle data) {
    }

    /** The back key: true when the page handled it. */
    @Override
    public boolean onBack() {
        return false;
    }

    public void showToast(String message) {
        if (getContext() != null && !TextUtils.isEmpty(message)) {
            LinkToast.makeText(getContext(), message).show();
        }
    }

    @Override
    public void showLoading() {
        if (getActivity() instanceof FragmentActivity) {
            LoadingCompact.showLoading(getActivity(), R.color.color_custom_action);
        }
    }

    public void showLoading(String message) {
        showLoading();
    }

    @Override
    public void dismissLoading() {
        if (getActivity() instanceof FragmentActivity) {
            LoadingCompact.dismissLoading(getActivity(), true);
        }
    }
}
