/*
 * Shows a QR code during device provisioning and keeps it easy to scan. The arguments carry either
 * ready-made QR content or a Wi-Fi ssid, password and token, and onCreate turns the Wi-Fi values
 * into JSON content. onViewCreated hides the content box, sizes it into a square that fits the
 * space left on screen, then shows it and hands the content to the QR view. onResume saves the
 * system brightness and raises this window to full brightness, and onPause puts the saved value
 * back.
 */
package com.aliyun.iot.ilop.page.deviceadd.qrcode;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.ilop.page.device.add.qrcode.R;
import com.aliyun.iot.ilop.page.deviceadd.qrcode.view.QCodeImage;
import com.aliyun.iot.utils.DensityUtil;
import com.aliyun.iot.utils.StatusBarUtil;

public class QrCodeFragment extends BaseFragment {

    public final static String               TAG                    = QrCodeFragment.class.getSimpleName();

    public static final String KEY_SSID        = "KEY_SSID";
    public static final String KEY_PASSWORD    = "KEY_PASSWORD";
    public static final String KEY_TOKEN       = "KEY_TOKEN";
    public static final String KEY_QRCODE_CONTENT = "KEY_QRCODE_CONTENT";

    public static final int BLACK = 0xff000000;
    public static final int WHITE = 0xFFFFFFFF;
    public String            mSsid;
    public String            mPassword;
    public String            mToken;

    /**
     * System brightness read in turnScreenBrightness, on the 0–255 scale that setScreenBrightness
     * expects, and restored in onPause.
     */
    public int                       screenBrightness;

    public QCodeImage mQrCode;

    public RelativeLayout mNormal;


    public String mQrCodeContent;
    public Button mNextStep;

    /**
     * Reports a navigation bar when the real display size is larger than the usable size in either
     * direction. Below API 17 the real metrics are never filled, so they stay 0, the differences
     * are negative, and the result is false.
     */
    private boolean checkHasNavigationBar(Activity activity) {
        boolean hasNavigationBar = false;
        //获取是否存在NavigationBar
        Display d = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            d.getRealMetrics(realDisplayMetrics);
        }
        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        d.getMetrics(displayMetrics);
        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;
        hasNavigationBar = (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
        return hasNavigationBar;
    }

    /**
     * Returns the framework navigation_bar_height dimension in pixels, or 0 if that resource is
     * not found or no bar is detected.
     */
    public int getNavigationBarHeight() {
        int navigationBarHeight = 0;
        Resources rs = AApplication.getInstance().getResources();
        int id = rs.getIdentifier("navigation_bar_height", "dimen", "android");
        if (id > 0 && checkHasNavigationBar(getActivity())) {
            navigationBarHeight = rs.getDimensionPixelSize(id);
        }
        return navigationBarHeight;
    }

    /**
     * Turns the free height in pixels into the QR box side in dp. It subtracts a fixed 152 dp plus
     * the navigation bar height in dp, then caps the result at 320. For example, 600 dp free and a
     * 48 dp bar leave 400, which is capped to 320; 450 dp free leaves 250, which is returned. No
     * lower bound is applied.
     */
    private int getmHeight(int topBarHeight) {
        int defaultPxFOrConfig = 152;
        int reserve;
        int maxSide;
        reserve = defaultPxFOrConfig + DensityUtil.px2dip(AApplication.getInstance(), getNavigationBarHeight());
        maxSide = 320;

        int mHeight = DensityUtil.px2dip(AApplication.getInstance(),topBarHeight) - reserve;
        ALog.d("GuideFragment", "--mHeight--" + DensityUtil.px2dip(AApplication.getInstance(),topBarHeight) + "--de--" + reserve + "--f--" + maxSide);
        if(mHeight <=maxSide){
            return mHeight;
        }else {
            return maxSide;
        }
    }

    public static QrCodeFragment newInstance(String ssid, String password, String token) {
        QrCodeFragment fragment = new QrCodeFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_SSID, ssid);
        bundle.putString(KEY_PASSWORD, password);
        bundle.putString(KEY_TOKEN, token);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static QrCodeFragment newInstance(String qrcodeContent){
        QrCodeFragment fragment = new QrCodeFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_QRCODE_CONTENT, qrcodeContent);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null when neither factory method was used, and the catch then leaves
        // these fields null.
        try {
            Bundle bundle = getArguments();
            mSsid = bundle.getString(KEY_SSID);
            mPassword = bundle.getString(KEY_PASSWORD);
            mToken = bundle.getString(KEY_TOKEN);
        } catch (Exception e) {
        }

