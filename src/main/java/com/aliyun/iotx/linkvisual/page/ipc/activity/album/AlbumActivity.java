/*
 * Hosts the album list page for one device: the device id arrives as the "iotId" extra, and
 * initViews builds the list fragment, links it to a presenter that uses this activity as view and
 * action listener, and shows it. The header's right button is driven by its own label. The refresh
 * label reloads the list, and in edit mode the button flips between check-all and uncheck-all.
 * Back either leaves the page or asks the fragment to end editing. Loading feedback is the empty
 * layout's loading state when the list is empty, and otherwise a progress dialog that is always
 * dismissed on the main thread.
 */
package com.aliyun.iotx.linkvisual.page.ipc.activity.album;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.aliyun.iotx.linkvisual.page.ipc.AlbumFragment;
import com.aliyun.iotx.linkvisual.page.ipc.AlbumPresenter;
import com.aliyun.iotx.linkvisual.page.ipc.AlbumProgressDialog;
import com.aliyun.iotx.linkvisual.page.ipc.AlbumView;
import com.aliyun.iotx.linkvisual.page.ipc.PicListContract;
import com.aliyun.iotx.linkvisual.page.ipc.R;
import com.aliyun.iotx.linkvisual.page.ipc.base.activities.BaseFragmentActivity;
import com.aliyun.iotx.linkvisual.page.ipc.view.UniversalHeader;
import com.aliyun.iotx.linkvisual.page.ipc.view.empty.EmptyLayout;

/**
 * album pic list
 * will show some pics
 * can delete pics
 * can check and download pics
 */
public class AlbumActivity extends BaseFragmentActivity implements PicListContract.PicActionListener, AlbumView, UniversalHeader.BackListener,
        UniversalHeader.ClickListener {

    public String iotId;
    public AlbumFragment albumFragment;
    public EmptyLayout emptyView;
    public AlbumProgressDialog loadingDialog2; // 自定义loading
    public String checkAllText;
    public String uncheckAllText;
    public String refreshText;

    /**
     * Writes the device id under the same "iotId" key that checkArguments reads back; a null
     * context starts nothing.
     */
    public static void start(Context context, String iotId) {
        if (context != null) {
            Intent intent = new Intent(context, AlbumActivity.class)
                    .putExtra("iotId", iotId);
            context.startActivity(intent);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.ipc_activity_album;
    }

    @Override
    public boolean checkArguments(Bundle arguments) {
        // Stores the device id from the launch extras; whether the arguments are accepted is left
        // to the superclass.
        iotId = arguments.getString("iotId");
        return super.checkArguments(arguments);
    }

    @Override
    public void initViews() {
        super.initViews();

        // 初始化标题栏
        initHeader();

        // 设置无数据文案
        emptyView = (EmptyLayout) findView(R.id.emptyLayout);
        emptyView.setNoDataContent(getResources().getString(R.string.ipc_album_no_pic));
        // The fragment gets the device id and the current time in milliseconds.
        albumFragment = AlbumFragment.newInstance(iotId, System.currentTimeMillis());
        // AlbumPresenter 包含AlbumFragment 和 actionlistener
        AlbumPresenter albumPresenter = new AlbumPresenter(albumFragment, this, iotId);
        albumFragment.setPresenter(albumPresenter);

        showFragment(albumFragment);
    }

    /**
     * init tittle bar
     */
    @Override
    public void initHeader() {
        super.initHeader();// 初始化标题栏ui
        // Cached because onRightClick compares the shown label against this exact string, and
        // finishEditing restores it.
        refreshText = getString(R.string.ipc_album_refresh);
        header.setRightName(refreshText);

        header.setLeftListener(this);
        header.setRightListener(this);
    }

    /**
     * 标题栏监听事件- 左边监听返回和取消 - onBackpress
     */
    @Override
    public void onBack() {
        onBackPressed();
    }

    /**
     * 编辑结束，右侧按钮恢复为刷新
     */
    @Override
    public void finishEditing() {
        header.setRightName(refreshText);
        // Undoes the edit-mode labels that startEditing sets on the header.
        header.setBackType(1);
    }

    /**
     * 标题栏监听事件 -右侧按钮， toggle刷新，全选, 全不选
     */
    @Override
    public void onRightClick() {
        // The label currently shown is the mode state. Refresh reloads; check-all selects
        // everything and switches to uncheck-all; uncheck-all clears the selection and switches
        // back.
        final String title = header.getRightShowText();
        if (null == uncheckAllText) {
            // Loaded on first use; startEditing loads checkAllText the same way.
            this.uncheckAllText = getResources().getString(R.string.ipc_album_uncheck_all);
        }
        if (refreshText.equals(title)) {
            // With no items the empty layout shows its loading state; with items a dialog covers
            // the existing list instead.
            if (albumFragment.getItemCount() == 0) {
                showListState(EmptyLayout.NETWORK_LOADING);
            } else {
                showLoading();
            }
            albumFragment.scrollToTopAndRefresh();
        } else if (checkAllText.equals(title)) {
            albumFragment.checkAll();// 全选标志
            header.setRightName(uncheckAllText);
        } else if (uncheckAllText.equals(title)) {
            albumFragment.uncheckAll(); // 全不选标志
            header.setRightName(checkAllText);
        }
    }

    /**
     * 得到actionState 后显示emptyView
     *
     * @param action state 参数
     */
    @Override
    public void showListState(final int action) {
        // Posted to the view so the state change runs on the UI thread even when called from
        // elsewhere.
        emptyView.post(new Runnable() {
            @Override
            public void run() {
                emptyView.setErrorType(action);
            }
        });
    }

    @Override
    public void startEditing() {
        if (null == checkAllText) {
            // Loaded once and reused, so onRightClick can match the header label against the same
            // string.
            this.checkAllText = getResources().getString(R.string.ipc_album_check_all);
        }

        header.setRightName(checkAllText);
        header.setLeftName(R.string.ipc_cancle);
    }

    @Override
    public void showList() {
        emptyView.setErrorType(EmptyLayout.HIDE_LAYOUT);
    }

    /**
     * 刷新时显示loading
     */
    public void showLoading() {
        // At most one dialog exists; repeated calls do nothing until hideLoading clears the field.
        if (loadingDialog2 == null) {
            loadingDialog2 = AlbumProgressDialog.show(this);
            loadingDialog2.show();
        }
    }

    /** A loading dialog still showing when the page is destroyed is dismissed with it. */
    @Override
    public void releaseResources() {
        hideLoading();
    }

    @Override
    public void hideLoading() {
        // Off the main thread the call re-runs itself on the UI thread, and is skipped if the page
        // is finishing or already destroyed.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            AlbumActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing() && !isPageDestroyed()) {
                        hideLoading();
                    }
                }
            });
            return;
        }

        // The field is cleared only after a showing dialog is dismissed, which lets showLoading
        // create a new one.
        if (null != loadingDialog2 && loadingDialog2.isShowing()) {
            loadingDialog2.dismiss();
            loadingDialog2 = null;
        }
    }

    /**
     * 点击返回或者从屏幕左上角滑动 退出
     * 编辑的时候 更改标题栏模式
     */
    @Override
    public void onBackPressed() {
        // The page closes only when the header's left image is showing; otherwise the back press
        // is used to cancel the fragment's editing.
        if (header.isLeftImgShowing()) {
            super.onBackPressed();
        } else {
            albumFragment.cancelEditing();
        }
    }
}
