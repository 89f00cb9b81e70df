/*
 * Shows the screen for a failed device setup. Error code, message, title and option flags come
 * from the fragment arguments; they fill the reason, code and suggestion rows and decide which
 * retry, try-another, diagnosis, feedback and view-device buttons appear. onCreate queries whether
 * automatic log upload is switched on. commonRequestListener then either uploads all logs through
 * ossUploadCallback and shows a cancel hint, or shows the auto-feedback row and pops the
 * auto-feedback dialog unless it was already shown today. For offline-OTA error codes, an update
 * row appears, and a small state machine drives version query, upgrade start, cancel and retry; it
 * is held in the BleOffLineOTAManager singleton and in otaUpdateDialog.mUpdatingState.
 */
package com.aliyun.iot.ilop.page.deviceadd.qrcode;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.ailabs.tg.utils.NetworkUtils;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.cmp.core.base.AMessage;
import com.aliyun.alink.linksdk.connectsdk.ApiCallBack;
import com.aliyun.alink.linksdk.logextra.upload.Log2Cloud;
import com.aliyun.alink.linksdk.logextra.upload.OSSManager;
import com.aliyun.alink.linksdk.logextra.utils.DataCallBack;
import com.aliyun.alink.linksdk.tmp.connect.entity.cmp.CmpNotifyManager;
import com.aliyun.alink.linksdk.tmp.data.deviceshadow.UpdateParam;
import com.aliyun.alink.linksdk.tmp.device.deviceshadow.DeviceShadowMgr;
import com.aliyun.alink.linksdk.tmp.listener.IProcessListener;
import com.aliyun.alink.linksdk.tmp.utils.ErrorInfo;
import com.aliyun.alink.linksdk.tmp.utils.GsonUtils;
import com.aliyun.alink.linksdk.tmp.utils.TmpEnum;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.aliyun.iot.customize.Customize;
import com.aliyun.iot.feedback.AutoFeedbackDialog;
import com.aliyun.iot.feedback.AutoUploadStatusApiHelper;
import com.aliyun.iot.feedback.ICommonRequestListener;
import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.ilop.page.ErrorCodeUtils;
import com.aliyun.iot.ilop.page.device.add.qrcode.R;
import com.aliyun.iot.ilop.page.deviceadd.qrcode.model.SimpleModel;
import com.aliyun.iot.ilop.page.deviceadd.qrcode.utils.FeedbackUtils;
import com.aliyun.iot.ilop.page.ota.bean.OTADeviceInfo;
import com.aliyun.iot.ilop.page.ota.business.listener.IOTAQueryStatusCallback;
import com.aliyun.iot.ilop.page.ota.business.listener.IOTAStartUpgradeCallback;
import com.aliyun.iot.ilop.page.ota.business.listener.IOTAStopUpgradeCallback;
import com.aliyun.iot.ilop.page.ota.manager.BleOffLineOTAManager;
import com.aliyun.iot.link.ui.component.LinkAlertDialog;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iot.ota.DeviceOTAUpdateDialog;
import com.aliyun.iot.ota.DeviceOTAUpdateDialog.UpdateState;
import com.aliyun.iot.utils.BreezeUtil;
import com.aliyun.iot.utils.DensityUtil;
import com.aliyun.iot.utils.DeviceNearCompetenceUtils;
import com.aliyun.iot.utils.PluginUnitUtils;
import com.aliyun.iot.utils.SpUtil;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

public class AddFailFragment extends BaseFragment {
    /**
     * Bundle keys written by the newInstance factories and read back in onCreate and in the retry
     * handler. KEY_LINK_TYPE carries the supportDiagnostic flag.
     */
    public static final String KEY_ERROR_CODE = "KEY_ERROR_CODE";
    public static final String KEY_ERROR_MSG = "KEY_ERROR_MSG";
    public static final String KEY_TRY_ANOTHER = "KEY_TRY_ANOTHER";
    public static final String KEY_LINK_TYPE = "KEY_LINK_TYPE";
    public static final String KEY_TITLE = "KEY_TITLE";
    public static final String TAG = "provision-AddFailFragment";
    /**
     * Key for the stored name of the device's Wi-Fi log. Its value lands in mWiFiFrameOssKey and
     * is passed both to the automatic log upload and to the auto-feedback dialog.
     */
    public static final String KEY_WIFI_LOG_OSS_KEY = "DEV_WIFI_LOG_OSS_KEY";
    /**
     * Null when the factory got no key, as with the four-argument newInstance overload, which
     * passes null.
     */
    public String mWiFiFrameOssKey = null;

    public String mErrorCode;
    public String mErrorMsg;
    /**
     * Set in onViewCreated from the SimpleModel singleton. The OTA query, start and stop calls
     * read its mac and productKey from here.
     */
    public SimpleModel mModel;
    /**
     * Shown only when there is an error message to display.
     */
    public Group mGroup;

    public boolean mTryAnother;
    /**
     * Filled from KEY_LINK_TYPE; when true, the error diagnosis button is shown and forwards taps
     * to the hosting activity.
     */
    public boolean mSupperDiagnostic = false;
    /**
     * Set to true only by the four-string newInstance. It makes retry publish a Wi-Fi reconnect
     * event for the KEY_IOT_ID device instead of calling the provisioning activity's onRetry.
     */
    public static final String KEY_NOTIFY_JS = "KEY_NOTIFY_JS";
    public static final String KEY_IOT_ID = "KEY_IOT_ID";
    /**
     * Topic of the reconnect event published by the retry button in the KEY_NOTIFY_JS case.
     */
    public static final String THING_WIFI_RECONNECT_NOTIFY = "thing/wifi/connect/event/notify";
    /**
     * Route of the manual feedback page opened by openFeedBack.
     */
    public static final String MINE_URL_FEEDBACK = "link://router/feed_back_fill";
    public AutoFeedbackDialog autoFeedbackDialog;
    /**
     * Built anew on each tap of the OTA row. getUpdateInfoStatus and the upgrade result handlers
     * check it for null before touching it.
     */
    public DeviceOTAUpdateDialog otaUpdateDialog;
    public TextView otaUpdateSuccessTv;
    /**
     * Built once by showConfirmDialog and reused for later errors with a new message.
     * onConfirmDialogBackClicked clears it, so the next error builds a fresh dialog.
     */
    public LinkAlertDialog mDialog;
    public String mTitleStr;

    public LinearLayout mAutoFeedbackLL, otaUpdateLL;
    public TextView cancelHintTV;
    public ImageView cancelHintClickIv;
    /**
     * Built on the first tap of the cancel link and cleared by either of its buttons, so the next
     * tap builds it again.
     */
    public LinkAlertDialog mConfirmCancelAutoFeedbackDialog;
    /**
     * Mirrors the auto-upload switch as last reported to commonRequestListener: true only for the
     * answer "1".
     */
    public AtomicBoolean autoFeedbackSwitchOpen = new AtomicBoolean(false);
    /**
     * Computed in onCreate as "not yet auto-shown today". The first status answer that is not "1",
     * or a failed query, consumes it and resets it, so this fragment pops the dialog at most once.
     */
    public AtomicBoolean needShowAutoFeedbackDialog = new AtomicBoolean(false);