        try {
            mQrCodeContent = getArguments().getString(KEY_QRCODE_CONTENT);
        }catch (Exception e){

        }

        // The Wi-Fi form shows the Wi-Fi and its token as the device-center's QR config does.
        if (!TextUtils.isEmpty(mSsid)) {
            JSONObject wifi = new JSONObject();
            wifi.put("ssid", mSsid);
            wifi.put("passwd", mPassword);
            wifi.put("token", mToken);
            mQrCodeContent = wifi.toJSONString();
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.deviceadd_qrcode_qrcode, container, false);
    }

    @Override
    public void onDestroy() {
        // mQrCode is only set once onViewCreated has run, so it can still be null here.
        if (null != mQrCode) {
            mQrCode.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Restores the level saved in onResume. That value is divided by 255 in
        // setScreenBrightness, so it returns to the 0–1 window scale.
        setScreenBrightness(screenBrightness);
    }

    @Override
    public void onResume(){
        super.onResume();
        turnScreenBrightness();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String typeTitle =  getString(R.string.native_device_addCameraDeviceDesc);
        mTopBar.setTopBar(getActivity(), getString(R.string.deviceadd_device_add), typeTitle);
        mNormal = (RelativeLayout)view.findViewById(R.id.rl_content);
        mQrCode = (QCodeImage)view.findViewById(R.id.iv_qrCode);
        // Kept hidden until recanculateWH has given the box its final size, so it never appears at
        // the layout's default size.
        mNormal.setVisibility(View.GONE);

        mNextStep = (Button)view.findViewById(R.id.next_step);
        mNextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ProvisionActivity)getActivity()).onQrcodeNextStep();
            };
        });

        ThreadTools.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                recanculateWH();
                mNormal.setVisibility(View.VISIBLE);
                // The QR content is set after sizing, so the code is drawn for the final square.
                mQrCode.setmQrCodeContent(mQrCodeContent);
            }
        });

    }

    private void recanculateWH() {
        if (getActivity() == null) {
            return;
        }

        int height = DensityUtil.getRealHeight(AApplication.getInstance());
        int barHeight = StatusBarUtil.getStatusBarHeight(AApplication.getInstance());
        // Screen height left after the top bar and the status bar; getmHeight then takes the
        // reserve and the navigation bar away from it.
        int topBarHeight = height - mTopBar.getHeight() - barHeight;

        // hei is only used in the log line. The side is computed again on the next line and
        // converted from dp to pixels.
        int hei = getmHeight(topBarHeight);
        int dimension = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getmHeight(topBarHeight), AApplication.getInstance().getResources().getDisplayMetrics());

        ALog.d("GuideFragment", "--i--" + hei + "--dimension--" + dimension);

        // Gives the box equal width and height, centered, with a 50 dp top margin.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dimension, dimension);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.topMargin = DensityUtil.dip2px(AApplication.getInstance(), 50);
        mNormal.setLayoutParams(layoutParams);

        int padig = 12;
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padig, AApplication.getInstance().getResources().getDisplayMetrics());
        mNormal.setPadding(padding, padding, padding, padding);

    }

    public void turnScreenBrightness(){
        //获取当前screenBrightness值并修改
        try {
            screenBrightness = android.provider.Settings.System.getInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            ALog.i(TAG,"screenBrightness = " + screenBrightness);
            // 255 maps to 1.0, full brightness for this window only. The system setting itself is
            // not written.
            setScreenBrightness(255f);
        } catch (Settings.SettingNotFoundException e) {
            // If the setting cannot be read, screenBrightness keeps its previous value and the
            // window brightness is left unchanged.
            e.printStackTrace();
        }
    }

    private void setScreenBrightness(float value){
        Window window = getActivity().getWindow();
        //设置当前window亮度
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Window brightness uses a 0–1 scale, so the 0–255 input is divided by 255; for example,
        // 128 becomes about 0.5.
        layoutParams.screenBrightness = value / 255f;
        window.setAttributes(layoutParams);
    }
}
