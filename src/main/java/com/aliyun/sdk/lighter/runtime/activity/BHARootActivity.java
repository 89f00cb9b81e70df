/*
 * Hosts a container and forwards lifecycle, activity-result, menu and back events to it. onCreate
 * makes sure an intent exists, runs the container's pre-create step before the base onCreate and
 * its create step after it. If domain security is on and the page URI is invalid, the activity
 * finishes instead of creating the container. The back key first steps back through the web view
 * history of the page fragment in the container slot, and a hardware back press also notifies the
 * container and publishes a "hardwareBackPress" runtime event.
 */
package com.aliyun.sdk.lighter.runtime.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.sdk.lighter.R;
import com.aliyun.sdk.lighter.context.BHAGlobal;
import com.aliyun.sdk.lighter.protocol.IBHAContainerConfig;
import com.aliyun.sdk.lighter.runtime.BHAContainerImpl;
import com.aliyun.sdk.lighter.runtime.IBHAContainer;
import com.aliyun.sdk.lighter.runtime.IBHAContainerProxy;
import com.aliyun.sdk.lighter.runtime.IBHAStatusBarHeight;
import com.aliyun.sdk.lighter.utils.RouterHolder;
import com.aliyun.sdk.lighter.utils.StatusBarUtil;
import com.aliyun.tg.runtime.event.RuntimeEvent;
import com.aliyun.tg.runtime.event.RuntimeEventCenter;

public class BHARootActivity extends BHABaseActivity implements IBHAContainerProxy, IBHAStatusBarHeight {

    public static final String TAG = BHARootActivity.class.getSimpleName();
    /**
     * Created in onCreate and set to null in onDestroy; every forwarding method checks it first.
     */
    public IBHAContainer container;

    /**
     * Defaults to true when no global config is registered, so URI validation runs unless it is
     * turned off.
     */
    public static boolean isDomainSecurityEnabled() {
        IBHAContainerConfig config = BHAGlobal.instance().containerConfig();
        if (config != null) {
            return config.enableDomainSecurity();
        }
        return true;
    }

    /**
     * Rejects only null; any non-null Uri passes.
     */
    public static boolean isValidPageUri(Uri pageUri) {
        if (pageUri == null) {
            return false;
        }
        return true;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 确保当前的 Intent 不为 null
        if (getIntent() == null) {
            // The router calls below receive this intent, so an empty intent replaces a missing
            // one.
            setIntent(new Intent());
        }

        // Router extras are fetched for the intent before the container is built and saved back at
        // the end of onCreate, around all of the container setup.
        RouterHolder.getInstance().getExtras4Intent(getIntent());

        ALog.i(TAG, "[Performance] Activity onCreate: " + System.currentTimeMillis());

        container = new BHAContainerImpl(this);
        // The container's pre-create step must run before super.onCreate; its create step runs
        // only afterwards.
        container.onBeforeCreate(savedInstanceState);

        super.onCreate(savedInstanceState);

        // 获取首页 container uri
        Uri pageUri = container.getPageUri();

        ALog.i(TAG, "[Performance] Create Container for " + pageUri + " \nCurrent time: " + System.currentTimeMillis());

        // With security disabled, any URI, including null, reaches container.onCreate; with it
        // enabled, a null URI finishes the activity.
        if (isDomainSecurityEnabled() && !isValidPageUri(pageUri)) { //验证uri是否合法
            ALog.e(TAG, "Invalid manifest uri while create activity: " + pageUri);
            finish();
        } else {
            container.onCreate(savedInstanceState);
        }

        // Runs even when the activity has just been finished above.
        RouterHolder.getInstance().saveExtras4Intent(getIntent());

    }

    @Override
    public IBHAContainer getContainer() {
        return container;
    }

    @Override
    public FragmentManager getContainerFragmentManager() {
        return getSupportFragmentManager();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (container != null) {
            container.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Applies only when the fragment in bha_page_container is a page fragment. If its web
            // view can go back, the key is consumed; otherwise the default back handling runs.
            Fragment fragment = getContainerFragmentManager().findFragmentById(R.id.bha_page_container);
            if (fragment instanceof BHAPageFragment) {
                BHAPageFragment pageFragment = (BHAPageFragment) fragment;
                if (pageFragment.getWebView().canGoBack()) {
                    pageFragment.getWebView().goBack(); // goBack()表示返回WebView的上一页面
                    return true;
                } else {
                    return super.onKeyDown(keyCode, event);
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // The base back handling runs first. The container is notified and the event is published
        // only while a container exists.
        super.onBackPressed();
        if (container != null) {
            container.onBackPressed();
            RuntimeEvent runtimeEvent = new RuntimeEvent();
            runtimeEvent.setType("hardwareBackPress");
            runtimeEvent.setData(JSON.parseObject("{}"));
            RuntimeEventCenter.getInstance().sendEvent(runtimeEvent);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (container != null) {
            container.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (container != null) {
            container.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (container != null) {
            container.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (container != null) {
            container.onStop();
        }
    }

    @Override
    public void onDestroy() {
        if (container != null) {
            container.onDestroy();
        }
        // Cleared after the container is destroyed so that any later callback skips it.
        container = null;
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (container != null) {
            container.onCreateOptionsMenu(menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public int getStatusBarHeight() {
        return StatusBarUtil.getStatusBarHeight(this);
    }

    @Override
    public boolean isImmersiveStatus() {
        // Reports false when there is no container.
        return container != null && container.isImmersiveStatus();
    }

    // 不保存实例状态
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

}