    /**
     * Completes the automatic feedback chain. After the logs are stored, onUploadSuccess files a
     * setup-failure report that links the stored log names to the current iotId and productKey. A
     * toast then reports the outcome. An upload failure and a report failure show the same failure
     * toast.
     */
    public OSSManager.OSSUploadCallback ossUploadCallback = new OSSManager.OSSUploadCallback() {

        @Override
        public void onUploadFailed(int i, String s) {
            ALog.d(TAG, "onAutoUploadFailed() called with: i = [" + i + "], s = [" + s + "]");
            showToast(com.aliyun.iot.ilop.component.R.string.auto_feedback_problem_auto_report_fail);
        }

        @Override
        public void onUploadSuccess(String appLogName, String wifiLogName) {
            ALog.d(TAG, "onAutoUploadSuccess() called with: appLogName = [" + appLogName + "], wifiLogName = [" + wifiLogName + "]");
            // appLogName and wifiLogName are the names produced by the upload step; the iotId and
            // productKey are read from the singleton at callback time, not at query time.
            Log2Cloud.getInstance().autoProvisionFailFeedback(SimpleModel.getInstance().iotId,
                    SimpleModel.getInstance().productKey, appLogName, wifiLogName,
                    new DataCallBack<String>() {
                        @Override
                        public void onFail(int code, String message) {
                            showToast(com.aliyun.iot.ilop.component.R.string.auto_feedback_problem_auto_report_fail);
                        }

                        @Override
                        public void onSuccess(String s) {
                            showToast(com.aliyun.iot.ilop.component.R.string.auto_feedback_problem_auto_report_success);
                        }
                    });
        }
    };

