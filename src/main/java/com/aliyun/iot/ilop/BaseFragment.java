package com.aliyun.iot.ilop;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's fragments: the hosting page asks it to handle back, to refresh, and tells it
 * when it shows again.
 */
public class BaseFragment extends Fragment {

    /** The page this fragment is attached to, kept from onAttach for listeners that outlive a call. */
    public Activity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    /** The hosting page hands on what it learnt of the device's type; a fragment that shows it overrides this. */
    public void deviceTypeBack(Bundle data) {
    }

    /**
     * @return true when the fragment handled back itself
     */
    public boolean onBack() {
        return false;
    }

    public void onFragmentRefresh() {
    }

    public void onFragmentResume() {
    }

    /**
     * @return true when the fragment no longer has a live page (not added, detached, or its
     * activity is finishing), so an answer arriving now must not touch its views
     */
    public boolean isFragmentGone() {
        return !isAdded() || isDetached() || getActivity() == null || getActivity().isFinishing();
    }
}
