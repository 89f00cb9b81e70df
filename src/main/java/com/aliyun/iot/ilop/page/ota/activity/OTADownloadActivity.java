/*
 * Shows the OTA firmware download screen for one device and moves it through three visual states.
 * onCreate reads the device info from the launching intent, asks OtaDownPresent for guide info and
 * shows the version, and the button then asks the presenter to download. The presenter answers
 * through the IOTADownContract.view callbacks startDown, downSuccess and downFail, which swap
 * images, text and button enablement, start or stop the spinning animator, and set mState. After a
 * successful download the same button opens the guide page for a result, and a 200 result from it
 * is handed back to this screen's caller.
 */
package com.aliyun.iot.ilop.page.ota.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.bean.OTADeviceSimpleInfo;
import com.aliyun.iot.ilop.BaseActivity;
import com.aliyun.iot.ilop.page.ota.R;
import com.aliyun.iot.ilop.page.ota.bean.OTAUpdateInfo;
import com.aliyun.iot.ilop.page.ota.interfaces.IOTADownContract;
import com.aliyun.iot.ilop.page.ota.presenter.OtaDownPresent;
import com.aliyun.iot.link.ui.component.nav.UIBarItem;
import com.aliyun.iot.link.ui.component.nav.UINavigationBar;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import de.greenrobot.event.EventBus;

public class OTADownloadActivity extends BaseActivity implements View.OnClickListener, IOTADownContract.view {
    public final String TAG = OTADownloadActivity.class.getSimpleName();
    public static final int REQUEST_CDOE = 1213; // 跳转引导页的请求值
    public OTADeviceSimpleInfo mSimpleInfo;
    public ImageView mUpdateBack;
    public TextView mOtaContext;
    public ImageView mOtaUpdateImg;
    public ImageView mOtaUpdateSuccessImg;
    public TextView mOtaDown;
    /**
     * Created in initData with this activity as its view, so its callbacks arrive in startDown,
     * downSuccess and downFail.
     */
    public OtaDownPresent mOtaDownPresent;

    public ObjectAnimator mObjectAnimator; // 图片的动画对象

    public int mState = 0; // 0 未开始升级, 1 下载完成, 2 下载失败

