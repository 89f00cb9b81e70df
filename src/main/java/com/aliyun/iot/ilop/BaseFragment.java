package com.aliyun.iot.ilop;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's fragments: the hosting page asks it to handle back, to refresh, and tells it
 * when it shows again.
 */
public class BaseFragment extends Fragment {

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
}
