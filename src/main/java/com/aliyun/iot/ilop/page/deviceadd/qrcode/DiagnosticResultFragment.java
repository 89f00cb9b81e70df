/*
 * Shows the outcome of a failed device-provisioning diagnosis and offers the next step.
 * newInstance packs the diagnosis as a JSON string into the fragment arguments, together with the
 * product, device, OTA version and SSID values. onCreate restores these values and takes the
 * diagnosis code as errorCode. onViewCreated maps errorCode through getErrorShowType to one of
 * three modes that pick the button texts, margins and click actions. In two of those modes it asks
 * the presenter for OTA info, which is handed back through showOtaUpdate. The buttons either call
 * back into the hosting ProvisionActivity or open the feedback page with phone, app and device
 * details.
 */
package com.aliyun.iot.ilop.page.deviceadd.qrcode;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.business.devicecenter.api.diagnose.DiagnoseResult;
import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.bean.OTADeviceSimpleInfo;
import com.aliyun.iot.component.bind.ErrorCodes;
import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.ilop.page.ErrorCodeUtils;
import com.aliyun.iot.ilop.page.device.add.qrcode.R;
import com.aliyun.iot.ilop.page.deviceadd.qrcode.interfaces.IDiagnosticContract;
import com.aliyun.iot.ilop.page.deviceadd.qrcode.presenter.DiagnosticPresenter;
import com.aliyun.iot.link.ui.component.LoadingCompact;
import com.aliyun.iot.utils.DensityUtil;
import com.aliyun.iot.utils.PluginUnitUtils;

import java.util.ArrayList;

public class DiagnosticResultFragment extends BaseFragment implements IDiagnosticContract.View {

    public static final String    TAG                  = "provision-DiagnosticResultFragment";
    public static final String    ERROR_CODE_KEY       = "KEY_ERROR_CODE";
    /**
     * These argument keys are written by newInstance and read back in onCreate. The diagnosis
     * travels as a JSON string under ERROR_DIAGNOSERESULT rather than as an object.
     */
    public static final String    ERROR_PRODUCT_KEY    = "ERROR_PRODUCT_KEY";
    public static final String    ERROR_DEVICENAME_KEY = "ERROR_DEVICENAME_KEY";
    public static final String    ERROR_SUPPEROFF_KEY  = "ERROR_SUPPEROFF_KEY";            // 是否是支属设备
    public static final String    ERROR_OTA_VERSION_KEY = "ERROR_OTA_VERSION_KEY";        // ota 版本
    public static final String    ERROR_DEVICE_SSID     = "ERROR_DEVICE_SSID";
    public static final String    ERROR_DIAGNOSERESULT = "ERROR_DIAGNOSERESULT";
    /**
     * Route opened by openFeedBack through PluginUnitUtils, with the bundle that method builds.
     */
    public static final String    MINE_URL_FEEDBACK_TEST  = "link://router/feed_back?#/fill";

    /**
     * Starts as ERROR_FAIL_CODE and is replaced only when the parsed diagnosis has a non-null
     * code. With the default kept, the title reads as diagnosis failed and the mode is
     * RETRY_FEEDBACK.
     */
    public String  errorCode                           = ErrorCodes.ERROR_FAIL_CODE; // 诊断错误代码
    public View    rootView;
    public TextView         tvAnotherMethod;                                         // 尝试其他方式连接
    public Button  btnRetry;                                                        // 重试按钮
    public TextView mOtaUpdate;                                                     // ota增级
    public TextView mOr;
    public LinearLayout mTryLinear;

    /**
     * Stays null when the argument is empty or the JSON cannot be parsed, so openFeedBack checks
     * it before use.
     */
    public DiagnoseResult mDiagnoseResult;

    public String mOtaVersion;
    public String mDeviceSSID;
    public String productKey;
    public String deviceName;
    public boolean mSupperOff = false;

    /**
     * Created in onCreateView and passed this fragment as its view, so it is only usable from
     * onViewCreated onward.
     */
    public DiagnosticPresenter               mPresent;                              // ota 网络请求类

    /**
     * The three mode values that getErrorShowType returns. They are compared with equals in
     * onViewCreated, in the click handler and in showOtaUpdate.
     */
    public final String RETRY_FEEDBACK = "RETRY_FEEDBACK";               // 重试 "反馈" 提示文字类型
    public final String RETRY = "RETRY";                                 // 重试 重试提示文字类型
    public final String RETRYNEWPASSWORD = "RETRYNEWPASSWORD";           // 密码错误,则重试重新设置密码


