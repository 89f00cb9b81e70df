/*
 * Camera screen that decodes codes through an embedded ScanFragment and then either hands the text
 * to scan plugins or returns it to the caller. onCreate asks for the camera permission, reads the
 * intent extras, styles the scan overlay and then wires listeners. The decode listener routes each
 * outcome into finishWithRequest, which chooses between plugin handling, a result intent, or
 * staying open, using the mIsNeedResult flag read from the intent. Permission results start the
 * scan view, show a toast, or open AccessDialog, whose button closes the activity.
 */
package com.aliyun.iot.ilop.page.scan;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.aliyun.iot.aep.component.scan.ScanManager;
import com.aliyun.iot.aep.component.scan.ScanPluginBean;
import com.aliyun.iot.aep.sdk.IoTSmart;
import com.aliyun.iot.aep.sdk.log.ALog;
import com.aliyun.iot.aep.sdk.scan.manager.OnDecodeOverListener;
import com.aliyun.iot.datamanager.DataStoreUtil;
import com.aliyun.iot.ilop.BaseActivity;
import com.aliyun.iot.ilop.page.scan.util.SoundUtil;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iot.utils.EditionUtil;
import com.aliyun.iot.utils.ScreenTools;

import java.util.ArrayList;
import com.aliyun.iot.aep.page.util.ViewScanView;

