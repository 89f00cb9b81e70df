/*
 * Shows a firmware upgrade in progress. onCreate builds an OtaBean from the serialized device
 * info, starts the offline upgrade, and runs a one-second timer that shows a time-based
 * percentage, because the listener's progress callback is empty. The upgrade result is posted to
 * the main thread. There, a success updates the stored device list, and either outcome opens the
 * success or fail page for a result. The stop and mSuccess flags carry that outcome to onResume,
 * and a 200 result from the opened page or an OTAUpdateInfo event closes this page.
 */
package com.aliyun.iot.ilop.page.ota.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.aliyun.iot.bean.OTADeviceSimpleInfo;
import com.aliyun.iot.ilop.BaseActivity;
import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.ilop.page.ota.R;
import com.aliyun.iot.ilop.page.ota.bean.OTAUpdateInfo;
import com.aliyun.iot.link.ota.offline.bean.OtaBean;
import com.aliyun.iot.link.ota.offline.sdk.OtaOffLineUpgradeHelper;
import com.aliyun.iot.utils.SpUtil;
import com.aliyun.iot.ilop.page.deviceadd.qrcode.view.TopBarView;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class OTAUpdateIngActivity extends BaseActivity {
    public final String TAG = "OTAUpdateIngActivity";
    /**
     * Preference key for the stored list of OTADeviceSimpleInfo entries; a successful upgrade
     * removes the entry whose pk and dn match this device.
     */
    public final String KEY_OTA_OFFLINE = "OTA_OFFLINE";
    public OTADeviceSimpleInfo mOtaDeviceSimpleInfo; //ota升级包信息
    public ImageView mProgressBar;
    public TopBarView mTopBar;
    public Timer timer;
    /**
     * Seconds in the first and second progress phases, both derived from mTimeoutS in onCreate;
     * with 60 they are 20 and 30, which leaves 10 for the last phase.
     */
    public int oneTime;
    public int twoTime;
    public long mStartTimeMs;
    public TextView mUpdateContext;
    /**
     * Set once a result has been handled; it stops timer ticks from rewriting the text and tells
     * onResume to reopen the result page.
     */
    public boolean stop = false;
    /**
     * Length in seconds of the simulated progress; once it has passed, the shown percentage stops
     * changing.
     */
    public int mTimeoutS = 60;
    public boolean mSuccess = false; //升级状态
    /**
     * True between onStop and onResume, so a failure that arrives while the page is hidden does
     * not finish it; onResume then opens the fail page and finishes instead.
     */
    public boolean mAlreayStop = false; //页面已停止

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result page that returns 200 closes this page too, passing the same code and data to
        // its caller; the success page returns 200, with pk and dn extras when closed by its OK
        // button or back key.
        if (resultCode == 200) {
            setResult(200, data);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        //取消OTA升级
        OtaOffLineUpgradeHelper.getInstance().OtaStopUpdate(getApplication());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ilop_ota_update_activity);
        mTopBar = (TopBarView) findViewById(R.id.top_bar);
        mUpdateContext = (TextView) findViewById(R.id.tv_upate_context);
        mProgressBar = (ImageView) findViewById(R.id.progress_bar);
        String title = getApplication().getResources().getString(R.string.ota_firmware_upgrade);
        mTopBar.setTopBar(this, title, "");
        try {
            // The fallback to an empty info object applies only when reading or casting the extra
            // throws.
            mOtaDeviceSimpleInfo = (OTADeviceSimpleInfo) getIntent().getSerializableExtra("OTA_KEY_DEVICESIMPLE_INFO");
        } catch (Exception e) {
            mOtaDeviceSimpleInfo = new OTADeviceSimpleInfo();
        }
        // Registers finishActivity as the handler for OTAUpdateInfo events; the success page posts
        // one when it hands off to network provisioning, and onDestroy unregisters.
        EventBus.getDefault().register(this, "finishActivity", OTAUpdateInfo.class);
        // Scales the 20 s and 30 s phases to mTimeoutS; the float math keeps the ratio for other
        // timeouts and then truncates to whole seconds.
        oneTime = (int) (20 * (mTimeoutS * 1.0f / 60));
        twoTime = (int) (30 * (mTimeoutS * 1.0f / 60));
        // Reference point for the timer's elapsed time, taken just before the upgrade starts.
        mStartTimeMs = System.currentTimeMillis();
        OtaBean otaBean = new OtaBean();
        otaBean.setContext(getApplicationContext());
        otaBean.setSignMethod(mOtaDeviceSimpleInfo.getSignMethod());
        otaBean.setSign(mOtaDeviceSimpleInfo.getSign());
        otaBean.setMd5(mOtaDeviceSimpleInfo.getMd5());
        otaBean.setSize(mOtaDeviceSimpleInfo.getSize());
        otaBean.setVersion(mOtaDeviceSimpleInfo.getVersion());
        otaBean.setProductKey(mOtaDeviceSimpleInfo.getPk());
        otaBean.setDeviceName(mOtaDeviceSimpleInfo.getDn());
        otaBean.setDeviceSSID(mOtaDeviceSimpleInfo.getDeviceSSID());
        otaBean.setDigestSign(mOtaDeviceSimpleInfo.getDigestSign());
        otaBean.setiOtaStartUpdateListener(new OtaOffLineUpgradeHelper.IOtaStartUpdateListener() {
            // Progress reports are ignored; the timer below drives the displayed percentage
            // instead.
            @Override
            public void updateProgress(int current, int total) {

            }

            @Override
            public void updateResult(int code, String errormsg) {
                ILog.e(TAG, "ota update code:" + code + "::errormsg:" + errormsg);
                // UI and routing work is posted to the main handler, and a page that is already
                // finishing ignores the result.
                ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("OTA_KEY_DEVICESIMPLE_INFO", mOtaDeviceSimpleInfo);
                        // Both 200 and 10010 count as success.
                        if (code == 200 || code == 10010) { // 升级成功
                            // Removes the first stored entry whose pk and dn match this device and
                            // then writes the list back; the loop breaks right after the removal,
                            // so iteration does not continue over the modified list.
                            Object list = SpUtil.getForceList(AApplication.getInstance().getApplicationContext(), KEY_OTA_OFFLINE);
                            for (OTADeviceSimpleInfo item : (List<OTADeviceSimpleInfo>) list) {
                                if (item.getPk().equals(mOtaDeviceSimpleInfo.getPk())
                                        && item.getDn().equals(mOtaDeviceSimpleInfo.getDn())) {
                                    ((List<OTADeviceSimpleInfo>) list).remove(item);
                                    break;
                                }
                            }
                            // Recorded so that onResume can reopen the success page if the user
                            // returns here without a 200 result.
                            mSuccess = true;
                            SpUtil.putList(AApplication.getInstance().getApplicationContext(), KEY_OTA_OFFLINE, (List<OTADeviceSimpleInfo>) list);
                            Router.getInstance().toUrlForResult(OTAUpdateIngActivity.this,
                                    "https://com.aliyun.iot.ilop/page/ota/success", 0, bundle);

                        } else { //升级失败
                            Router.getInstance().toUrlForResult(OTAUpdateIngActivity.this,
                                    "https://com.aliyun.iot.ilop/page/ota/fail", 0, bundle);
                            // While the page is hidden it stays open, and onResume finishes it
                            // later.
                            if (!mAlreayStop) {
                                finish();
                            }
                        }
                        // Stops the timer after either outcome, so the shown percentage freezes
                        // once a result is in.
                        stop = true;
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                    }
                });
            }
        });
        // 发起OTA升级
        OtaOffLineUpgradeHelper.getInstance().OtaStartUpdate(otaBean);
        // Ticks every second, starting now, on the timer's own thread; each tick posts to the main
        // thread because it touches the TextView.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (stop) {
                            return;
                        }
                        try {
                            long time = System.currentTimeMillis() - mStartTimeMs;
                            // Updates only inside the timeout window; after that the last value
                            // stays on screen.
                            if (time < mTimeoutS * 1000) {
                                ALog.d(TAG, "time:" + time + " mTimeout:" + mTimeoutS);
                                int p = 0;
                                // 第一个阶段的进度，总进度的50%
                                if (time < oneTime * 1000) {
                                    // Phase one rises linearly to 50. With a 60 s timeout the
                                    // speed is 1.5, so at 10 s p = 100 * 10000 * 1.5 / 60000 = 25,
                                    // and at 20 s p reaches 50.
                                    float speed = 0.5f * mTimeoutS / oneTime;
                                    ALog.d(TAG, "speed:" + speed);
                                    p = (int) (100 * (time * speed / (mTimeoutS * 1000)));
                                }
                                // 第二个阶段的进度，总进度的40%
                                else if (time < (oneTime + twoTime) * 1000) {
                                    time = time - oneTime * 1000;
                                    float speed = 0.9f * mTimeoutS / (oneTime + twoTime);
                                    // Speed cancels out here, so p1 is the fraction of phase two
                                    // that has elapsed. At 35 s, time becomes 15000 and p1 = 15000
                                    // / 30000 = 0.5, giving p = 70.
                                    float p1 = (time * speed / (twoTime * speed * 1000));
                                    p = 50 + (int) (40 * p1);
                                    ALog.d(TAG, "time <50s   time=" + time + "  p=" + p1 + " p2=" + (int) (40 * p1));
                                } else {
                                    time = time - (oneTime + twoTime) * 1000;
                                    float speed = 0.96f * mTimeoutS / mTimeoutS;
                                    // Phase three adds at most 6 over the remaining seconds. At 55
                                    // s, time is 5000 and p1 = 5000 / 10000 = 0.5, giving 93, so
                                    // the display does not go past 95.
                                    float p1 = (time * speed / ((mTimeoutS - oneTime - twoTime) * speed * 1000));
                                    p = 90 + (int) (6 * p1);
                                    ALog.d(TAG, "time >50s   time=" + time + "  p=" + p1 + " p2=" + (int) (6 * p1));
                                }
                                mUpdateContext.setText("" + p);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage());
                        }
                    }
                });

            }
        }, 0, 1000);

        // Rotates the progress image; the linear interpolator keeps its speed constant.
        RotateAnimation rotateAnimation = (RotateAnimation) AnimationUtils.loadAnimation(this, R.anim.ota_distribution_loading);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);
        mProgressBar.startAnimation(rotateAnimation);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Clears the rotation and cancels the timer, so no later tick is scheduled for the
        // destroyed page.
        if (mProgressBar != null) {
            mProgressBar.clearAnimation();
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mAlreayStop = false;
        // Runs only after a result was handled while the page is still open. Examples are
        // returning from a result page that did not give 200, or a failure that arrived while the
        // page was hidden. Resetting stop makes this happen once per result.
        if (stop && !isFinishing()) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable("OTA_KEY_DEVICESIMPLE_INFO", mOtaDeviceSimpleInfo);
            if (mSuccess) {
                Router.getInstance().toUrlForResult(OTAUpdateIngActivity.this,
                        "https://com.aliyun.iot.ilop/page/ota/success", 0, bundle);
                mSuccess = false;
            } else {
                // A failure closes this page and shows the fail page in its place.
                finish();
                Router.getInstance().toUrlForResult(OTAUpdateIngActivity.this,
                        "https://com.aliyun.iot.ilop/page/ota/fail", 0, bundle);
            }
            stop = false;
        }
    }

    /**
     * Invoked through the EventBus registration in onCreate whenever an OTAUpdateInfo event is
     * posted.
     */
    private void finishActivity(OTAUpdateInfo info) {
        finish();
    }

    @Override
    public void onStop() {
        super.onStop();
        mAlreayStop = true;
    }
}