    /**
     * Reads the versionName of this app's own package. If the package is not found, it logs the
     * error and returns the empty string it started with.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getApplicationContext().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("getAppVersionName",e.getMessage());
        }
        return versionName;
    }

    /**
     * Turns the current errorCode into display text; it is used as the top bar subtitle.
     */
    private String getErrorMessage() {
        return ErrorCodeUtils.diagnosticErrorCodeToMessage(errorCode);
    }

    /**
     * Only "50402" gives RETRYNEWPASSWORD. The eight listed codes, plus the default
     * ERROR_FAIL_CODE, give RETRY_FEEDBACK, and any other code falls through to RETRY. For
     * example, "50276" gives RETRY_FEEDBACK and a code absent from the list gives RETRY. errorCode
     * is never null here, since onCreate only assigns a non-null code.
     */
    private String getErrorShowType() {
        String errorShow = RETRY;
        if(errorCode.equals("50402"))
            errorShow = RETRYNEWPASSWORD;
        else if (errorCode.equals("50276")
                || errorCode.equals("50277")
                || errorCode.equals("50435")
                || errorCode.equals("50275")
                || errorCode.equals("50438")
                || errorCode.equals("50441")
                || errorCode.equals("50442")
                || errorCode.equals("50443")
                || errorCode.equals(ErrorCodes.ERROR_FAIL_CODE)
        )
            errorShow = RETRY_FEEDBACK;
        return errorShow;
    }