public class ScanActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "ScanActivity";

    /**
     * Boolean intent extra; when it is absent initArgument treats it as true, so the scan result
     * is returned to the caller by default.
     */
    public static final String KEY_ISNEED_RESULT = "KEY_ISNEED_RESULT";

    /** 扫码结果 */
    public static final String KEY_RETURN_BARCODE = "result";


    /** 扫码成功 */
    public static final int RESULT_CODE_SUCCESS = 100;

    /** 扫码失败 */
    public static final int RESULT_CODE_FAILED = 200;
    /**
     * Request code that onActivityResult matches, together with RESULT_OK, to dismiss
     * accessDialog.
     */
    public static final int REQUEST_PERMISSION_SETTING = 300;



    public View mBack;
    public TextView mAlbum;
    public TextView mTestUrl;
    public ArrayList<ScanPluginBean> mScanPluginBeans;
    public ScanFragment mScanFrament;
    public ViewScanView mViewScanView;

    /**
     * True when the caller wants the decoded text back; read once in initArgument and consulted by
     * finishWithRequest.
     */
    public boolean mIsNeedResult;

    /**
     * Created on the first camera denial that has no rationale to show, then reused; null until
     * then.
     */
    public AccessDialog accessDialog ;


    /**
     * Non-empty text is offered to the plugins first; if one handles it and no result is wanted,
     * the method returns and the activity stays open. When no result is wanted and no plugin
     * handled the text, nothing happens here either.
     */
    private void finishWithRequest(int resultCode, String decodeResult) {
        boolean excuteResult = false;

        if (!TextUtils.isEmpty(decodeResult)) {
            excuteResult = ScanManager
                    .getInstance()
                    .executePlugin(getApplicationContext(), decodeResult, mScanPluginBeans);
            if (excuteResult && !mIsNeedResult) {
                return;
            }
        }

        // Example: with mIsNeedResult true, success plays the sound and returns the text with
        // RESULT_OK even when a plugin already handled it; any other code returns RESULT_CANCELED.
        if (mIsNeedResult) {
            if (resultCode == RESULT_CODE_SUCCESS) {
                SoundUtil.playScanSound(ScanActivity.this);
            }
            Intent intent = new Intent();
            intent.putExtra(KEY_RETURN_BARCODE, decodeResult);
            setResult(resultCode == RESULT_CODE_SUCCESS ? RESULT_OK : RESULT_CANCELED, intent);
            finish();
        }
    }

    /**
     * On API 24 and above, copies the application's locale into this context's configuration and
     * builds a new context from it, so the activity's resources use the application's language;
     * older versions get the base context unchanged.
     */
    private Context hookContext(Context base) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Configuration globalConfig = base.getApplicationContext().getResources().getConfiguration();
            Configuration config = base.getResources().getConfiguration();
            config.setLocale(globalConfig.locale);
            base = base.createConfigurationContext(config);
        }
        return base;
    }

    @Override
    public void attachBaseContext(Context base) {
        // The hooked context is installed here, before the activity loads any resources.
        super.attachBaseContext(hookContext(base));
    }

    private void initArgument() {
        Intent intent = getIntent();
        mIsNeedResult = intent.getBooleanExtra(KEY_ISNEED_RESULT, true);

        try {
            // If reading the list throws, the exception is only printed and mScanPluginBeans stays
            // null.
            mScanPluginBeans = intent.getParcelableArrayListExtra("pluginNameList");

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the views and fragment bound in initView, so it must run after it; the album listener
     * set here replaces the one initView may have attached, and both select a test picture.
     */
    private void initEvent() {
        mAlbum.setOnClickListener(this);
        mBack.setOnClickListener(this);

        // 设置扫码结果监听
        mScanFrament.setOnDecodeOverListener(new MyOnDecodeOverListener());

    }

    private void initView() {
        String hintText = getString(R.string.ilop_page_scan_hint_text);

        // Looked up by id from the layout set in onCreate; setViewScanView then hands it the
        // styled overlay built below.
        mScanFrament = (ScanFragment) getSupportFragmentManager().findFragmentById(R.id.scan_fragment);

        mViewScanView = new ViewScanView(ScanActivity.this);

        // 设置角样式
        mViewScanView.setCornerBoundaryStyle(Color.parseColor("#FFFFFF"), 8, 0.15f);
        // 设置边框样式
        mViewScanView.setBoundaryStyle(Color.parseColor("#CCCCCC"), 2);
        // 设置扫码栏样式
        mViewScanView.setScanStyle(2);
        mViewScanView.setScancolor(Color.parseColor("#1f00C1DE"));

        // Tip text in white, with two dp measurements converted to pixels for the current screen.
        mViewScanView.setScanTip(
                hintText,
                (float) ScreenTools.convertDp2Px(ScanActivity.this, 40),
                Color.WHITE,
                ScreenTools.convertDp2Px(ScanActivity.this, 14));

        mScanFrament.scanAreaVerticalPosition(0.5f);
        mScanFrament.setViewScanView(mViewScanView);

        mBack = findViewById(R.id.scanactivity_back_linearlayout);
        mAlbum = (TextView) findViewById(R.id.scanactivity_album_textview);
        mTestUrl = (TextView) findViewById(R.id.scanactivity_test_url_textview);
        // Album and test-URL buttons appear only outside the public edition, and each only when
        // the fragment reports a test picture or a test URL is available.
        if (!EditionUtil.isPublicEdition()) {
            if (mScanFrament.existAutomationTestPicture()) {
                mAlbum.setVisibility(View.VISIBLE);
                mAlbum.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ALog.d(TAG,"album onClick");
                        mScanFrament.selectAutomationTestPicture();
                    }
                });
            }
            if (mScanFrament.isTestUrlSet()) {
                mTestUrl.setVisibility(View.VISIBLE);
                mTestUrl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ALog.e(TAG,"Test url onClick");
                        mScanFrament.getUrlForTest();
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id: the album button selects a test picture, the back button closes
        // the screen without setting a result.
        int id = v.getId();
        if (id == R.id.scanactivity_album_textview) {
            mScanFrament.selectAutomationTestPicture();
        } else if (id == R.id.scanactivity_back_linearlayout) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.scan_activity);
        // The permission result arrives asynchronously after onCreate returns, so mScanFrament,
        // used by the grant branch, is bound by then.
        requestPower();
        initArgument();
        initView();

        initEvent();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_PERMISSION_SETTING && resultCode == RESULT_OK) {
            accessDialog.dismiss();
        }
    }

    public class MyOnDecodeOverListener implements OnDecodeOverListener {

        @Override
        public void onDecodeSucess(final String info) {

            // A fixed debug code switches the app into debug mode: it stores the flag, widens the
            // product scope, opens the environment settings page and finishes without running
            // plugins or setting a result.
            if("https://scan.example/ilop/d.html?IMSiLopAppVersion=DEBUG".equals(info)){
                Toast.makeText(getApplicationContext(),getText(com.aliyun.iot.ilop.component.R.string.debug_activity_into_debug_toast),Toast.LENGTH_SHORT).show();
                DataStoreUtil.putBoolean(ScanActivity.this,"APP_DEBUG_TYPE",true);

                IoTSmart.setProductScope("product_scope_all");
                showEnvSetForDebugMode();
                finish();

            }else{
                finishWithRequest(RESULT_CODE_SUCCESS, info);
            }

        }

        @Override
        public void onDecodeSucessFormPic(String info) {
            // Same path as a camera success, but without the debug-code check.
            finishWithRequest(RESULT_CODE_SUCCESS, info);
        }

        /**
         * Camera-frame failures are ignored here, so the activity stays open.
         */
        @Override
        public void onDecodeFail() {

        }

        @Override
        public void onDecodeFailFromPic() {
            String fail = getString(R.string.ilop_page_scan_nobarcode_in_pic);
            LinkToast.makeText(getApplicationContext(), fail, Toast.LENGTH_SHORT).show();
            // Null text skips the plugins; with a result wanted this returns RESULT_CANCELED
            // carrying a null extra.
            finishWithRequest(RESULT_CODE_FAILED, null);
        }

    }

    public void requestPower() {
        // Only asks when the camera permission is not yet granted; if it is already granted, no
        // permission callback follows.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA}, 0x1111);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the camera entry is examined; other permissions in the result are ignored.
        for (int i = 0; i < permissions.length; i++) {
            if (permissions[i].equals(Manifest.permission.CAMERA)){
                // A denial with no rationale to show opens AccessDialog instead of a toast; a
                // grant starts the scan view, and any other denial only shows a toast.
                if(!ActivityCompat.shouldShowRequestPermissionRationale(this,permissions[i])
                    && grantResults[i] != PackageManager.PERMISSION_GRANTED){
                    if(accessDialog == null){
                        accessDialog = new AccessDialog(this);
                    }
                    accessDialog.show();
                }
                else if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    mScanFrament.notifyScanView();
                }else if(grantResults[i] == PackageManager.PERMISSION_DENIED){
                    String fail = getString(R.string.ilop_page_scan_fail_open_camera);
                    LinkToast.makeText(this, fail, Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    /**
     * Dialog whose only button closes both itself and the activity; the constructor casts its
     * context to Activity, so it must be given one.
     */
    public class AccessDialog extends AlertDialog{
        public TextView tvSure;
        public Activity activity;
        public AccessDialog(@NonNull Context context) {
            super(context);
            activity = (Activity) context;
        }
        @Override
        public void onCreate(Bundle savedInstanceState) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent and set as the dialog's content here, when the dialog is
            // first created.
            View view = inflater.inflate(R.layout.scan_access_dialog,null);
            tvSure = view.findViewById(R.id.scan_access_dialog_sure);

            tvSure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AccessDialog.this.dismiss();
                    finish();
                }
            });
            
            setContentView(view);
        }
    }

    /**
     * 打开调试模式下的环境设置页面
     */
    private void showEnvSetForDebugMode() {
        try {
            // Opens an app deep link in a new task kept out of recents;
            // overridePendingTransition(0,0) removes the switch animation, and a failure such as
            // no matching activity is only printed.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("ilop://env_set"));
            intent.putExtra("from", "scan_env_set");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

            startActivity(intent);

            overridePendingTransition(0,0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
