/*
 * Splash screen that decides whether to open the login welcome page or go home. onCreate finishes
 * duplicate launcher instances, schedules sRunnable on MyHandler after 2000 ms, and registers
 * MyBroadcastReceiver for ACTION_OA_INIT_DONE. That broadcast cancels the pending run and posts it
 * at once, so init completion can bring the decision forward. sRunnable goes home through initEnv
 * only when a consent or SDK-init flag is set and the user is logged in; otherwise it opens the
 * welcome page and finishes. onDestroy unregisters the receiver and clears the handler queue.
 */
package com.aliyun.iot.ilop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import androidx.annotation.Nullable;

import com.aliyun.alink.linksdk.tools.ut.AUserTrack;
import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.sdk.framework.utils.BroadCastUtil;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.ut.UTUserTrack;
import com.aliyun.iot.utils.GuideUtil;
import com.aliyun.iot.utils.SpUtil;
import com.aliyun.iot.utils.StatusBarUtil;
import com.aliyun.iot.vital.InitSDKTimeUtil;

import java.lang.ref.WeakReference;

public class StartActivity extends BaseActivity {

    public static final String TAG = "StartActivity";

    /**
     * Static, so it is shared by all instances. onCreate resets it to false, and initEnv sets it,
     * so a second run of sRunnable (timer, then broadcast) does not route home twice.
     */
    public static boolean sInited = false;
    public MyHandler mHandler;

    public long startTime;
    public MyBroadcastReceiver mReceiver = new MyBroadcastReceiver();

    /**
     * handleMessage does nothing. The handler only queues sRunnable on the Looper of the thread
     * that built it in onCreate.
     */
    public static class MyHandler extends Handler {
        //定义一个弱引用(WeakReference)弱引用允许程序创建一个对象,
        //这个对象不足以阻止GC回收
        public WeakReference<Context> reference;

        public MyHandler(Context context) {
            reference = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) { //handleMessage为处理消息的方法
        }
    }

    public Runnable sRunnable = new Runnable() {
        @Override
        public void run() {
            ILog.d("StartActivity", "sRunnable ");
            ILog.d("StartActivity", "sRunnable " + LoginBusiness.isLogin());

            // Stored flags default to false when missing. Example: with both agreement flags and
            // is_init_sdk all false, the user goes to the welcome page. If any one of them is
            // true, the login state decides.
            if (!SpUtil.getBoolean(getApplicationContext(), "commit_china_mainland_agreement", false)/*not commit mainland agreement*/ &&
                    !SpUtil.getBoolean(getApplicationContext(), "commit_overseas_agreement", false) /*not commit over seas agreement*/
                    && !SpUtil.getBoolean(getApplicationContext(), "is_init_sdk", false)) {
                Router.getInstance().toUrl(getApplicationContext(), "https://com.aliyun.iot.ilop/page/loginWelcome");
                finish();
            } else {
                if (LoginBusiness.isLogin()) {
                    initEnv();
                    // Timing marks are set only on the logged-in path, after initEnv has started
                    // routing home.
                    InitSDKTimeUtil.getInstance().markTime("WelcomeStop");
                    InitSDKTimeUtil.getInstance().markTime("StartActivityStop");
                } else {
                    Router.getInstance().toUrl(getApplicationContext(), "https://com.aliyun.iot.ilop/page/loginWelcome");
                    finish();
                }
            }


            // Recorded on every run of sRunnable, whichever branch was taken, measured from the
            // startTime set in onCreate.
            AUserTrack.record("pageLoad", "pageWelcome", startTime, System.currentTimeMillis());
        }
    };

    public class MyBroadcastReceiver extends BroadcastReceiver {

        private MyBroadcastReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            ILog.d(TAG, "onReceive " + intent);
            if (null != context && null != intent) {
                if ("ACTION_OA_INIT_DONE".equals(intent.getAction())) {
                    // Does nothing once the activity is finishing, for example after sRunnable has
                    // already routed away.
                    if (isFinishing()) {
                        return;
                    }
                    try {
                        // Removing first drops the pending 2000 ms post, so the decision is not
                        // queued twice from this path.
                        mHandler.removeCallbacks(sRunnable);
                        mHandler.post(sRunnable);
                    } catch (Exception e) {
                        ILog.e(TAG, e.getMessage());
                    }
                }
            }
        }
    }

    private void registerInitDone() {
        BroadCastUtil.register(this, mReceiver, new IntentFilter("ACTION_OA_INIT_DONE"));
    }

    public void initEnv() {
        ILog.d("JC", "v0.0.1 StartActivity sInited = " + sInited);
        // Returns at once when home routing has already happened since the last onCreate.
        if (sInited) {
            ILog.d("JC", "in StartActivity 已经初始化 返回");
            return;
        }
        sInited = true;
        UTUserTrack.userLogin();
        GuideUtil.routerToHomeFinnally(this);
        finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        startTime = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        ILog.d(TAG, "onCreate ");
        InitSDKTimeUtil.getInstance().markTime("StartActivity");
        StatusBarUtil.setTranslucentStatus(this);

        // A non-root launch with MAIN and LAUNCHER, such as tapping the icon while the app's task
        // already runs, finishes at once instead of showing a second splash. It returns before the
        // handler and receiver are set up.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
        }

        // Reset on each fresh start so initEnv can route home again for this instance.
        sInited = false;
        mHandler = new MyHandler(this);
        // Fallback delay: if no init-done broadcast arrives, the decision runs after 2000 ms.
        mHandler.postDelayed(sRunnable, 2000);
        registerInitDone();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BroadCastUtil.unRegister(this, mReceiver);
        // mHandler is null when onCreate returned early for a duplicate launch.
        if (null != mHandler) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            // Back moves the task to the background instead of finishing, so the queued decision
            // stays pending.
            if(keyCode == KeyEvent.KEYCODE_BACK && !isFinishing() && !isDestroyed()){
                this.moveTaskToBack(false);
                return true;
            }
        } catch (Exception e) {
            ILog.e(TAG, e.getMessage());
        }
        return super.onKeyDown(keyCode, event);
    }
}