    /**
     * The diagnosis is stored as JSON because a Bundle cannot hold the DiagnoseResult object
     * directly; onCreate parses it back.
     */
    public static DiagnosticResultFragment newInstance(DiagnoseResult diagnoseResult, String productKey, String deviceName, boolean superoff, String otaVersion, String deviceSsid) {
        DiagnosticResultFragment diagnosticResultFragment = new DiagnosticResultFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ERROR_PRODUCT_KEY, productKey);
        bundle.putString(ERROR_DEVICENAME_KEY, deviceName);
        bundle.putBoolean(ERROR_SUPPEROFF_KEY, superoff);
        bundle.putString(ERROR_OTA_VERSION_KEY, otaVersion);
        bundle.putString(ERROR_DEVICE_SSID, deviceSsid);
        bundle.putString(ERROR_DIAGNOSERESULT, JSON.toJSONString(diagnoseResult));
        diagnosticResultFragment.setArguments(bundle);
        return diagnosticResultFragment;
    }

    // 反馈页面
    private void openFeedBack() {
        // Phone model, OS release and app version are gathered here so the feedback page does not
        // have to ask the user for them.
        Bundle inBundle = new Bundle();
        inBundle.putString("mobileModel", Build.MODEL);
        inBundle.putString("mobileSystem", Build.VERSION.RELEASE);
        inBundle.putString("appVersion", String.valueOf(getAppVersionName(this.activity)));
        inBundle.putString("type", "device"); // 表示设备，固定字段
        inBundle.putInt("idx", 0);      // 意见反馈的 type 类型
        // Writes the empty string back into the field, so deviceName stays non-null for the rest
        // of the fragment's life.
        if(deviceName == null)
            deviceName = "";
        inBundle.putString("deviceName", deviceName);
        inBundle.putString("productKey", productKey);
        inBundle.putString("iotId", ""); // 获取不到 iotId，所以传空
        // For a real code the message is the localized label followed by the code. The default
        // ERROR_FAIL_CODE gets the diagnosis-failed text instead.
        String msg = getString(R.string.native_device_error_code) + errorCode;
        if (errorCode.equals(ErrorCodes.ERROR_FAIL_CODE))
            msg = getString(R.string.deviceadd_diagnosisfailed);
        inBundle.putString("erMsg", msg);

        try {
            if (mDiagnoseResult != null) {
                // The structured "errors" entry is added only when state, signSecretType, code and
                // sign are all non-empty; codeVer and errMsg may be empty.
                if (!(TextUtils.isEmpty(mDiagnoseResult.state) || TextUtils.isEmpty(mDiagnoseResult.signSecretType) || TextUtils.isEmpty(mDiagnoseResult.code) || TextUtils.isEmpty(mDiagnoseResult.sign))) {
                    Bundle errorbundle = new Bundle();
                    errorbundle.putString("codeVer", mDiagnoseResult.codeVer);
                    // Integer.parseInt throws NumberFormatException on non-numeric text. The catch
                    // below logs it, and the feedback page still opens, just without "errors".
                    errorbundle.putInt("state", Integer.parseInt(mDiagnoseResult.state));
                    errorbundle.putInt("code", Integer.parseInt(mDiagnoseResult.code));
                    errorbundle.putString("errMsg", mDiagnoseResult.errMsg);
                    Bundle errorbundles = new Bundle();
                    errorbundles.putBundle("error", errorbundle);
                    errorbundles.putString("sign", mDiagnoseResult.sign);
                    errorbundles.putInt("signSecretType", Integer.parseInt(mDiagnoseResult.signSecretType));
                    ArrayList<Bundle> extras = new ArrayList<Bundle>();
                    extras.add(errorbundles);
                    // Stored as a one-element ArrayList, which is Serializable, holding the nested
                    // error bundle plus the sign fields.
                    inBundle.putSerializable("errors", extras);
                }
            }
        } catch (Exception e) {
            ILog.e(TAG, "openFeedBack errors fail:" + e.getMessage());
        }
        PluginUnitUtils.OpenPluginUnit(getActivity(), MINE_URL_FEEDBACK_TEST, inBundle);
    }

    @Override
    public void showOtaUpdate(final OTADeviceSimpleInfo otaDeviceSimpleInfo) {
        // In RETRY_FEEDBACK mode the OTA link and the "or" separator both appear. In RETRY mode
        // only the link appears, and the bottom margin goes to 30dp, replacing the -10dp set in
        // onViewCreated. In RETRYNEWPASSWORD mode neither view is made visible, though the
        // listener is still attached.
        if (getErrorShowType().equals(RETRY_FEEDBACK)) {
            mOtaUpdate.setVisibility(View.VISIBLE);
            mOr.setVisibility(View.VISIBLE);
        } else if (getErrorShowType().equals(RETRY)) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTryLinear.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, DensityUtil.dip2px(getContext(), 30));
            mTryLinear.setLayoutParams(layoutParams);
            mOtaUpdate.setVisibility(View.VISIBLE);
        }
        // Tapping opens the OTA page for result with request code 0 and passes the device info. It
        // then finishes the host activity unless it is already finishing.
        mOtaUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("OTA_KEY_DEVICESIMPLE_INFO", otaDeviceSimpleInfo);
                Router.getInstance().toUrlForResult(getActivity(), "https://com.aliyun.iot.ilop/page/ota/down", 0, bundle);
                if (!getActivity().isFinishing()) {
                    getActivity().finish();
                }
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            String diagnoseResultStr = getArguments().getString(ERROR_DIAGNOSERESULT);
            // The do/while(false) lets each break skip the remaining parse steps. In that case, or
            // if parsing throws, errorCode keeps its default.
            do {
                if (TextUtils.isEmpty(diagnoseResultStr))
                    break;
                mDiagnoseResult = JSON.parseObject(diagnoseResultStr, DiagnoseResult.class);
                if(mDiagnoseResult == null)
                    break;
                if (mDiagnoseResult.code != null)
                    errorCode = mDiagnoseResult.code;
            } while (false);
        }
        catch (Exception e) {
            ILog.e(TAG, "get diagnoseResult error:" + e.getMessage());
        }
        // These arguments are read outside the try, so they load even when the diagnosis JSON
        // fails to parse.
        productKey  = getArguments().getString(ERROR_PRODUCT_KEY);
        deviceName  = getArguments().getString(ERROR_DEVICENAME_KEY);
        mSupperOff  = getArguments().getBoolean(ERROR_SUPPEROFF_KEY);
        mOtaVersion = getArguments().getString(ERROR_OTA_VERSION_KEY);
        mDeviceSSID = getArguments().getString(ERROR_DEVICE_SSID);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.deviceadd_qrcode_diagnostic, container, false);
        tvAnotherMethod = ((TextView) rootView.findViewById(R.id.try_another_method));
        btnRetry        = ((Button)rootView.findViewById(R.id.retry));
        mOtaUpdate      = (TextView) rootView.findViewById(R.id.tv_ota_update);
        mOr             = (TextView) rootView.findViewById(R.id.tv_or);
        mTryLinear      = (LinearLayout) rootView.findViewById(R.id.try_another_method_ll);

        // The presenter must exist before onViewCreated, which calls getOtaUpdateInfo on it.
        mPresent        = new DiagnosticPresenter(this);
        return rootView;
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The back arrow is hidden and the close icon takes its place, routing through the
        // activity's onBackPressed.
        mTopBar.setBackVisibility(View.GONE);
        mTopBar.setRightImage(R.drawable.device_add_close);
        mTopBar.setRightImageVisibility(View.VISIBLE);

        mTopBar.setRightImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        // The subtitle always shows the mapped message. Only the default ERROR_FAIL_CODE gets the
        // diagnosis-failed title; every other code gets the diagnostic-result title.
        String message = getErrorMessage();
        if (errorCode.equals(ErrorCodes.ERROR_FAIL_CODE)) {
            mTopBar.setTopBar(this.getActivity(), getString(R.string.deviceadd_diagnosisfailed), message);
        } else {
            mTopBar.setTopBar(this.getActivity(), getString(R.string.deviceadd_diagnostic_result), message);
        }

        // The mode is computed once and captured by the click listener below, so it reflects
        // errorCode at view creation.
        final String errorType = getErrorShowType();
        // 获取ota信息
        if(errorType.equals(RETRY) || errorType.equals(RETRY_FEEDBACK)) {
            // The OTA lookup runs only in RETRY and RETRY_FEEDBACK modes; any update found comes
            // back through showOtaUpdate.
            mPresent.getOtaUpdateInfo(productKey, deviceName, mSupperOff, mOtaVersion, mDeviceSSID);
        }

        // The bottom margin of the try-another row is -10dp in the retry and password modes and
        // 30dp in feedback mode.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTryLinear.getLayoutParams();
        // 重试设置显示的 主次Button
        if (errorType.equals(RETRY)) {
            btnRetry.setText(getString(R.string.component_retry));
            tvAnotherMethod.setText("");
            layoutParams.setMargins(0, 0, 0, DensityUtil.dip2px(view.getContext(), -10));
        } else if (errorType.equals(RETRYNEWPASSWORD)) {
            btnRetry.setText(getString(R.string.deviceadd_enter_password));
            tvAnotherMethod.setText("");
            layoutParams.setMargins(0, 0, 0, DensityUtil.dip2px(view.getContext(), -10));
        } else {                                // RETRY_FEEDBACK 或者其他
            btnRetry.setText(getString(R.string.deviceadd_submit_feedback));
            tvAnotherMethod.setText(getString(R.string.component_retry));               // 重试 = 尝试其他方式连接
            layoutParams.setMargins(0, 0, 0, DensityUtil.dip2px(view.getContext(), 30));
        }
        // The params object is mutated in place, then set again so the new margins take effect in
        // layout.
        mTryLinear.setLayoutParams(layoutParams);

        // 设置重试提交点击事件
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every branch that retries casts the host to ProvisionActivity, so this fragment
                // needs that activity as its host. The password mode clears the stored Wi-Fi
                // password before retrying.
                if(errorType.equals(RETRY)) {          // 重试 尝试其他方式连接
                    ((ProvisionActivity)getActivity()).onRetry(); /* 重试配网界面 */
                } else if(errorType.equals(RETRYNEWPASSWORD)){ // 验证密码错误
                    ((ProvisionActivity)getActivity()).cleanWiFiPassword();
                    ((ProvisionActivity)getActivity()).onRetry(); /* 清除密码后重试配网 */
                } else {                               // 反馈
                    openFeedBack();
                }
            }
        });

        // In RETRY and RETRYNEWPASSWORD modes this text is empty, yet the listener is still set;
        // in feedback mode it carries the retry label.
        tvAnotherMethod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            // 把重试功能放这个按钮
                ((ProvisionActivity)getActivity()).onRetry(); /* 重试配网界面 */
            }
        });

    }

    @Override
    public void setArguments(@Nullable Bundle args) {
        super.setArguments(args);
    }

    @Override
    public void showLoading() {
        // Skipped when the fragment is detached or the activity is finishing, so no dialog is
        // shown on a dead window.
        if (getActivity()!= null && !getActivity().isFinishing()) {
            LoadingCompact.showLoading(getActivity(),AApplication.getInstance().getResources().getColor(R.color.color_custom_action));
        }
    }

    @Override
    public void hideLoading() {
        // Uses the same guard as showLoading.
        if (getActivity()!= null && !getActivity().isFinishing()) {
            LoadingCompact.dismissLoading(getActivity());
        }
    }
}
