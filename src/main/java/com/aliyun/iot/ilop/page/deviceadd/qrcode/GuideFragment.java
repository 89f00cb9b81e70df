/*
 * Shows the provisioning guide for the current AWSS entry held by the SimpleModel singleton. If
 * the list is null it shows a retry page instead. If the list is empty or has no current entry, it
 * hands off to NoAwssFragment. doCheckAswwList is the central check, run on each resume and pause:
 * while the model is still fetching, it shows a loading overlay and re-runs itself once a second
 * through tryCheckAwssList. mOnStop ends that loop and mOnPaused blocks the fragment switch. The
 * Next button starts disabled and is enabled by ticking the check control; on tap, tryOpenBle may
 * raise a Bluetooth/location dialog, and only otherwise does ProvisionActivity.onGuideOk get the
 * jump type.
 */
package com.aliyun.iot.ilop.page.deviceadd.qrcode;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.aliyun.alink.business.devicecenter.utils.PermissionCheckerUtils;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.JurisdicteManager;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.data.find.AwssInfo;
import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.ilop.page.device.add.qrcode.R;
import com.aliyun.iot.ilop.page.deviceadd.qrcode.model.SimpleModel;
import com.aliyun.iot.link.ui.component.LoadingCompact;
import com.aliyun.iot.utils.LocationUtil;
import com.aliyun.iot.widget.RatioFrameLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

/**
 * 开始引导界面，向用户展示如何进行配网
 * 是否允许蓝牙弹窗
 * 如果没有对应蓝牙配网能力（没有对应mesh），
 * 则直接进入下一步，否则先弹蓝牙开关弹窗
 */
public class GuideFragment extends BaseFragment {
    public static final String TAG = "provision-GuideFragment";

    public Button mOK;//下一步按钮
    /**
     * Label shown on Next while it is disabled; taken from the layout in onCreateView and rebuilt
     * by updateAwssInfo.
     */
    public String mNextText;
    public RatioFrameLayout mNormal; //正常内容页面
    public LinearLayout mLoadFail; //获取配网信息失败页面
    public Button btnRetry;//重试按钮
    public boolean mOnStop;  //页面是否已停止（onStop后为true，onStart后为false）
    /**
     * Set before doCheckAswwList runs in onResume and onPause. So the pause check sees true and
     * skips adding NoAwssFragment, and the check on a later resume sees false.
     */
    public boolean mOnPaused;//页面是否已暂停
    /**
     * Stays empty unless a "JumpType" argument is given; it picks the page title and is passed on
     * to onGuideOk.
     */
    public String mJumpType = "";

    public View rootView; //当前界面view
    public ImageView guiContentIV;
    public TextView mHelp;
    public LinearLayout guiTipImgRootView;
    public View guiCheckBtn;
    public ImageView guiCheckImg;
    public TextView guiCheckTv;
    public View helpRootView;
    /**
     * Jump type value that makes onViewCreated use the error-diagnosis title.
     */
    public final String ERROR_DIAGNOSIS = "ErrorDiagnosis";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // On a repeat call the cached view is returned as is, so arguments are not reread and no
        // listener is attached a second time.
        if (rootView != null) {
            return rootView;
        }
        if (getArguments() != null) {
            mJumpType = getArguments().getString("JumpType");
        }
        rootView = inflater.inflate(R.layout.deviceadd_qrcode_guide_v2, container, false);
        mLoadFail = rootView.findViewById(R.id.ll_loading_fail);
        btnRetry = rootView.findViewById(R.id.btn_retry);
        mNormal = rootView.findViewById(R.id.rl_content);
        mOK = rootView.findViewById(R.id.i_confirm);
        // Captured before any AWSS text can replace it, so unticking the check control has a label
        // to restore.
        mNextText = mOK.getText().toString();
        mHelp = rootView.findViewById(R.id.device_state_wrong);
        guiTipImgRootView = rootView.findViewById(R.id.gui_img_tip_root_view);
        guiCheckBtn = rootView.findViewById(R.id.gui_check_btn);
        guiCheckImg = rootView.findViewById(R.id.gui_check_iv);
        guiCheckTv = rootView.findViewById(R.id.gui_check_tv);
        helpRootView = rootView.findViewById(R.id.help_root_view);

