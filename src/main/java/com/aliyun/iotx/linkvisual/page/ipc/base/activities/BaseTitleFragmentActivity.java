/*
 * Titled version of BaseFragmentActivity: initViews sets up the header, setTitle writes to it, and
 * showFragment delegates to switchFragment on fl_contain.
 */
package com.aliyun.iotx.linkvisual.page.ipc.base.activities;

import androidx.fragment.app.Fragment;

import com.aliyun.iotx.linkvisual.page.ipc.BaseIpcActivity;
import com.aliyun.iotx.linkvisual.page.ipc.R;

/**
 * 带标题栏的基础fragment Activity
 *
 */
public class BaseTitleFragmentActivity extends BaseIpcActivity {


    @Override
    public int getLayoutId() {
        return R.layout.ipc_activity_base_title_fragment;
    }

    @Override
    public void initViews() {
        super.initViews();
        initHeader();
    }

    @Override
    public void setTitle(int resId) {
        // The title goes to the header view, not the window title.
        header.setTitle(resId);
    }

    public void showFragment(Fragment fragment) {
        super.switchFragment(R.id.fl_contain, fragment);
    }


    @Override
    public void onBackPressed() {
        // Back closes the page; subclasses override this to offer the event to their fragments
        // first.
        finish();
    }
}
