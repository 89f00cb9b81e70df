/*
 * Runs a camera QR-code scanner inside a fragment and hands all decoding to an MZXingManager.
 * onCreateView inflates the layout, and onViewCreated then finds the preview SurfaceView and
 * builds the manager over it. The manager also gets any decode listener that was set earlier. The
 * lifecycle callbacks wake the manager, make it dormant and release it in step with the fragment.
 * Pictures picked from the album, a stored test URL and a fixed test image on storage all go into
 * the same manager decode calls. Methods that use mMzXingManager without a null check need
 * onViewCreated to have run first.
 */
package com.aliyun.iot.ilop.page.scan;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.aliyun.iot.aep.sdk.log.ALog;
import com.aliyun.iot.aep.sdk.scan.manager.MZXingManager;
import com.aliyun.iot.aep.sdk.scan.manager.OnDecodeOverListener;
import com.aliyun.iot.aep.sdk.scan.utils.AlbumPathUtils;
import com.aliyun.iot.ilop.BaseFragment;
import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.utils.SpUtil;

import java.io.File;
import com.aliyun.iot.aep.page.util.ViewScanView;

public class ScanFragment extends BaseFragment {
    public static final String TAG = "ScanFragment";
    /**
     * Request code passed to startActivityForResult and matched again in onActivityResult.
     */
    public static final int SELECT_PICTURE = 1;

    public ViewGroup mRootView;

    public SurfaceView mCameraPreview;
    /**
     * Stays null until onViewCreated, so the setters below check it before use.
     */
    public MZXingManager mMzXingManager;

    /**
     * Kept so that a listener set before the view exists can still be attached in initEvent.
     */
    public OnDecodeOverListener onDecodeOverListener;

    public ViewScanView mViewScanView;

    public ScanFragment() {
    }

    private void initEvent() {
        // Needs initView to have run first, otherwise the manager is built over a null preview
        // surface.
        mMzXingManager = new MZXingManager(getActivity(), mCameraPreview);
        if (onDecodeOverListener != null) {
            mMzXingManager.setOnDecodeResultListener(onDecodeOverListener);
        }
    }

    private void initView() {
        mCameraPreview = (SurfaceView) mRootView.findViewById(R.id.scan_preview_surfaceview);
    }

    public MZXingManager getMZXingManager() {
        return mMzXingManager;
    }

    /**
     * The delay is in milliseconds and is passed through unchanged; there is no null check, so the
     * view must already be created.
     */
    public void restartPreviewDecode(int mDelayTimeByMillis) {
        mMzXingManager.restartPreviewDecode(mDelayTimeByMillis);
    }

    public void startPickPicFromLocalAlbum() {
        Intent intent;

        // 根据不同系统版本，提供对应的 Intent 隐式意图
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
        }

        startActivityForResult(intent, SELECT_PICTURE);
    }

    // While a picture picked from the album is shown, a back press restarts the preview decoding
    // instead of leaving the page
    private void holdUpBackpressEvent() {
        if (getView() != null) {
            // The view must be focusable and hold focus, or back-key events never reach the
            // OnKeyListener set below.
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK &&
                            mMzXingManager.isShowingPicFromAlbum()) {
                        mMzXingManager.restartPreviewDecode(0L);
                        // Returning true consumes the back press; returning false lets the
                        // activity handle it as usual.
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }
    }

    // for test, get qrcode url save last
    public void getUrlForTest() {
        String saveContent = SpUtil.getForceString(getContext(), "scan_test_url_store_key_nn");
        ALog.d(TAG, "return decode url:" + saveContent);
        // The stored string is handed to the decode handler as if the camera had read it.
        mMzXingManager.handleDecode(saveContent);
    }

    // for automation test
    public boolean isTestUrlSet() {
        String saveContent = SpUtil.getForceString(getContext(), "scan_test_url_store_key_nn");
        ALog.d(TAG, "url:" + saveContent);

        // A null or empty stored value both count as not set.
        if (TextUtils.isEmpty(saveContent)) {
            return false;
        } else {
            return true;
        }
    }

    // for automation test
    public boolean existAutomationTestPicture() {
        String filePath = getSDPath() + "/CloudIntelligence/MyProduct.jpg";
        File file = new File(filePath);
        // isFile is false when the file is missing or the path is a directory.
        return file.isFile();
    }

    // for automation test
    public void selectAutomationTestPicture() {
        String filePath = getSDPath() + "/CloudIntelligence/MyProduct.jpg";
        File file = new File(filePath);
        if (file.isFile()) {
            mMzXingManager.decodefrompic(filePath);
        }
    }

    //获取内置SD卡路径
    private String getSDPath() {
        //判断sd卡是否存在
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        // When external storage is not mounted, the path falls back to the data directory.
        if (sdCardExist) {
            //获取目录
            return Environment.getExternalStorageDirectory().toString();
        }
        return Environment.getDataDirectory().toString();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes are ignored, and a path that cannot be resolved
        // (null) is skipped.
        if (requestCode == SELECT_PICTURE && resultCode == Activity.RESULT_OK) {
            String imagePath = AlbumPathUtils.decodeImagePathFromIntent(this.getActivity(), data);
            if (imagePath != null) {
                mMzXingManager.decodefrompic(imagePath);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = (ViewGroup) inflater.inflate(R.layout.scan_frgment, container, false);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        mMzXingManager.releaseSelf();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Paired with wakeup in onResume; onDestroy frees the manager for good with releaseSelf.
        mMzXingManager.dormant();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, when getView() is already set, so the back-key listener is in
        // place while the fragment is visible.
        ScanFragment.this.holdUpBackpressEvent();
        mMzXingManager.wakeup();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters: initView finds the preview surface that initEvent gives to the
        // manager.
        initView();
        initEvent();
    }

    public void setOnDecodeOverListener(OnDecodeOverListener listener) {
        this.onDecodeOverListener = listener;

        // If the manager already exists, the listener is applied now; otherwise initEvent applies
        // it once the view is created.
        if (mMzXingManager != null) {
            mMzXingManager.setOnDecodeResultListener(onDecodeOverListener);
        }
    }

    public void setViewScanView(ViewScanView view) {
        mViewScanView = view;

        // Before the manager exists the view is only stored; notifyScanView hands it over later.
        if (mMzXingManager != null) {

            ViewGroup parent = (ViewGroup)getActivity().getWindow().getDecorView().findViewById
                    (android.R.id.content);
            // Takes the first child of the activity content frame and detaches the scan view from
            // it before giving it to the manager.
            parent = (ViewGroup)parent.getChildAt(0);
            parent.removeView(mViewScanView);

            mMzXingManager.setViewScanView(mViewScanView);
        }
    }

    public void scanAreaVerticalPosition(float position) {
        if (mMzXingManager != null) {
            mMzXingManager.scanAreaVerticalPosition(position);
        }
    }

    public void notifyScanView() {
        if (mMzXingManager != null) {
            try {
                // Starts the camera on the preview surface; any exception is logged and the
                // scan-view handover below is skipped.
                mMzXingManager.initCamera(this.mCameraPreview.getHolder());

                ViewGroup parent = (ViewGroup)getActivity().getWindow().getDecorView().findViewById
                        (android.R.id.content);
                parent = (ViewGroup)parent.getChildAt(0);
                parent.removeView(mViewScanView);

                mMzXingManager.setViewScanView(mViewScanView);
            } catch (Exception e) {
                ILog.e(TAG, "init camera error", e);
            }
        }
    }
}
