/*
 * A fragment container without a title bar: it uses ipc_activity_base_fragment, replaces the
 * content of fl_contain with a fade, and closes the page on back.
 */
package com.aliyun.iotx.linkvisual.page.ipc.base.activities;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.aliyun.iotx.linkvisual.page.ipc.BaseIpcActivity;
import com.aliyun.iotx.linkvisual.page.ipc.R;

/**
 * 基础的fragment Activity
 *
 */
public class BaseFragmentActivity extends BaseIpcActivity {

    @Override
    public int getLayoutId() {
        return R.layout.ipc_activity_base_fragment;
    }

    @Override
    public void onBackPressed() {
        // Finishes directly, so the back-stack entries added by showFragment are never popped by
        // the back key.
        finish();
    }

    public void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.replace(R.id.fl_contain, fragment);
        transaction.addToBackStack(null);
        // Allowing state loss lets the commit succeed after state is saved, but the change may be
        // lost if the page is restored.
        transaction.commitAllowingStateLoss();
    }
}