    public UINavigationBar mTopBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ilop_ota_down_activity);

        // Keep this order: initView looks up the views before initData uses mOtaContext, mTopBar
        // and mUpdateBack.
        initAppBar();
        setAppBarColorWhite();
        initView();
        initData();
    }

    // 关闭当前界面
    private void finishActivity(OTAUpdateInfo info) {
       this.finish();
    }

    private void initView() {
        // Registers with the default EventBus, naming finishActivity as the handler for
        // OTAUpdateInfo events, so such a post closes this screen; onDestroy unregisters so the
        // bus stops holding this activity.
        EventBus.getDefault().register(this,"finishActivity",OTAUpdateInfo.class);
        mTopBar = (UINavigationBar) findViewById(R.id.top_bar);
        mOtaContext = (TextView) findViewById(R.id.tv_ota_context);
        mUpdateBack = (ImageView) findViewById(R.id.iv_update_back);
        mOtaUpdateImg = (ImageView) findViewById(R.id.iv_ota_update_img);
        mOtaUpdateSuccessImg = (ImageView) findViewById(R.id.iv_ota_update_success_img);
        mOtaDown = (TextView) findViewById(R.id.tv_ota_down);
        mOtaDown.setOnClickListener(this);
    }

    private void initData() {
        // Skips presenter and animator setup when the activity is already finishing.
        if (isFinishing()) {
            return;
        }

        mOtaDownPresent = new OtaDownPresent(this);

        // 初始化动画控件
        mObjectAnimator = ObjectAnimator.ofFloat(mUpdateBack, "rotation", 360);
        mObjectAnimator.setInterpolator(new LinearInterpolator());
        mObjectAnimator.setDuration(1000);
        mObjectAnimator.setRepeatCount(-1);
        mObjectAnimator.setRepeatMode(ValueAnimator.RESTART);
        // 获取版本信息
        try {
            Intent intent = getIntent();
            mSimpleInfo = (OTADeviceSimpleInfo) intent.getSerializableExtra("OTA_KEY_DEVICESIMPLE_INFO");
            mOtaDownPresent.getGuideInfo(mSimpleInfo);
        } catch (Exception e) {
            mSimpleInfo = new OTADeviceSimpleInfo();
            e.printStackTrace();
        }

        mOtaContext.setText(mSimpleInfo.getVersion());

        // 初始化头部导航栏
        mTopBar.setTitle(R.string.mine_ota);
        mTopBar.setNavigationBackAction(new UIBarItem.Action() {
            @Override
            public void invoke(View view) {
                OTADownloadActivity.this.finish();
            }
        });
    }

    @Override
    public void startDown() {
        mOtaUpdateImg.setVisibility(View.VISIBLE);
        mOtaUpdateSuccessImg.setVisibility(View.GONE);
        mOtaUpdateImg.setBackgroundResource(R.drawable.ilop_ota_updateing_img);
        mUpdateBack.setBackgroundResource(R.drawable.ilop_ota_updateing_back);
        mOtaContext.setText(R.string.ota_downloading);
        mOtaDown.setBackgroundResource(R.drawable.ilop_ota_back_alpha);
        // Disabling the button blocks a second download request while this one runs; downSuccess
        // and downFail enable it again.
        mOtaDown.setEnabled(false);
        mObjectAnimator.start();
    }

    @Override
    public void onClick(View v) {

        // A failed download (state 2) retries the same request as a first attempt (state 0); only
        // state 1 leads to the guide page.
        if (mState == 0 || mState == 2) {    // 确定下载
            mOtaDownPresent.startDown(mSimpleInfo);
        } else { // 下载成功,跳下个界面
            Bundle bundle = new Bundle();
            bundle.putSerializable("OTA_KEY_DEVICESIMPLE_INFO", mSimpleInfo); // 当前请求的设备
            // Opens the guide page for a result under REQUEST_CDOE, and onActivityResult handles
            // the reply.
            Router.getInstance().toUrlForResult(this,"https://com.aliyun.iot.ilop/page/ota/guide",REQUEST_CDOE,bundle);
        }
    }

    /**
     * 下载成功
     */
    @Override
    public void downSuccess() {
        mOtaUpdateImg.setVisibility(View.GONE);
        mOtaUpdateSuccessImg.setVisibility(View.VISIBLE);
        mOtaUpdateImg.setBackgroundResource(R.drawable.ilop_ota_update_img);
        mUpdateBack.setBackgroundResource(R.drawable.ilop_ota_update_back);
        mOtaContext.setText(R.string.ota_download_completed);
        mOtaDown.setBackgroundResource(R.drawable.ilop_ota_down_back);
        mOtaDown.setEnabled(true);
        // Only the success path relabels the button; downFail keeps whatever label is already
        // shown.
        mOtaDown.setText(R.string.ota_connection_equipment);
        mObjectAnimator.cancel();
        mState = 1;
    }

    /**
     * 下载失败
     */
    @Override
    public void downFail() {
        mOtaUpdateImg.setVisibility(View.VISIBLE);
        mOtaUpdateSuccessImg.setVisibility(View.GONE);
        mOtaUpdateImg.setBackgroundResource(R.drawable.ilop_ota_updateing_img);
        mUpdateBack.setBackgroundResource(R.drawable.ilop_ota_update_back);
        mOtaContext.setText(R.string.download_failed_try);
        mOtaDown.setBackgroundResource(R.drawable.ilop_ota_down_back);
        mOtaDown.setEnabled(true);
        mObjectAnimator.cancel();
        mState = 2;
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is compared. Any child result of 200 is forwarded with its data to
        // the caller and closes this screen, while other codes leave it open.
        if(resultCode == 200){
            setResult(200,data);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