    /**
     * Receives the answer to queryAutoFeedbackSwitchStatus. With "1", automatic upload is on: the
     * auto-feedback row is hidden, logs upload right away and the cancel hint is shown. Any other
     * value, or a failed query, leaves the row visible and may pop the dialog once.
     */
    public ICommonRequestListener<String> commonRequestListener = new ICommonRequestListener<String>() {
        /**
         * 隐藏自动反馈,仅自动上传日志
         */
        private void hideAutoFeedbackAndUploadLogs() {
            if (mAutoFeedbackLL != null) {
                mAutoFeedbackLL.setVisibility(View.GONE);
            }
            // Uploads the app logs together with the device Wi-Fi log named by mWiFiFrameOssKey;
            // the result goes to ossUploadCallback.
            Log2Cloud.getInstance().uploadAllLogWithDevLog(mWiFiFrameOssKey, ossUploadCallback);
        }

        private void showAutoFeedbackLayout(){
            if (mAutoFeedbackLL != null) {
                mAutoFeedbackLL.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onFail(String errorCode, String errorMsg) {
            // A failed query is handled like a switched-off status, so the user can still send
            // feedback by hand.
            ThreadTools.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mAutoFeedbackLL != null) {
                        mAutoFeedbackLL.setVisibility(View.VISIBLE);
                    }
                }
            });
            ALog.d(TAG, "onFail needShowAutoFeedbackDialog=" + needShowAutoFeedbackDialog.get() + ", ec=" + errorCode + ", em=" + errorMsg);
            if (needShowAutoFeedbackDialog.get()){
                // Passing true makes showAutoFeedbackDialog record today's date, which keeps later
                // screens from popping the dialog again until the date changes.
                showAutoFeedbackDialog(true);
                needShowAutoFeedbackDialog.set(false);
            }
        }

        @Override
        public void onSuccess(String realData) {
            // Only the exact string "1" counts as switched on; null, "0" or any other text takes
            // the else branch.
            if ("1".equals(realData)) {
                autoFeedbackSwitchOpen.set(true);
                // Builds the clickable cancel hint before logs are uploaded. It returns early when
                // the fragment has no context, and it checks the hint views for null because the
                // answer may come before onViewCreated has found them.
                setCancelHintStyle();
                ThreadTools.runOnUiThread(() -> {
                    hideAutoFeedbackAndUploadLogs();
                });
            } else {
                autoFeedbackSwitchOpen.set(false);
                ThreadTools.runOnUiThread(() -> {
                    showAutoFeedbackLayout();
                });
                ALog.d(TAG, "onSuccess  needShowAutoFeedbackDialog=" + needShowAutoFeedbackDialog.get() + ", status=" + realData);
                if (needShowAutoFeedbackDialog.get()){
                    showAutoFeedbackDialog(true);
                    needShowAutoFeedbackDialog.set(false);
                }
            }
        }
    };

    /**
     * Being static, it holds no reference to the fragment, and its toast uses the application
     * context. onFail is empty, so a failed switch-off shows no message.
     */
    public static ApiCallBack setAutoUploadCallback = new ApiCallBack() {
        @Override
        public void onSuccess(Object result) {
            LinkToast.makeText(AApplication.getInstance().getApplicationContext(), R.string.auto_feedback_problem_auto_report_cancel)
                    .setGravity(Gravity.CENTER).show();
        }

        @Override
        public void onFail(int code, String msg) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is read without a null check. Every shown newInstance overload sets
        // arguments, and a fragment created without them would throw here.
        mErrorCode = getArguments().getString(KEY_ERROR_CODE);
        mErrorMsg = getArguments().getString(KEY_ERROR_MSG);
        mWiFiFrameOssKey = getArguments().getString(KEY_WIFI_LOG_OSS_KEY);
        mTryAnother = getArguments().getBoolean(KEY_TRY_ANOTHER);
        mSupperDiagnostic = getArguments().getBoolean(KEY_LINK_TYPE);
        mTitleStr = getArguments().getString(KEY_TITLE);
        ALog.w(TAG, "mTryAnother:" + mTryAnother + " mErrorCode:" + mErrorCode + " mErrorMsg:" + mErrorMsg);
        // The last auto-show date is kept per user, under a key built from "showAutoFeedbackData".
        String showHistoryKey = FeedbackUtils.getSpKeyWithUerId("showAutoFeedbackData");
        String lastShowDate = SpUtil.getForceString(getContext(), showHistoryKey);
        String today = getToday();
        ALog.d(TAG, "needShowAutoFeedbackDialog today = "
                + today + ", lastShowDate=" + lastShowDate + ", showHistoryKey = " + showHistoryKey);
        // getToday gives an eight-digit year-month-day string. If the stored value equals it, the
        // flag stays false; a missing entry or an older day compares unequal, so the dialog is
        // allowed.
        needShowAutoFeedbackDialog.set(today != null && !today.equals(lastShowDate));
        // Starts the asynchronous switch query before the view exists. That is why the listener
        // checks mAutoFeedbackLL for null before using it.
        queryAutoFeedbackSwitchStatus();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.deviceadd_qrcode_add_fail, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ALog.d(TAG, "onDestroy() called");
        try {
            // Releases the OTA executor held by the shared manager. Exceptions are printed and
            // swallowed so teardown goes on.
            BleOffLineOTAManager.getInstance().releaseOTAExecutor();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View container, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(container, savedInstanceState);
        mModel = SimpleModel.getInstance();

        // The top bar's description line is hidden; the cause-of-failure text is passed to
        // setTopBar at the end of this method.
        mTopBar.findViewById(R.id.tv_desc).setVisibility(View.GONE);

        TextView tvReason = (TextView) container.findViewById(R.id.tv_error_reason);
        TextView tvError = (TextView) container.findViewById(R.id.tv_error_code);
        TextView tvSuggestion = (TextView) container.findViewById(R.id.tv_error_suggestion);
        TextView tvSuggestionHint = (TextView) container.findViewById(R.id.tv_error_suggestion_hint);
        mGroup = (Group) container.findViewById(R.id.group);
        // Holds only the "cause of failure" label. It is passed as the top bar's second text in
        // every title branch below.
        StringBuilder builder = new StringBuilder();
        builder.append(getString(R.string.deviceadd_cause_failure));

        // Reason and code rows in this group show only when a message exists.
        mGroup.setVisibility(TextUtils.isEmpty(mErrorMsg) ? View.GONE : View.VISIBLE);
        // 2064超时错误码只显示原因
        if (("999103+2064").equalsIgnoreCase(mErrorCode) || ("2064").equals(mErrorCode)) {
            // The combined form "999103+2064" (any letter case) and the bare "2064" both land
            // here. The code and suggestion rows are hidden, so only the reason stays.
            tvReason.setText(mErrorMsg);
            hideErrorCodeView(container);
            hideSuggestionView(container);
        } else {
            // No message: only the generic solution title and text are set. The error code, even
            // if present, is not written to tvError.
            if (TextUtils.isEmpty(mErrorMsg)) {
                tvSuggestionHint.setText(getString(R.string.native_add_device_failed_solution_title));
                tvSuggestion.setText(getString(R.string.native_add_device_failed_solution_content));
            } else {
                tvReason.setText(mErrorMsg);
                // With a message but a null code, only the reason is filled; the hint and
                // suggestion keep their layout text.
                if (mErrorCode != null) {
                    tvError.setText(mErrorCode);
                    tvSuggestionHint.setText(getString(R.string.native_add_device_failed_solution_title));
                    // Asks ErrorCodeUtils for a code-specific likely cause.
                    String possibleReason = ErrorCodeUtils.errorCodeToPossibleReason(mErrorCode);
                    // a code with no known reason gets the general advice, as a failure with no message does
                    tvSuggestion.setText(TextUtils.isEmpty(possibleReason)
                            ? getString(R.string.native_add_device_failed_solution_content) : possibleReason);
                }
            }
        }

        Button feedbackBtn = (Button) container.findViewById(R.id.feedback_btn_2);
        mAutoFeedbackLL = (LinearLayout) container.findViewById(R.id.auto_feedback_ll2);
        TextView manualFeedbackTv = (TextView) container.findViewById(R.id.manual_feedback_tv);
        TextView autoFeedbackTv = (TextView) container.findViewById(R.id.auto_feedback_tv2);
        LinearLayout mManualFeedbackLL = (LinearLayout) container.findViewById(R.id.manual_feedback_ll2);
        Button retryBtn = (Button) container.findViewById(R.id.retry);

        otaUpdateLL = (LinearLayout) container.findViewById(R.id.ll_ota_update);
        otaUpdateSuccessTv = (TextView) container.findViewById(R.id.ota_update_success_tv);
        cancelHintTV = (TextView) container.findViewById(R.id.cancel_hint);
        cancelHintClickIv = (ImageView) container.findViewById(R.id.cancel_hint_iv);

        // combleRetryView is the view-device and retry pair. The title block at the end of this
        // method shows it instead of retryBtn when the combined bind succeeded.
        View combleRetryView = container.findViewById(R.id.combleRootView);
        //配网成功后显示的按钮
        View lookForMapBtn = container.findViewById(R.id.lookDeviceBtn);
        //配网失败后显示的按钮
        View false_retryBtn = container.findViewById(R.id.retryCopyBtn);

        TextView tryAnother = (TextView) container.findViewById(R.id.try_another_method);
        // setFlags replaces every paint flag with the underline flag alone, which is why
        // antialiasing is switched back on right after.
        tryAnother.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tryAnother.getPaint().setAntiAlias(true);

        // Offline-OTA errors get the update row. The version query starts at once, so the dialog
        // may already have a result when the user opens it.
        if (ErrorCodeUtils.isOfflineOTA(mErrorCode)) {
            getOTAUpdateVersion();
            otaUpdateLL.setVisibility(View.VISIBLE);
        }

        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In notify mode, retry publishes the reconnect event for the stored iotId on the
                // "LINK_DEAFULT" channel. It closes the host only if the host is a
                // FragmentHelperActivity.
                if (getArguments() != null && getArguments().getBoolean(KEY_NOTIFY_JS)) {
                    CmpNotifyManager.getInstance().onNotify("LINK_DEAFULT", THING_WIFI_RECONNECT_NOTIFY, getWiFiStatusNotifyMessage(getArguments().getString(KEY_IOT_ID)));
                    if (getActivity() != null && getActivity() instanceof FragmentHelperActivity) {
                        getActivity().finish();
                    }
                } else {
                    // Otherwise only a ProvisionActivity host is told to retry; hosts of other
                    // types ignore the tap.
                    if (getActivity() instanceof ProvisionActivity) {
                        ((ProvisionActivity) getActivity()).onRetry();
                    }
                }
            }
        });
        otaUpdateLL.setOnClickListener(v -> onOtaUpdateClicked(v));
        manualFeedbackTv.setOnClickListener(v -> onFeedbackClicked(v));
        autoFeedbackTv.setOnClickListener(v -> onAutoFeedbackClicked(v));
        // Closing the hint only hides the text and icon; the auto-upload switch stays as it is.
        cancelHintClickIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelHintTV != null) {
                    cancelHintTV.setVisibility(View.GONE);
                }
                if (cancelHintClickIv != null) {
                    cancelHintClickIv.setVisibility(View.GONE);
                }
            }
        });
        feedbackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFeedBack();
            }
        });

        // Same retry as retryBtn's non-notify path, placed in the combined-bind button pair.
        false_retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof ProvisionActivity) {
                    ((ProvisionActivity) getActivity()).onRetry();
                }
            }
        });
        lookForMapBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleModel bindResult = SimpleModel.getInstance();
                if (bindResult.bindResult != null) {
                    if (TextUtils.isEmpty(bindResult.bindResult.getPageRouterUrl())) {
                        Bundle args = new Bundle();
                        args.putString("iotId", SimpleModel.getInstance().bindResult.getIotId());
                        String panelPageURL = "link://router/" + SimpleModel.getInstance().bindResult.getPk();
                        preStartDevicePanel(panelPageURL, args, SimpleModel.getInstance().bindResult.getIotId());
                    } else {
                        Intent intent = new Intent("com.aliyun.iot.ilop.ipc.action.navigation",
                                Uri.parse("https://com.aliyun.iot.ilop/" + SimpleModel.getInstance().bindResult.getPageRouterUrl().toLowerCase()));
                        intent.putExtra("iotId", SimpleModel.getInstance().bindResult.getIotId());
                        intent.putExtra("iotTitle", SimpleModel.getInstance().bindResult.getDn());
                        intent.putExtra("productKey", SimpleModel.getInstance().bindResult.getPk());
                        startActivity(intent);
                    }
                    // 发送配网成功消息
                    EventBus.getDefault().post("distributionSuccess");
                }
            }
        });
        // Without try-another, the link is blanked and made INVISIBLE, not GONE. It keeps its
        // slot, and a -10dp bottom margin shrinks the gap it leaves; with try-another, the margin
        // is 30dp.
        tryAnother.setVisibility(mTryAnother ? View.VISIBLE : View.INVISIBLE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tryAnother
                .getLayoutParams();
        if (!mTryAnother) {
            tryAnother.setText("");
            params.setMargins(0, 0, 0, DensityUtil.dip2px(container.getContext(), -10));
        } else {
            params.setMargins(0, 0, 0, DensityUtil.dip2px(container.getContext(), 30));
        }
        tryAnother.setLayoutParams(params);
        // Forwards the tap to the hosting activity, cast to ProvisionActivity.
        tryAnother.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ProvisionActivity) getActivity()).onTryAnotherMethod();
            }
        });

        View errorDiagnosisBtn = container.findViewById(R.id.error_diagnosis_btn);

        // The flag comes from KEY_LINK_TYPE. When it is off, the diagnosis button is removed from
        // layout entirely.
        if (mSupperDiagnostic) {
            errorDiagnosisBtn.setVisibility(View.VISIBLE);
            errorDiagnosisBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ProvisionActivity) getActivity()).errorDiagnosis();
                }
            });
        } else {
            errorDiagnosisBtn.setVisibility(View.GONE);
        }

        // Customized builds can hide every feedback entry point through the "feedback" visibility
        // flag. In the visible branches the auto-feedback row is left alone here;
        // commonRequestListener decides whether it shows.
        if (Customize.getInstance().isCustomized()) {
            if (!Customize.getInstance().isVisible("feedback")) {
                mManualFeedbackLL.setVisibility(View.GONE);
                mAutoFeedbackLL.setVisibility(View.GONE);
                feedbackBtn.setVisibility(View.GONE);
            } else {
                mManualFeedbackLL.setVisibility(View.VISIBLE);
                feedbackBtn.setVisibility(View.VISIBLE);
            }
        } else {
            mManualFeedbackLL.setVisibility(View.VISIBLE);
            feedbackBtn.setVisibility(View.VISIBLE);
        }
        // 有传递title则使用传入的标题
        if (!TextUtils.isEmpty(mTitleStr)) {
            // KEY_TITLE is written only by the four-string newInstance. A passed title always
            // pairs with the single retry button, whatever the bind state.
            mTopBar.setTopBar(getActivity(), mTitleStr, builder.toString());
            retryBtn.setVisibility(View.VISIBLE);
            combleRetryView.setVisibility(View.GONE);
        } else {
            // When the combined bind succeeded but setup still failed, the title reads "Wi-Fi
            // connection failed" and the view-device/retry pair replaces retryBtn.
            if (SimpleModel.getInstance().isCombleBindSuccess) {
                mTopBar.setTopBar(getActivity(), getString(R.string.wifi_connection_failed), builder.toString());
                retryBtn.setVisibility(View.GONE);
                combleRetryView.setVisibility(View.VISIBLE);
            } else {
                mTopBar.setTopBar(getActivity(), getString(R.string.deviceadd_add_fail), builder.toString());
                retryBtn.setVisibility(View.VISIBLE);
                combleRetryView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 刷新设备影子后打开设备面板
     */
    private void preStartDevicePanel(String panelPageURL, Bundle args, String iotId) {
        // The shadow refresh covers all types except Wi-Fi status. Its callbacks only log, and the
        // panel opens right after the request without waiting for them.
        UpdateParam param = new UpdateParam();
        param.updateType = TmpEnum.DeviceShadowUpdateType.UPDATE_OPTION_ALL_TYPE_EXCEPT_WIFISTATUS;
        DeviceShadowMgr.getInstance().refreshDeviceShadow(iotId, param, new IProcessListener() {
            @Override
            public void onSuccess(Object object) {
                ALog.d(TAG, "DeviceShadowMgr.getInstance().refreshDeviceShadow Object: " + GsonUtils.toJson(object));
            }

            @Override
            public void onFail(ErrorInfo errorInfo) {
                ALog.d(TAG, "DeviceShadowMgr.getInstance().refreshDeviceShadow ErrorInfo: " + GsonUtils.toJson(errorInfo));
            }
        });
        PluginUnitUtils.OpenDevicePanel(getActivity(),
                iotId, panelPageURL, 0, args, "device-panel-custom");
    }

    private void hideSuggestionView(@NonNull View container) {
        // 隐藏建议
        container.findViewById(R.id.tv_error_suggestion_hint).setVisibility(View.GONE);
        container.findViewById(R.id.tv_error_suggestion).setVisibility(View.GONE);
    }

    private void hideErrorCodeView(@NonNull View container) {
        // Hides both the code label and the code value, so no empty "code" caption is left behind.
        container.findViewById(R.id.tv_error_code_hint).setVisibility(View.GONE);
        container.findViewById(R.id.tv_error_code).setVisibility(View.GONE);
    }

    public static AMessage getWiFiStatusNotifyMessage(String iotId) {
        // Builds the payload {"params":{"iotId":<id>,"connect_wifi_event":1}}. getBytes() without
        // a charset uses the platform default encoding.
        AMessage message = new AMessage();
        JSONObject root = new JSONObject();
        JSONObject params = new JSONObject();
        params.put("iotId", iotId);
        params.put("connect_wifi_event", 1);
        root.put("params", params);
        message.data = root.toJSONString().getBytes();
        return message;
    }

    public static AddFailFragment newInstance(String iotId, String title, String errorCode, String errorMsg) {
        // Starts from the five-argument path with diagnosis and try-another off, then adds iotId,
        // title and KEY_NOTIFY_JS=true to the same arguments Bundle.
        AddFailFragment fragment = AddFailFragment.newInstance(false, errorCode, errorMsg, false);
        Bundle args = fragment.getArguments();
        args.putString(KEY_IOT_ID, iotId);
        args.putString(KEY_TITLE, title);
        args.putBoolean(KEY_NOTIFY_JS, true);
        fragment.setArguments(args);
        return fragment;
    }

    public static AddFailFragment newInstance(boolean supportDiagnostic, String errorcode, String errorMsg, boolean tryAnoter) {
        // Delegates with no Wi-Fi log key, so mWiFiFrameOssKey is null for this overload.
        return newInstance(supportDiagnostic, errorcode, errorMsg, tryAnoter, null);
    }

    public static AddFailFragment newInstance(boolean supportDiagnostic, String errorcode, String errorMsg, boolean tryAnoter, String wifiFrameLogOssKey) {
        // Every shown factory ends here, so each instance has these five keys. KEY_TITLE,
        // KEY_IOT_ID and KEY_NOTIFY_JS are present only if added afterwards; otherwise onCreate
        // reads null or false for them.
        AddFailFragment instance = new AddFailFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_ERROR_CODE, errorcode);
        bundle.putBoolean(KEY_TRY_ANOTHER, tryAnoter);
        bundle.putString(KEY_ERROR_MSG, errorMsg);
        bundle.putBoolean(KEY_LINK_TYPE, supportDiagnostic);
        bundle.putString(KEY_WIFI_LOG_OSS_KEY, wifiFrameLogOssKey);
        instance.setArguments(bundle);
        return instance;
    }

    private void openFeedBack() {
        // Packs phone model, OS release, app version and productKey for the feedback page. iotId
        // is sent empty, and erMsg is a fixed localized string rather than mErrorMsg.
        Bundle bundle = new Bundle();
        bundle.putString("mobileModel", Build.MODEL);
        bundle.putString("mobileSystem", Build.VERSION.RELEASE);
        // Appending "" turns a null version name into the text "null".
        bundle.putString("appVersion", getAppVersionName(activity) + "");
        bundle.putString("type", "device");
        bundle.putInt("idx", 1);

        // deviceName is added only when it is non-empty; otherwise the key is left out of the
        // bundle.
        if (!TextUtils.isEmpty(SimpleModel.getInstance().deviceName)) {
            bundle.putString("deviceName", SimpleModel.getInstance().deviceName);
        }
        bundle.putString("productKey", SimpleModel.getInstance().productKey);
        bundle.putString("iotId", "");
        bundle.putString("erMsg", getString(R.string.deviceadd_error_retry_noretry));

        FragmentActivity activity = getActivity();

        ILog.d(TAG, "feedback-> pk:" + SimpleModel.getInstance().productKey + " deviceName:" + SimpleModel.getInstance().deviceName);

        PluginUnitUtils.OpenPluginUnit(activity, MINE_URL_FEEDBACK, bundle);
    }

    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            // Returns the versionName of this app's own package. A lookup failure is logged and
            // yields the initial empty value.
            PackageManager manager = context.getApplicationContext().getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("getAppVersionName", e.getMessage());
        }
        return versionName;
    }

    /**
     * 获取ota版本号
     */
    private void getOTAUpdateVersion() {
        // Setting the status to fetching before the query means a dialog opened meanwhile shows
        // the loading view. The callback stores a new status and firmware version, then redraws
        // the dialog on the UI thread through getUpdateInfoStatus.
        BleOffLineOTAManager.getInstance().setOtaUpdateStatus(BleOffLineOTAManager.OTAUpdateStatus.OTA_UPDATE_DATA_GET);
        BleOffLineOTAManager.getInstance().getOTAUpdateVersion(mModel.mac, mModel.productKey, new IOTAQueryStatusCallback() {
            @Override
            public void onFailure(String message) {
                ALog.i(TAG, "getOTAUpdateVersion onFailure:" + message);
                // Failures are sorted by substring. A message containing "1002" becomes
                // CONNECT_FAIL, "1003" becomes REQUEST_FAIL, and empty, "1001" or anything else
                // becomes SCAN_FAIL. The order of checks matters: a message with both "1001" and
                // "1002" is SCAN_FAIL.
                if (TextUtils.isEmpty(message)) {
                    BleOffLineOTAManager.getInstance().setOtaUpdateStatus(BleOffLineOTAManager.OTAUpdateStatus.OTA_UPDATE_DATA_GET_SCAN_FAIL);
                } else if (message.contains("1001")) {
                    BleOffLineOTAManager.getInstance().setOtaUpdateStatus(BleOffLineOTAManager.OTAUpdateStatus.OTA_UPDATE_DATA_GET_SCAN_FAIL);
                } else if (message.contains("1002")) {
                    BleOffLineOTAManager.getInstance().setOtaUpdateStatus(BleOffLineOTAManager.OTAUpdateStatus.OTA_UPDATE_DATA_GET_CONNECT_FAIL);
                } else if (message.contains("1003")) {
                    BleOffLineOTAManager.getInstance().setOtaUpdateStatus(BleOffLineOTAManager.OTAUpdateStatus.OTA_UPDATE_DATA_GET_REQUEST_FAIL);
                } else {
                    BleOffLineOTAManager.getInstance().setOtaUpdateStatus(BleOffLineOTAManager.OTAUpdateStatus.OTA_UPDATE_DATA_GET_SCAN_FAIL);
                }
                // A failed query also clears the stored firmware version, so a dialog opened later
                // shows an empty version.
                BleOffLineOTAManager.getInstance().setmFirmwareVersion(null);
                ThreadTools.runOnUiThread(() -> refreshUpdateInfoAfterFailure());
            }

            @Override
            public void onResponse(OTADeviceInfo response) {
                ALog.i(TAG, "getOTAUpdateVersion url:" + response.otaFirmwareDTO.url
                        + ", version:" + response.otaFirmwareDTO.version);
                // A non-empty firmware URL means an update exists, and its version is kept for the
                // dialog; otherwise the status is "no update" and the version is cleared.
                if (!TextUtils.isEmpty(response.otaFirmwareDTO.url)) {
                    BleOffLineOTAManager.getInstance().setOtaUpdateStatus(BleOffLineOTAManager.OTAUpdateStatus.OTA_UPDATE_DATA_NEED);
                    BleOffLineOTAManager.getInstance().setmFirmwareVersion(response.otaFirmwareDTO.version);
                } else {
                    BleOffLineOTAManager.getInstance().setOtaUpdateStatus(BleOffLineOTAManager.OTAUpdateStatus.OTA_UPDATE_DATA_NO_NEED);
                    BleOffLineOTAManager.getInstance().setmFirmwareVersion(null);
                }
                ThreadTools.runOnUiThread(() -> refreshUpdateInfoAfterResponse());
            }

            private void refreshUpdateInfoAfterResponse() {
                getUpdateInfoStatus();
            }

            private void refreshUpdateInfoAfterFailure() {
                getUpdateInfoStatus();
            }
        });

    }

    private String getToday() {
        // The pattern uses the default locale and time zone; two calls on the same local day give
        // equal strings.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Date date = new Date(System.currentTimeMillis());//获取当前时间
        return sdf.format(date);
    }

    private void getUpdateInfoStatus() {
        // Does nothing unless the dialog is on screen. A status that changes while it is closed is
        // drawn the next time showOTAUpdateDialog calls this.
        if (otaUpdateDialog == null || !otaUpdateDialog.isShowing()) {
            return;
        }
        // The three fetch-failure states open the retry/back confirmation, network and Bluetooth
        // failures only toast, and states not listed change nothing.
        switch (BleOffLineOTAManager.getInstance().otaUpdateStatus) {
            case OTA_UPDATE_DATA_NEED://需要升级且有数据
                // UPDATE_PREPARE lets the confirm button start the upgrade in
                // onOtaUpdateConfirmed.
                otaUpdateDialog.mUpdatingState = UpdateState.UPDATE_PREPARE;
                otaUpdateDialog.stopAnimation();
                otaUpdateDialog.setOTAUpdateVersion(BleOffLineOTAManager.getInstance().getmFirmwareVersion());
                break;
            case OTA_UPDATE_DATA_NO_NEED://不需要升级
                otaUpdateDialog.mUpdatingState = UpdateState.UPDATE_NOT;
                // No update is needed, so the dialog shows the device's current version read from
                // the manager.
                otaUpdateDialog.showNewVersion(BleOffLineOTAManager.getInstance().getmDeviceVersion());
                break;
            case OTA_UPDATE_DATA_GET_SCAN_FAIL://扫描失败
                showConfirmDialog(getResources().getString(R.string.ims_device_search_failed)
                        + "\n" + getResources().getString(R.string.ims_please_check_and));
                break;
            case OTA_UPDATE_DATA_GET_CONNECT_FAIL://连接失败
                showConfirmDialog(getResources().getString(R.string.ims_device_connection_failed)
                        + "\n" + getResources().getString(R.string.ims_please_check_and));
                break;
            case OTA_UPDATE_DATA_GET_REQUEST_FAIL://查询接口失败
                showConfirmDialog(getResources().getString(R.string.ims_information_query_failed)
                        + "\n" + getResources().getString(R.string.ims_please_check_and));
                break;
            case OTA_UPDATE_DATA_GET://获取更新信息ing
                otaUpdateDialog.mUpdatingState = UpdateState.UPDATE_GET_VERSION_INFO;
                // UPDATE_GET_VERSION_INFO makes both confirm and the retry dialog fall through to
                // a new version query rather than an upgrade.
                otaUpdateDialog.showGetVersion();
                break;
            case OTA_UPDATE_DATA_NETWORK_ERROR_FAIL://网络异常，仅提示
                showToast(R.string.component_network_exception);
                break;
            case OTA_UPDATE_DATA_BLE_DISCONNECTED_FAIL://蓝牙断开，仅提示
                showToast(R.string.ota_do_update_breeze_device_fail);
                break;
            default:

        }
    }

    private void onOtaCancelClicked(AlertDialog dialog) {
        // While an upgrade runs, cancelling first asks for confirmation; in any other state the
        // dialog closes at once.
        if (otaUpdateDialog.mUpdatingState == UpdateState.UPDATING) {
            showCancelWarningDialog(getResources().getString(R.string.ims_ota_quit_alert_content));
        } else {
            otaUpdateDialog.dismiss();
        }
    }

    private void onOtaUpdateConfirmed(AlertDialog dialog) {
        // The confirm button's effect depends on mUpdatingState. PREPARE starts the upgrade if
        // checkBlue passes, FAIL starts it again, and COMPLETE or NOT close the dialog. Other
        // states, such as UPDATING or GET_VERSION_INFO, ignore the tap.
        if (otaUpdateDialog.mUpdatingState == UpdateState.UPDATE_PREPARE) {
            if (!DeviceNearCompetenceUtils.checkBlue()) {
                showConfirmDialog(getString(com.aliyun.iot.ilop.component.R.string.ota_do_update_breeze_device_fail));
            } else {
                startOTAUpdate();
            }
        } else if (otaUpdateDialog.mUpdatingState == UpdateState.UPDATE_COMPLETE
                || otaUpdateDialog.mUpdatingState == UpdateState.UPDATE_NOT) {
            otaUpdateDialog.dismiss();
        } else if (otaUpdateDialog.mUpdatingState == UpdateState.UPDATE_FAIL) {
            startOTAUpdate();
        }
    }

    private void showOTAUpdateDialog() {
        // Builds a new dialog on each tap, with the known firmware version or an empty string.
        DeviceOTAUpdateDialog.Builder builder = new DeviceOTAUpdateDialog.Builder(getContext());
        builder.setUpdateVersion(!TextUtils.isEmpty(BleOffLineOTAManager.getInstance().getmFirmwareVersion()) ?
                BleOffLineOTAManager.getInstance().getmFirmwareVersion() : "")
                .setCancelListener(dialog -> onOtaCancelClicked(dialog))
                .setUpdateListener(dialog -> onOtaUpdateConfirmed(dialog));
        otaUpdateDialog = builder.create();
        otaUpdateDialog.show(builder, new WeakReference<>(getActivity()));
        // If the manager reports the earlier query as failed, a new query starts and resets the
        // status to fetching.
        if (BleOffLineOTAManager.getInstance().isOtaUpdateGetVersionInfoFail()) {
            getOTAUpdateVersion();
        }
        // Draws the current status at once. After a restarted query, that status is fetching, so
        // the loading view shows instead of the old error.
        getUpdateInfoStatus();
    }

    private void realStartOTAUpdate() {
        // Each failed precondition reports status "3", which OTAUpdateStatusChange turns into the
        // failed view. The preconditions are BreezeUtil enabled, Wi-Fi enabled and a connected
        // network. A successful start call reports "4".
        if (!BreezeUtil.isEnable()) {
            OTAUpdateStatusChange("3");
            return;
        }
        if (NetworkUtils.isWifiEnable(AApplication.getInstance().getApplicationContext())
                && com.aliyun.iot.utils.NetworkUtils.isNetworkConnected()) {
            BleOffLineOTAManager.getInstance().startOTAUpgrade(mModel.productKey, new IOTAStartUpgradeCallback() {
                @Override
                public void onFailure(String message) {
                    ILog.e(TAG, "startUpgrade.onFailure: " + message);
                    OTAUpdateStatusChange("3");
                }

                @Override
                public void onSuccess() {
                    ILog.e(TAG, "startUpgrade.onSuccess");
                    OTAUpdateStatusChange("4");
                }
            });
        } else {
            OTAUpdateStatusChange("3");
        }
    }

    private void startOTAUpdate() {
        // The animation and UPDATING state are set after the start request, whatever its immediate
        // outcome. The result handlers set UPDATE_FAIL or UPDATE_COMPLETE.
        realStartOTAUpdate();
        if (otaUpdateDialog != null) {
            otaUpdateDialog.startAnimation();
            otaUpdateDialog.mUpdatingState = UpdateState.UPDATING;
        }
    }

    private void stopOTAUpdate() {
        // Both results are only logged; closing the dialogs is left to the caller.
        BleOffLineOTAManager.getInstance().stopOTAUpgrade(mModel.productKey, new IOTAStopUpgradeCallback() {
            @Override
            public void onFailure(Exception e) {
                ALog.d(TAG, "stopUpgrade onFailure:" + e.getMessage());
            }

            @Override
            public void onSuccess() {
                ALog.d(TAG, "stopUpgrade onSuccess");
            }
        });
    }

    private void OTAUpdateStatusChange(String status) {
        // Null and empty statuses are logged and ignored.
        if (TextUtils.isEmpty(status)) {
            ALog.e(TAG, "upgradeStatus is null");
            return;
        }

        int result = -1;
        // Maps the status text to an outcome code: "4" gives 0, "2" gives 1, "3" gives 2, and any
        // other text gives -1.
        switch (status) {
            case "2":
                result = 1;
                break;
            case "3":
                result = 2;
                break;
            case "4":
                result = 0;
                break;
            default:
                break;
        }
        // Outcome 0 shows success; 1 and 2 show the same failure view; -1 changes nothing. Both
        // views are posted to the UI thread.
        switch (result) {
            case 0:
                ThreadTools.runOnUiThread(() -> onOtaUpdateSucceeded());//升级成功
                break;
            case 1:
            case 2:
                ThreadTools.runOnUiThread(() -> onOtaUpdateFailed());//升级失败
                break;
            default:
        }
    }

    private void onOtaUpdateFailed() {
        // UPDATE_FAIL makes the next confirm tap start the upgrade again.
        if (otaUpdateDialog != null) {
            otaUpdateDialog.showDeviceNoResponseError();
            otaUpdateDialog.mUpdatingState = UpdateState.UPDATE_FAIL;
        }
    }

    private void onOtaUpdateSucceeded() {
        // UPDATE_COMPLETE makes confirm close the dialog. The OTA row gives way to the success
        // text, but only when a dialog exists.
        if (otaUpdateDialog != null) {
            otaUpdateDialog.showSuccess();
            otaUpdateDialog.mUpdatingState = UpdateState.UPDATE_COMPLETE;
            otaUpdateLL.setVisibility(View.GONE);
            otaUpdateSuccessTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 展示自动反馈Dialog
     */
    public void showAutoFeedbackDialog(boolean autoShow) {
        // Without a context nothing is shown, and a finishing activity also skips the dialog.
        if (getContext() == null) {
            return;
        }
        if (getActivity() != null && !getActivity().isFinishing()) {

            // autoShow is true only for the automatic pop-up from the status answer, and only then
            // is today's date written. The manual button passes false and leaves the record
            // untouched.
            if (autoShow) {
                String showHistoryKey = FeedbackUtils.getSpKeyWithUerId("showAutoFeedbackData");

                SpUtil.putString(getContext(), showHistoryKey, getToday());
            }
            // The dialog is handed the device ids and the Wi-Fi log name; both of its buttons,
            // handled below, only dismiss it.
            AutoFeedbackDialog.Builder authDialogBuilder = new AutoFeedbackDialog.Builder(getContext())
                    .setAutoShow(autoShow)
                    .setIotId(SimpleModel.getInstance().iotId)
                    .setProductKey(SimpleModel.getInstance().productKey)
                    .setWiFiLogName(mWiFiFrameOssKey)
                    .setCancelListener(dialog -> onAutoFeedbackCancelClicked(dialog))
                    .setConfirmListener(dialog -> onAutoFeedbackConfirmClicked(dialog));
            autoFeedbackDialog = authDialogBuilder.create();
            autoFeedbackDialog.show(authDialogBuilder, new WeakReference<>(getActivity()));
        }
    }

    private void onAutoFeedbackCancelClicked(AlertDialog dialog) {
        if (autoFeedbackDialog != null) {
            autoFeedbackDialog.dismiss();
        }
    }

    private void onAutoFeedbackConfirmClicked(AlertDialog dialog) {
        // Confirm does the same as cancel in this fragment: it only dismisses the dialog.
        if (autoFeedbackDialog != null) {
            autoFeedbackDialog.dismiss();
        }
    }

    private void onConfirmDialogRetryClicked(LinkAlertDialog dialog) {
        // Retry first dismisses the error dialog. If checkBlue fails, the same reused dialog comes
        // back with the Bluetooth message, and nothing else runs.
        if (getActivity().isFinishing()) {
            return;
        }
        dialog.dismiss();
        if (!DeviceNearCompetenceUtils.checkBlue()) {
            showConfirmDialog(getString(com.aliyun.iot.ilop.component.R.string.ota_do_update_breeze_device_fail));
            return;
        }
        // With no OTA dialog, retry does nothing past the Bluetooth check.
        if (otaUpdateDialog != null) {
            if (otaUpdateDialog.mUpdatingState == UpdateState.UPDATE_PREPARE) {
                //升级状态，走realStartOTAUpdate也是进行确认后就开始了
                startOTAUpdate();
            } else {
                //获取升级信息阶段，走getOTAUpdateVersion 是进行确认后进行一次loading
                getOTAUpdateVersion();
            }
        }
    }

    private void onConfirmDialogBackClicked(LinkAlertDialog dialog) {
        if (getActivity().isFinishing()) {
            return;
        }
        dialog.dismiss();
        // Back closes the OTA dialog too, and drops mDialog so the next error builds a new one.
        if (otaUpdateDialog != null) {
            otaUpdateDialog.dismiss();
        }
        mDialog = null;
    }


    private void showConfirmDialog(String content) {
        // The builder's message is used only on the first build. The setText below updates the
        // reused dialog each call; a scan failure followed by a connect failure shows the second
        // text in the same dialog.
        if (mDialog == null) {
            mDialog = new LinkAlertDialog.Builder(getContext())
                    .setTitle(getString(R.string.ims_ota_quit_alert_title))
                    .setMessage(content)
                    .setPositiveButton(getString(R.string.component_retry),
                            ContextCompat.getColor(getContext(), com.aliyun.iot.ilop.component.R.color.color_custom_action),
                            dialog -> onConfirmDialogRetryClicked(dialog))
                    .setNegativeButton(getString(R.string.scene_create_scene_back_back),
                            ContextCompat.getColor(getContext(), com.aliyun.iot.ilop.component.R.color.color_custom_action),
                            dialog -> onConfirmDialogBackClicked(dialog))
                    .create();
        }
        mDialog.getMessageView().setText(content);
        mDialog.show();
    }

    /**
     * 人为取消升级的时候提示信息
     */
    private void showCancelWarningDialog(String content) {
        // Built fresh on each call. Quit asks the manager to stop the upgrade and closes both
        // dialogs; continue only closes this warning and leaves the upgrade running.
        LinkAlertDialog dialog = new LinkAlertDialog.Builder(getContext())
                .setMessage(content)
                .setTitle(getString(R.string.ims_ota_quit_alert_title))
                .setNegativeButton(getResources().getString(R.string.ims_ota_quit_alert_action_quit),
                        ContextCompat.getColor(getContext(), R.color.color_custom_action),
                        new LinkAlertDialog.OnClickListener() {
                            @Override
                            public void onClick(LinkAlertDialog linkAlertDialog) {
                                //用stopUpgrade
                                stopOTAUpdate();
                                linkAlertDialog.dismiss();
                                if (otaUpdateDialog != null) {
                                    otaUpdateDialog.dismiss();
                                }
                            }
                        }
                )
                .setPositiveButton(getResources().getString(R.string.ims_ota_quit_alert_action_continue),
                        ContextCompat.getColor(getContext(), R.color.color_custom_action),
                        new LinkAlertDialog.OnClickListener() {
                            @Override
                            public void onClick(LinkAlertDialog linkAlertDialog) {
                                linkAlertDialog.dismiss();
                            }
                        }
                ).create();
        dialog.show();
    }

    public static void showToast(final int resourceId) {
        // Posts to the main-thread handler, so any thread may call it. It uses the application
        // context and catches exceptions with a warning log, so it does not depend on the fragment
        // being attached.
        ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    Context context = AApplication.getInstance().getApplicationContext();
                    LinkToast.makeText(context, context.getString(resourceId))
                            .setGravity(Gravity.CENTER).show();
                } catch (Exception e) {
                    ALog.w(TAG, "showToast e=" + e);
                }
            }
        });
    }

    private void onAutoFeedbackClicked(View v) {
        showAutoFeedbackDialog(false);
    }

    private void onFeedbackClicked(View v) {
        openFeedBack();
    }

    private void onOtaUpdateClicked(View v) {
        showOTAUpdateDialog();
    }

    /**
     * 查询是否开启一键反馈
     */
    private void queryAutoFeedbackSwitchStatus() {
        // The answer goes to commonRequestListener, which shows or hides the auto-feedback row and
        // may start the upload.
        AutoUploadStatusApiHelper.queryAutoUploadLogStatus(commonRequestListener);
    }


    /**
     * 过滤关闭时候文字的HighlightColor
     */
    private void avoidHintColor(android.view.View view) {
        // A transparent highlight color stops the tapped link from flashing a background.
        if (view instanceof TextView) {
            ((TextView) view).setHighlightColor(getResources().getColor(android.R.color.transparent));
        }
    }


    /**
     * 配网失败继续无障碍一键反馈时的文字样式实现
     */
    private void setCancelHintStyle() {
        // Builds the hint text followed by a clickable link that opens the cancel confirmation. It
        // returns early when the fragment has no context.
        if (getContext() == null) {
            return;
        }
        String hintText = getResources().getString(R.string.auto_feedback_report_hint_for_cancel);
        String clickText = getResources().getString(R.string.auto_feedback_cancel_link);

        SpannableString msp1 = new SpannableString(hintText);
        // Colors the whole hint. EXCLUSIVE_EXCLUSIVE keeps the link appended after it from taking
        // on that color.
        msp1.setSpan(new ForegroundColorSpan(0xCCFFFFFF), 0, hintText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString mcFeedbackText = new SpannableString(clickText);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull android.view.View widget) {
                //关闭无障碍一键反馈的文字的特殊点击效果
                avoidHintColor(widget);
                //切出触发的业务，进入弹窗中
                showCancelDialog(getString(R.string.auto_feedback_cancel_dialog_title),
                        getString(R.string.auto_feedback_cancel_dialog_content),
                        getString(R.string.component_cancel),
                        getString(R.string.component_ok));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Replaces the default link color with the color_white resource and keeps the
                // underline.
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.color_white));
                ds.setUnderlineText(true);
            }
        };
        // The clickable span covers the full link text.
        mcFeedbackText.setSpan(clickableSpan, 0, mcFeedbackText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(msp1);
        spannableStringBuilder.append(mcFeedbackText);

        if (cancelHintTV != null) {
            cancelHintTV.setText(spannableStringBuilder);
            // LinkMovementMethod is needed for the ClickableSpan to receive taps in a TextView.
            cancelHintTV.setMovementMethod(LinkMovementMethod.getInstance());
            cancelHintTV.setVisibility(android.view.View.VISIBLE);
        }

        if (cancelHintClickIv != null) {
            cancelHintClickIv.setVisibility(android.view.View.VISIBLE);
        }
    }

    /**
     * 取消一键反馈的确认弹窗
     */
    private void showCancelDialog(String title, String content, String cancelText, String confirmText) {
        ALog.d(TAG, "showCancelDialog() called");
        // Without a context nothing is shown.
        if (getContext() == null) {
            return;
        }
        // One dialog is reused until a button clears the field. Title and texts are fixed when it
        // is first built, so a later call with other strings would still show the first ones.
        if (mConfirmCancelAutoFeedbackDialog == null) {
            mConfirmCancelAutoFeedbackDialog = new LinkAlertDialog.Builder(getContext())
                    .setMessage(content)
                    .setTitle(title)
                    .setNegativeButton(cancelText,
                            ContextCompat.getColor(getContext(), R.color.color_custom_action),
                            new LinkAlertDialog.OnClickListener() {
                                @Override
                                public void onClick(LinkAlertDialog linkAlertDialog) {
                                    if (mConfirmCancelAutoFeedbackDialog != null) {
                                        mConfirmCancelAutoFeedbackDialog.dismiss();
                                        mConfirmCancelAutoFeedbackDialog = null;
                                    }
                                }
                            }
                    )
                    .setPositiveButton(confirmText,
                            ContextCompat.getColor(getContext(), R.color.color_custom_action),
                            new LinkAlertDialog.OnClickListener() {
                                @Override
                                public void onClick(LinkAlertDialog linkAlertDialog) {
                                    // Status 0 switches automatic upload off. The hint is hidden
                                    // at once, before the server answers; the success toast comes
                                    // from setAutoUploadCallback.
                                    AutoUploadStatusApiHelper.setAutoUploadLogStatus(0, setAutoUploadCallback);
                                    if (mConfirmCancelAutoFeedbackDialog != null) {
                                        mConfirmCancelAutoFeedbackDialog.dismiss();
                                        mConfirmCancelAutoFeedbackDialog = null;
                                    }
                                    if (cancelHintTV != null) {
                                        cancelHintTV.setVisibility(android.view.View.GONE);
                                    }
                                    if (cancelHintClickIv != null) {
                                        cancelHintClickIv.setVisibility(android.view.View.GONE);
                                    }
                                }
                            }
                    ).create();
        }
        mConfirmCancelAutoFeedbackDialog.show();
    }
}