        guiContentIV = rootView.findViewById(R.id.add_device_sample);

        //重试按钮
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 再重试一次获取信息
                ProvisionActivity activity = (ProvisionActivity) getActivity();
                // The refetch is requested before the check below: if it has set the model's
                // fetching flag, doCheckAswwList polls, otherwise it renders whatever the model
                // now holds.
                activity.onRetryFetchAwssList();
                //显示加载中并隐藏界面
                showLoading();
                hideRetry();
                //开始重新获取配网信息
                doCheckAswwList();
            }
        });
        // Raises the Bluetooth/location dialog as soon as the view is built if the current
        // strategy needs it; the result is ignored here.
        tryOpenBle();

        //下一步按钮
        mOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // True means a dialog was shown, so the user stays on this page; a later tap
                // checks again once access is granted.
                if (!tryOpenBle()) {
                    //进入到下一步界面
                    ProvisionActivity activity = (ProvisionActivity) getActivity();
                    activity.onGuideOk(mJumpType);
                }
            }
        });
        guiCheckBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selected means the user had already confirmed, so unticking disables Next and
                // restores mNextText, while ticking enables it with the plain next-step label. On
                // API 21+ the tint follows the state, grey or the action color.
                if(guiCheckImg.isSelected()){
                    //选中状态
                    mOK.setEnabled(false);
                    // mNextText holds the layout text until updateAwssInfo builds it from a
                    // non-empty buttonText.
                    mOK.setText(mNextText);
                    guiCheckImg.setSelected(false);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        guiCheckImg.setImageTintList(ColorStateList.valueOf(AApplication.getInstance().getResources().getColor(R.color.component_color_28999999)));
                    }
                }else{
                    //未选中状态
                    mOK.setEnabled(true);
                    mOK.setText(R.string.ali_sdk_openaccount_text_next_step);
                    guiCheckImg.setSelected(true);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        guiCheckImg.setImageTintList(ColorStateList.valueOf(AApplication.getInstance().getResources().getColor(R.color.color_custom_action)));
                    }
                }
            }
        });
        // updateAwssInfo only rewrites the label while Next is disabled, so this starting state
        // lets the AWSS button text appear.
        mOK.setEnabled(false);//下一步默认不可用

        // Focus lets the key listener receive events; the listener only logs and returns false, so
        // no key is consumed.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
               ILog.d(TAG,"onKey  code="+keyCode);
                return false;
            }
        });
        return rootView;
    }

    /**
     * 检查配网信息是否存在
     */
    private void tryCheckAwssList() {
        ALog.d(TAG, "tryCheckAwssList");
        // Main-looper handler, so the check runs on the UI thread. Each run that still finds the
        // model fetching posts another, giving a one-second poll that ends when fetching stops or
        // the fragment is stopped.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                doCheckAswwList();
            }
        }, 1000);
    }

    /**
     * 弹出蓝牙开关弹窗
     *
     * @return 是否弹框
     */
    private boolean tryOpenBle() {
        AwssInfo awssInfo = SimpleModel.getInstance().getCurrentAwss();
        boolean hasBleScanPermission = PermissionCheckerUtils.hasBleScanPermission(AApplication.getInstance().getApplicationContext());
        boolean hasBleConnectPermission = PermissionCheckerUtils.hasBleConnectPermission(AApplication.getInstance().getApplicationContext());
        boolean mNeedBleLocationProviderServer;
        boolean isLocationEnable = LocationUtil.isLocationEnabled(AApplication.getInstance().getApplicationContext());
        boolean isLocationUsed = LocationUtil.checkLocationCompetence(AApplication.getInstance().getApplicationContext());
        // From Android 13 location never counts as a need here; below it, location off or location
        // permission missing does. Example: on API 31 with location off, a "ble config" device
        // gets the dialog even with Bluetooth on and both permissions granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mNeedBleLocationProviderServer = false;
        } else if (!isLocationEnable || !isLocationUsed) {
            //定位服务或定位权限未打开
            mNeedBleLocationProviderServer = true;
        } else {
            mNeedBleLocationProviderServer = false;
        }
        boolean needLocationService = mNeedBleLocationProviderServer;
        // Only the "ble config" and "ble mesh" strategies, matched case-insensitively, can raise
        // the dialog; any other strategy, or no current entry, returns false.
        if (awssInfo != null
                && ("ble config".equalsIgnoreCase(awssInfo.strategy) || "ble mesh".equalsIgnoreCase(awssInfo.strategy))) {
            if (!BluetoothAdapter.getDefaultAdapter().isEnabled() || !hasBleScanPermission || !hasBleConnectPermission || needLocationService) {
                // The dialog gets the location, Bluetooth and permission states read above plus
                // fixed true flags; returning true tells the caller not to advance.
                JurisdicteManager.getIntance().showDialogJursidict(getActivity(), isLocationEnable, isLocationUsed, BluetoothAdapter.getDefaultAdapter().isEnabled(), true, true, true, hasBleScanPermission, hasBleConnectPermission, hasBleScanPermission && hasBleConnectPermission, true, null);
                return true;
            }
        }
        return false;
    }

    /**
     * 检查配网信息或者渲染页面
     */
    public void doCheckAswwList() {
        btnRetry.setSelected(true);
        // Content and failure views are hidden first so nothing stale shows; the branches below
        // reveal the right one.
        mNormal.setVisibility(View.GONE);
        mLoadFail.setVisibility(View.GONE);
        Activity activity = getActivity();
        ALog.d(TAG, "doCheckAswwList");

        // After onStop nothing is shown or scheduled, which also ends the polling loop; the views
        // stay hidden until onResume checks again.
        if (mOnStop) {
            return;
        }

        SimpleModel model = SimpleModel.getInstance();
        if (!model.fetchingAwssInfoList) {
            //如果不是正在同步awss info列表，则直接选择显示model中数据
            //隐藏loading,并显示相应视图
            hideLoading();
            ProvisionActivity pa = (ProvisionActivity)activity;
            //隐藏配网信息(awssInfo list)未获取页面
            if (model.awssInfoList == null) {
                //显示失败后重试页面
                showRetry();
            }
            else {
                // Skipped while paused, since onPause also runs this check and would otherwise
                // push NoAwssFragment as the page leaves; the next onResume repeats it.
                if (model.awssInfoList.size() == 0 || model.getCurrentAwssInfo() == null) {
                    //显示另一个页面
                    if (!mOnPaused) {
                        ALog.d(TAG, "model.awssInfoList.size="+model.awssInfoList.size());
                        pa.addFragment(NoAwssFragment.newInstance(getActivity().getString(R.string.deviceadd_desc_no_awss_list)), true);
                    }
                }
                else {
                    updateAwssInfo();
                }
            }
        }
        else {
            //如果新开线程请求awss info列表则不显示数据，仅掩盖页面
            //并循环检测model数据，直到有效
            mNormal.setVisibility(View.GONE);
            // showLoading hides the help row and check control; updateAwssInfo shows the check
            // control again once data is ready.
            showLoading();
            tryCheckAwssList();
        }
    }

    /**
     * 显示加载中
     */
    private void showLoading() {
        ALog.d(TAG, "showLoading");
        // INVISIBLE keeps their layout space, so the page does not shift when they return.
        helpRootView.setVisibility(View.INVISIBLE);
        guiCheckBtn.setVisibility(View.INVISIBLE);
        LoadingCompact.showLoading(getActivity(), ContextCompat.getColor(getActivity(), R.color.color_custom_action));
    }

    /**
     * 隐藏加载中
     */
    private void hideLoading() {
        ALog.d(TAG, "hideLoading");
        LoadingCompact.dismissLoading(getActivity(), true);
    }

    /**
     * 显示重试界面
     */
    public void showRetry() {
        ALog.d(TAG, "showRetry");
        helpRootView.setVisibility(View.INVISIBLE);
        mNormal.setVisibility(View.GONE);
        mLoadFail.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏重试界面
     */
    public void hideRetry() {
        ALog.d(TAG, "hideRetry");
        helpRootView.setVisibility(View.INVISIBLE);
        mNormal.setVisibility(View.GONE);
        mLoadFail.setVisibility(View.GONE);
    }

    @Override
    public void deviceTypeBack(Bundle data) {
        // Only logs; this page takes no action on the result.
        ALog.d(TAG, "deviceTypeBack data->"+data);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 刷新标题栏
        String title = getString(R.string.native_device_title_init_device);
        // Any other jump type, or none, keeps the default initialization title.
        if (!TextUtils.isEmpty(mJumpType) && mJumpType.equals(ERROR_DIAGNOSIS)) {
            title = getString(R.string.deviceadd_error_diagnosis);
        }
        mTopBar.setTitleTextColor(ContextCompat.getColor(getContext(), R.color.deviceadd_main_text_333333));
        mTopBar.setDescTextColor(ContextCompat.getColor(getContext(), R.color.deviceadd_main_text_333333));
        mTopBar.setTopBar(getActivity(), title, "");
        mTopBar.setBackVisibility(View.VISIBLE);
    }

    /*
     * 是否存在导航栏
     */
    private boolean checkHasNavigationBar(Activity activity) {
        // Compares the full display size with the usable app area; any gap in width or height
        // counts as a navigation bar. Example: real height 2400 and usable height 2280 gives a
        // 120-pixel gap, so true. Below API 17 the real metrics stay zero, so the result is false.
        Display d = activity.getWindowManager().getDefaultDisplay();

        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            d.getRealMetrics(realDisplayMetrics);
        }

        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        d.getMetrics(displayMetrics);

        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;
        return (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
    }

    public int getNavigationBarHeight(){
        // Reads the platform navigation_bar_height dimension; stays 0 when the resource is missing
        // or no bar is detected.
        int result = 0;
        Resources resources = AApplication.getInstance().getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            if (checkHasNavigationBar(getActivity())) {
                result = resources.getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }

    /**
     * The check runs after mOnPaused is cleared.
     */
    @Override
    public void onResume() {
        super.onResume();
        mOnPaused = false;
        doCheckAswwList();
    }

    /**
     * The check runs after mOnPaused is set.
     */
    @Override
    public void onPause() {
        super.onPause();
        // A check while paused still hides the content and may start polling, but cannot push
        // NoAwssFragment.
        mOnPaused = true;
        doCheckAswwList();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Cleared before onResume runs its check; otherwise the early return in doCheckAswwList
        // would leave the page blank.
        mOnStop = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops further checks, so a pending poll returns at its next tick.
        mOnStop = true;
    }

    /**
     * 更新配网引导页面信息
     */
    public void updateAwssInfo() {
        ALog.d(TAG, "updateAwssInfo");
        mLoadFail.setVisibility(View.GONE);
        mNormal.setVisibility(View.VISIBLE);
        // The help row needs a product key plus a current entry with both a help icon and a help
        // title; if any is missing, it is hidden.
        if (TextUtils.isEmpty(SimpleModel.getInstance().productKey) || (SimpleModel.getInstance().getCurrentAwssInfo() == null) || TextUtils.isEmpty(SimpleModel.getInstance().getCurrentAwssInfo().helpIcon) || TextUtils.isEmpty(SimpleModel.getInstance().getCurrentAwssInfo().helpTitle)) {
            helpRootView.setVisibility(View.GONE);
        }else {
            helpRootView.setVisibility(View.VISIBLE);
        }
        String descContent = "";
        String helpGuideText = "";
        String buttonText = "";
        AwssInfo awssInfo = SimpleModel.getInstance().getCurrentAwssInfo();
        String guiDesc = "";

        String desc = "";

        if (awssInfo != null) {
            desc = awssInfo.dnCopywriting;
            guiDesc = awssInfo.dnGuideTitle;
            helpGuideText = awssInfo.helpTitle;
            buttonText = awssInfo.buttonCopywriting;
            descContent = awssInfo.dnGuideCopyWriting;
            final AwssInfo info = awssInfo;
            // Loading is posted to the view's queue and skipped if the activity is gone by then. A
            // GIF URL takes priority; otherwise the static icon loads center-inside with 10 dp
            // rounded corners. Integer.MIN_VALUE is Glide's original-size value, so the image is
            // requested at its source size.
            guiContentIV.post(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
                        return;
                    }else {
                        if(!TextUtils.isEmpty(info.dnGuideGifIcon)){
                            String iconUrl = info.dnGuideGifIcon;
                            Glide.with(AApplication.getInstance()).load(iconUrl).into(guiContentIV);
                        }else{
                            String iconUrl = info.dnGuideIcon;
                            BaseRequestOptions options = new RequestOptions();
                            RoundedCorners roundedCorners = new RoundedCorners((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, AApplication.getInstance().getResources().getDisplayMetrics()));
                            options.transform(new CenterInside(), roundedCorners);
                            options.override(Integer.MIN_VALUE, Integer.MIN_VALUE);
                            Glide.with(AApplication.getInstance()).load(iconUrl).apply(options).into(guiContentIV);
                        }
                    }
                }
            });
            if (!TextUtils.isEmpty(guiDesc)) {
                mTopBar.setTitle(guiDesc);
            }
            // Only while Next is disabled, so a refresh never replaces the enabled next-step
            // label. Example: buttonText "Light blinking" becomes "Light blinking" plus a
            // full-width comma and the try-again string, stored in mNextText so unticking restores
            // it.
            if (!TextUtils.isEmpty(buttonText) && !mOK.isEnabled()) {
                mNextText = buttonText + "，" + getString(R.string.try_distribution_network_again);
                mOK.setText(mNextText);
            }
        }
        // Prefers the guide copy and falls back to dnCopywriting, which may itself be empty.
        if (!TextUtils.isEmpty(descContent)) {
            mTopBar.setTvDesc(descContent);
        }else {
            mTopBar.setTvDesc(desc);
        }

        // Without help text the layout's own label stays.
        if (!TextUtils.isEmpty(helpGuideText)) {
            mHelp.setText(helpGuideText);
        }
        mHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read again at tap time, so the choice between the dialog and the activity's help
                // page follows the current entry.
                AwssInfo awssInfo = SimpleModel.getInstance().getCurrentAwssInfo();
                if (awssInfo != null && !TextUtils.isEmpty(awssInfo.AlertMessage)) {
                    ALog.d(TAG, "AlertMessage not null show HelpGuiDialog");
                    new HelpGuiDialog(getContext()).show();
                }else {
                    ALog.d(TAG, "AlertMessage null show onShowHelp");
                    ProvisionActivity activity = (ProvisionActivity) getActivity();
                    activity.onShowHelp();
                }
            }
        });
        // A category key, or no alert message, gives a square 343x343 dp content area with the
        // default check text. An alert message without a category key becomes the check text and
        // sets 343x286 dp, where 343/286 is about 1.199.
        if(!TextUtils.isEmpty(SimpleModel.getInstance().catetoryKey)){
            guiCheckTv.setText(AApplication.getInstance().getString(R.string.native_device_phone_ap_checkbox));
            mNormal.setRatioWAndH((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 343, AApplication.getInstance().getResources().getDisplayMetrics()),(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 343, AApplication.getInstance().getResources().getDisplayMetrics()));
            mNormal.setRATIO(1.0f);
        }else if(awssInfo != null && !TextUtils.isEmpty(awssInfo.AlertMessage)){
            //其他有弹窗文案的
            ALog.d(TAG, "AlertMessage not null 1.199ff");
            guiCheckTv.setText(awssInfo.AlertMessage);
            mNormal.setRatioWAndH((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 343, AApplication.getInstance().getResources().getDisplayMetrics()),(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 286, AApplication.getInstance().getResources().getDisplayMetrics()));
            mNormal.setRATIO(1.199f);
        }else{
            //其他没有弹窗、没有区分其他判断的
            ALog.d(TAG, "AlertMessage  null 1.0f");
            guiCheckTv.setText(AApplication.getInstance().getString(R.string.native_device_phone_ap_checkbox));
            mNormal.setRatioWAndH((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 343, AApplication.getInstance().getResources().getDisplayMetrics()),(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 343, AApplication.getInstance().getResources().getDisplayMetrics()));
            mNormal.setRATIO(1.0f);
        }
        // Shown again after showLoading hid it; doCheckAswwList calls this method only when a
        // current entry exists.
        guiCheckBtn.setVisibility(View.VISIBLE);
    }
}
