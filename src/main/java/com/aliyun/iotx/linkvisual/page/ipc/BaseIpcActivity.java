/*
 * Base screen for the IPC pages. onCreate checks the launch extras, inflates the subclass layout,
 * registers with ActivityStackManager and then runs the init hooks in a fixed order; onDestroy
 * undoes this. It also owns one reusable ProgressDialog, which fragments reach through
 * LoadingHost, a single replaceable Toast, lifecycle flags that other code polls, and a hide/show
 * fragment switcher that remembers the visible fragment.
 */
package com.aliyun.iotx.linkvisual.page.ipc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.aliyun.iotx.linkvisual.page.ipc.view.UniversalHeader;

public abstract class BaseIpcActivity extends AppCompatActivity implements LoadingHost {
    public String   tag;
    public boolean  destroyed;
    public boolean  stopped;
    public Toast    toast;
    public Fragment currentFragment;
    public UniversalHeader header;
    public ProgressDialog  loadingDialog;
    /**
     * Set to this only after onCreate passes its argument check, and cleared in onDestroy, so
     * isActivityGone treats a rejected or destroyed screen as gone.
     */
    public BaseIpcActivity activeActivity;

    public abstract int getLayoutId();

    public boolean checkArguments(Bundle arguments) {
        return true;
    }

    public void initCustom() {
    }

    public void initViews() {
    }

    /**
     * findViewById works only after onCreate has set the content view, and onCreate never calls
     * this hook itself.
     */
    public void initHeader() {
        header = (UniversalHeader) findViewById(R.id.header);
    }

    public <T extends View> T findView(int id) {
        return findViewById(id);
    }

    public void initData() {
    }

    public void bindPresenter() {
    }

    public void initListeners() {
    }

    public void releaseResources() {
    }

    public ProgressDialog showDefaultLoading() {
        return showLoading(R.string.ipc_loading);
    }

    @Override
    public ProgressDialog showLoading(int messageId) {
        // A zero id shows the dialog with a null message instead of looking up a resource.
        String msg = messageId == 0 ? null : getString(messageId);
        return showLoadingDialog(msg);
    }

    @Override
    public void dismissLoading() {

        // Posted to the UI thread so any thread may dismiss. The field is cleared only after a
        // successful dismiss, so the next show builds a fresh dialog.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    try {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public ProgressDialog showLoadingDialog(String message) {
        // Only one dialog exists at a time: repeated calls reuse it and replace the message. The
        // second check covers the factory returning null.
        if (loadingDialog == null) {
            loadingDialog = DialogUtils.createProgressDialogWithMessage(this, message);
        }
        if (loadingDialog != null) {
            loadingDialog.setMessage(message);
            loadingDialog.show();
        }
        return loadingDialog;
    }

    public boolean isActivityGone() {
        Activity activeActivity = this.activeActivity;
        return activeActivity == null || activeActivity.isFinishing() || this.activeActivity.isPageDestroyed();
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    public boolean isPageDestroyed() {
        return destroyed;
    }

    public void showToast(final String msg) {
        if(isActivityGone()) return;
        // Toast.makeText needs a Looper on the calling thread, so a call from a thread without one
        // re-posts itself to the UI thread.
        if (Looper.myLooper() == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(msg);
                }
            });
            return;
        }
        // Cancelling the old toast makes rapid messages replace each other instead of queueing.
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tag = getClass().getSimpleName();
        Bundle arguments = getIntent().getExtras();
        // Rejected extras finish the screen before any layout, registration or hook runs.
        if (!checkArguments(arguments)) {
            finish();
            return;
        }
        setContentView(getLayoutId());
        ActivityStackManager.getInstance().addActivity(this);

        activeActivity = this;
        // With this order, views exist by initData and the presenter is bound before
        // initListeners.
        initCustom();
        initViews();
        initData();
        bindPresenter();
        initListeners();
    }

    @Override
    public void onDestroy() {
        // Flag first so late callbacks see isPageDestroyed as true. The dialog is dismissed so its
        // window does not outlive the Activity.
        destroyed = true;
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
        super.onDestroy();
        activeActivity = null;
        releaseResources();
        ActivityStackManager.getInstance().removeActivity(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        stopped = false;
        destroyed = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        stopped = true;
        if (toast != null) {
            toast = null;
        }
    }

    public boolean isStoppedOrDestroyed() {
        return stopped || destroyed;
    }

    public void switchFragment(int containerId, Fragment fragment) {
        if (fragment == null) {
            return;
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // An added fragment is shown and a new one is added into containerId, hiding the previous
        // one in both cases, so hidden fragments keep their views.
        if (fragment.isAdded()) {
            if (currentFragment != null) {
                fragmentTransaction.hide(currentFragment).show(fragment);
            } else {
                fragmentTransaction.show(fragment);
            }
        } else {
            if (currentFragment != null) {
                fragmentTransaction.hide(currentFragment).add(containerId, fragment);
            } else {
                fragmentTransaction.add(containerId, fragment);
            }
        }
        currentFragment = fragment;
        // Allows the switch after onSaveInstanceState, where commit would throw, though the change
        // may be lost on restore.
        fragmentTransaction.commitAllowingStateLoss();
    }
}
