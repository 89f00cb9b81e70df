/*
 * Scans a QR code with the camera or from an album picture and returns the decoded text to the
 * caller as an activity result. onCreate styles a scan overlay and attaches it to the layout's
 * ScanFragment, wires the back and album clicks and a decode listener, then requests the camera
 * permission if it is not yet granted. After a successful decode from either source, the text goes
 * into the "barCode" extra and the activity finishes with result code 100. Failures only log or
 * show a toast.
 */
package com.aliyun.iot.aep.page.debug.web;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.page.debug.R;
import com.aliyun.iot.aep.page.util.ViewScanView;
import com.aliyun.iot.aep.sdk.scan.manager.OnDecodeOverListener;
import com.aliyun.iot.ilop.BaseActivity;
import com.aliyun.iot.ilop.page.scan.ScanFragment;
import com.aliyun.iot.link.ui.component.LinkToast;

public class WebScanActivity extends BaseActivity implements View.OnClickListener{
    public static final String TAG = "WebScanActivity";

    public ScanFragment mScanFrament;
    public TextView mAlbum;
    public View mBack;
    public ViewScanView mViewScanView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAppBarColorWhite();
        setContentView(R.layout.activity_scan_barcode);
        // initView must run before initEvent, because initEvent sets listeners on the fragment and
        // views that initView looks up.
        initView();
        initEvent();
        requestPower();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code is not checked; each returned entry is matched by permission name, and
        // only the camera entry acts.
        boolean hasPremission = false;
        for (int i = 0; i < permissions.length; i++) {
            if (permissions[i].equals(Manifest.permission.CAMERA)) {

                // If the camera is granted, the fragment refreshes its scan view. If it is denied
                // while a rationale can still be shown, a toast reports that the camera could not
                // open. If it is denied with no rationale, as after the user chose not to be asked
                // again, nothing is shown.
                hasPremission = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
                if(hasPremission || grantResults[i] == PackageManager.PERMISSION_GRANTED){
                    if(grantResults[i] == PackageManager.PERMISSION_GRANTED){
                        mScanFrament.notifyScanView();
                    }else if(grantResults[i] == PackageManager.PERMISSION_DENIED){
                        LinkToast.makeText(this,getString(R.string.ilop_page_scan_fail_open_camera), Toast.LENGTH_SHORT).show();
                    }
                }

            }
        }
    }

    //授权
    public void requestPower() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // No request is made when the camera is already granted, so onRequestPermissionsResult
            // is not called and notifyScanView is not triggered from there.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},4369);
        }
    }

    /**
     * 初始化布局
     */
    private void initView() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mScanFrament = (ScanFragment) getSupportFragmentManager().findFragmentById(R.id.scan_barcode_fragment);
        }
        mViewScanView =  new ViewScanView(this);
        mViewScanView.setCornerBoundaryStyle(Color.parseColor("#00C1DE"),8,0.05f);
        mViewScanView.setBoundaryStyle(Color.parseColor("#CCCCCC"),2);
        mViewScanView.setScanStyle(1);
        mViewScanView.setScancolor(Color.parseColor("#3f00C1DE"));
        // Sizes go through convertDp2Px so they scale with screen density; at a density of 2.0, 40
        // dp becomes 80 px and 14 dp becomes 28 px.
        mViewScanView.setScanTip("将二维码放入框内，即可自动扫描",(float)convertDp2Px(this,40),Color.WHITE,(int)convertDp2Px(this,14));
        mScanFrament.scanAreaVerticalPosition(0.25f);
        mScanFrament.setViewScanView(mViewScanView);

        mBack = findViewById(R.id.scanactivity_back_linearlayout);
        mAlbum = (TextView) findViewById(R.id.scanactivity_album_textview);
    }

    /**
     * 初始化监听器
     */
    private void initEvent() {
        mAlbum.setOnClickListener(this);
        mBack.setOnClickListener(this);
        mScanFrament.setOnDecodeOverListener(new MyOnDecodeOverListener());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.scanactivity_album_textview) {
            mScanFrament.startPickPicFromLocalAlbum();
        } else if (id == R.id.scanactivity_back_linearlayout) {
            finish();
        }
    }

    /**
     * 二维码及图片扫描结果监听器
     */
    public class MyOnDecodeOverListener implements OnDecodeOverListener {

        /**
         * 成功收悉二维码时触发
         */
        @Override
        public void onDecodeSucess(String barCode) {
            ALog.d(TAG, barCode);
            Toast.makeText(getApplicationContext(), barCode, Toast.LENGTH_SHORT).show();
            // Result code 100 is the value WebActivity.onActivityResult checks before it reads the
            // "barCode" extra.
            finishWithRequest(100, barCode);
        }

        /**
         * 二维码扫描失败时触发
         */
        @Override
        public void onDecodeFail() {
        }

        /**
         * 从相册中扫二维码成功时触发
         */
        @Override
        public void onDecodeSucessFormPic(String barCode) {
            ALog.d(TAG, barCode);
            Toast.makeText(getApplicationContext(), barCode, Toast.LENGTH_SHORT).show();
            finishWithRequest(100, barCode);
        }

        /**
         * 从相册中扫二维码失败时触发
         */
        @Override
        public void onDecodeFailFromPic() {
            ALog.d(TAG, "pic decode fail!");
            // Unlike a successful decode, an album picture with no code leaves the activity open,
            // so another picture or the camera can be tried.
            Toast.makeText(getApplicationContext(), "该图片未发现二维码信息!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * setResult must come before finish so that the intent carrying the "barCode" extra reaches
     * the caller's onActivityResult.
     */
    private void finishWithRequest(int resultCode, String barcode) {
        Intent intent = new Intent();
        intent.putExtra("barCode",barcode);
        setResult(resultCode, intent);
        finish();
    }

    public static double convertDp2Px(Context context, float dp) {
        // applyDimension with COMPLEX_UNIT_DIP multiplies dp by the display density and returns a
        // float, which is widened to double here; callers cast it back to float or int.
        return  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }



}
