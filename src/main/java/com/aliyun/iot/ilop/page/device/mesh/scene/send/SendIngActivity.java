/*
 * Shows a spinning loading image while the scene is synchronized to mesh devices, then routes to a
 * result page. onCreate starts synchronizeToDevcie at once. jobFailure adds a SendResultBean for
 * each failed device to list, and complete() posts the outcome to the main thread. Success opens
 * SendSuccessActivity and failure opens SendExceptionActivity with the list as JSON; both finish
 * this page. Back, from the system or the nav bar, opens a confirm dialog whose quit action cleans
 * the helper and closes the page.
 */
package com.aliyun.iot.ilop.page.device.mesh.scene.send;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.aliyun.iot.ilop.BaseActivity;
import com.aliyun.iot.ilop.page.device.R;
import com.aliyun.iot.ilop.page.device.mesh.data.SendResultBean;
import com.aliyun.iot.link.ui.component.LinkAlertDialog;
import com.aliyun.iot.link.ui.component.nav.UINavigationBar;
import com.aliyun.iot.meshscene.bean.SightGroupTaskConfigDeviceBean;
import com.aliyun.iot.meshscene.sdk.MeshSceneHelper;
import com.aliyun.iot.meshscene.task.device.SynchronizeSceneCallback;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;

public class SendIngActivity extends BaseActivity {
    public UINavigationBar topbar;
    public ImageView loadingIv;
    public ObjectAnimator mObjectAnimator;

    public SynchronizeSceneCallback synchronizeSceneCallback;

    public ArrayList<SendResultBean> list;

    public LinkAlertDialog linkAlertDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_task_to_device_ing_layout);
        setAppBarColorWhite();
        topbar = findViewById(R.id.top_bar);
        loadingIv = findViewById(R.id.send_task_to_device_loaidng_iv);
        topbar.setNavigationBackAction(this::onNavigationBackClicked);
        // Given one value, the animator rotates from the view's current rotation to 360 degrees;
        // with the linear interpolator and RESTART repeat below it spins at a steady one turn per
        // second.
        mObjectAnimator = ObjectAnimator.ofFloat(loadingIv,"rotation",360);
        // 定义插值器，控制速率
        mObjectAnimator.setInterpolator(new LinearInterpolator());
        // 动画时长
        mObjectAnimator.setDuration(1000);
        // 执行次数，无限次
        mObjectAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mObjectAnimator.setRepeatMode(ValueAnimator.RESTART);

        // Filled only by jobFailure; unlike SendExceptionActivity, it keeps every failure for a
        // device, not just one per iotId.
        list = new ArrayList<>();
        synchronizeSceneCallback = new SynchronizeSceneCallback() {
            @Override
            public void start() {
            }

            @Override
            public void complete(final boolean isSuccess) {
                // Routing runs on the UI thread because it dismisses a dialog and starts
                // activities.
                ThreadPool.MainThreadHandler.getInstance().post(() -> onSynchronizeFinished(isSuccess));
            }

            @Override
            public void jobFailure(SightGroupTaskConfigDeviceBean sightGroupTaskConfigDeviceBean, int errorCode, String errorMessage) {
                Log.i("MeshScenesTag", "SendIngActivity jobFailure:" + errorMessage);
                Log.i("MeshScenesTag", "SendIngActivity jobFailure:" + JSON.toJSONString(sightGroupTaskConfigDeviceBean));
                SendResultBean bean = new SendResultBean();
                bean.setCode(errorCode);
                bean.setIotId(sightGroupTaskConfigDeviceBean.getIotId());
                bean.setNickName(sightGroupTaskConfigDeviceBean.getNickName());
                bean.setMessage(errorMessage);
                bean.setMac(SendResultBean.getMac(sightGroupTaskConfigDeviceBean.getMac()));
                list.add(bean);
            }

            @Override
            public void jobSuccess(SightGroupTaskConfigDeviceBean sightGroupTaskConfigDeviceBean) {
                Log.d("MeshScenesTag", "SendIngActivity jobSuccess: " + sightGroupTaskConfigDeviceBean.getIotId());
            }
        };
        MeshSceneHelper.getInstance().synchronizeToDevcie(synchronizeSceneCallback);
    }

    private void onSynchronizeFinished(boolean isSuccess) {
        Log.d("MeshScenesTag", "SendIngActivity complete: " + list.size() + " isSuccess="+isSuccess);
        // Closes the exit prompt if it is showing, so it does not outlive the page.
        if (linkAlertDialog != null) linkAlertDialog.dismiss();
        if (isSuccess) {
            onSuccess();
        } else {
            onFail();
        }
    }

    @Override
    public void onBackPressed() {
        back();
    }

    private void onNavigationBackClicked(View view) {
        back();
    }

    private void confirmExit(LinkAlertDialog dialog) {
        dialog.dismiss();
        // Quitting cleans the shared helper before finishing, since no result page follows.
        MeshSceneHelper.getInstance().clean();
        finish();
    }

    private void back() {
        if (linkAlertDialog == null) {
            // Built once and reused; continue only closes the dialog, while quit goes to
            // confirmExit.
            linkAlertDialog = new LinkAlertDialog.Builder(this)
                    .setType(1)
                    .setMessage(AApplication.getInstance().getString(R.string.mesh_scenes_send_dropped_out))
                    .setTitle(AApplication.getInstance().getString(R.string.mesh_scenes_chenge_scene_tips_title))
                    .setPositiveButton(AApplication.getInstance().getString(R.string.mesh_scenes_continue_send),
                            ContextCompat.getColor(this, R.color.color_custom_action),
                            (dialog) -> dialog.dismiss())
                    .setNegativeButton(AApplication.getInstance().getString(R.string.ims_ota_quit_alert_action_quit),
                            ContextCompat.getColor(this, R.color.color_red),
                            (dialog) -> confirmExit(dialog))
                    .create();
        }
        linkAlertDialog.show();
    }

    private void onFail() {
        finish();
        Intent intent = new Intent(this, SendExceptionActivity.class);
        // No TYPE_KEY is set, so the exception page uses its default type 0 and parses these rows
        // as SendResultBean.
        intent.putExtra("data", JSON.toJSONString(list));
        startActivity(intent);
    }

    private void onSuccess() {
        finish();
        // Without TYPE_KEY the success page shows the scene-sent text.
        startActivity(new Intent(this, SendSuccessActivity.class));
    }

    @Override
    public void onPause() {
        // The spinner runs only while the page is visible: it stops here and restarts in onResume.
        if (mObjectAnimator != null) mObjectAnimator.cancel();
        super.onPause();
    }

    @Override
    public void onResume() {
        if (mObjectAnimator != null) mObjectAnimator.start();
        super.onResume();
    }
}
