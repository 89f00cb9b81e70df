/*
 * Shows a bottom-anchored dialog that can't be cancelled by the user and is used to report a
 * problem. It has a checkbox for automatic reporting that is selected by default. Builder gathers
 * the context, product key, device id, Wi-Fi log name and two click listeners, and create builds
 * the dialog. show displays it, keeps the activity through a weak reference and sizes the height
 * by locale country. Confirm saves the checkbox state through AutoUploadStatusApiHelper and
 * uploads all logs through Log2Cloud; on upload success it submits a provisioning-failure feedback
 * with the returned log names. Each outcome hides the loading indicator and posts a toast whose
 * text depends on whether automatic reporting was chosen.
 */
package com.aliyun.iot.feedback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.aliyun.alink.linksdk.logextra.upload.Log2Cloud;
import com.aliyun.alink.linksdk.logextra.upload.OSSManager;
import com.aliyun.alink.linksdk.logextra.utils.DataCallBack;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.aliyun.iot.ilop.component.R;
import com.aliyun.iot.link.ui.component.BetterViewAnimator;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iot.link.ui.component.LoadingCompact;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class AutoFeedbackDialog {

    public static final String TAG = "AutoFeedbackDialog";
    /**
     * These are static, so all instances share them with the upload callback; initView overwrites
     * them whenever a dialog is built, and the callback sends whichever values were set last.
     */
    public static String mProductKey;
    public static String mIotId;
    public BetterViewAnimator mViewAnimator;
    public AlertDialog mDialog;
    /**
     * Set by uploadAllLogWithDevLog and read by the callbacks to pick the manual or automatic
     * toast text; like the ids, it is shared by all instances.
     */
    public static boolean isAutoReport;
    public TextView mBtnCancel;
    public TextView mBtnConfirm;
    /**
     * Null until show is called; showLoading and hideLoading do nothing while it is null or
     * doesn't hold a FragmentActivity.
     */
    public WeakReference<Activity> activityWeakReference = null;

    public ImageView mAutoFeedBackCheck;

    public LinearLayout mAutoFeedBackCheckLL;

    public OSSManager.OSSUploadCallback ossUploadCallback = new OSSManager.OSSUploadCallback() {
        @Override
        public void onUploadSuccess(String appLogName, String wifiLogName) {
            ALog.d(TAG, "onUploadSuccess() called with: appLogName = [" + appLogName + "], wifiLogName = [" + wifiLogName + "]");

            // Second stage: the log names returned by the upload are sent with the device ids as
            // feedback, and the loading indicator stays up until this call reports back.
            Log2Cloud.getInstance().autoProvisionFailFeedback(mIotId, mProductKey, appLogName, wifiLogName, new DataCallBack<String>() {
                @Override
                public void onSuccess(String s) {
                    hideLoading();
                    if (!isAutoReport) {
                        showToast(R.string.auto_feedback_problem_report_success);
                    } else {
                        showToast(R.string.auto_feedback_problem_auto_report_success);
                    }
                }

                @Override
                public void onFail(int i, String s) {
                    hideLoading();
                    if (!isAutoReport) {
                        showToast(R.string.auto_feedback_problem_report_fail);
                    } else {
                        showToast(R.string.auto_feedback_problem_auto_report_fail);
                    }
                }
            });
        }

        @Override
        public void onUploadFailed(int i, String s) {
            hideLoading();
            ALog.d(TAG, "onUploadFailed() called with: i = [" + i + "], s = [" + s + "]");
            // An upload failure shows the failure text that matches isAutoReport.
            if (!isAutoReport) {
                showToast(R.string.auto_feedback_problem_report_fail);
            } else {
                showToast(R.string.auto_feedback_problem_auto_report_fail);
            }
        }
    };

    public AutoFeedbackDialog(Builder builder) {

        mDialog = new AlertDialog.Builder(builder.mContext).create();

        final View view = LayoutInflater.from(builder.mContext)
                .inflate(R.layout.dialog_auto_feedback, null);

        initView(view, builder);

        // Neither the back key nor an outside touch closes the dialog; it closes only through
        // dismiss or through the AlertDialog handed to the listeners.
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setView(view);
        mBtnConfirm.setEnabled(true);
        mBtnConfirm.setAlpha(1.0f);
        mDialog.getWindow().setWindowAnimations(com.aliyun.iot.link.ui.component.R.style.ActionSheetDialogAnimation);
        mDialog.getWindow().setGravity(Gravity.BOTTOM);
        // Color 0 is fully transparent, so only the inflated layout is visible.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }

    private void onCancelClick(Builder builder, View view) {
        // Cancel only forwards the AlertDialog to the listener; whether the dialog is dismissed is
        // up to that listener.
        builder.mCancelClickListener.onClick(mDialog);
    }

    private void onConfirmClick(Builder builder, View view) {
        showLoading();
        // The checkbox state is saved as 1 for automatic reporting and 0 otherwise, and the same
        // state is then passed as autoReport to the upload.
        if (mAutoFeedBackCheck.isSelected()) {
            AutoUploadStatusApiHelper.setAutoUploadLogStatus(1, null);
        } else {
            AutoUploadStatusApiHelper.setAutoUploadLogStatus(0, null);
        }
        uploadAllLogWithDevLog(mAutoFeedBackCheck.isSelected(), builder.mWiFiLogName);
        // The confirm listener runs right after the upload request is issued; results are reported
        // separately through ossUploadCallback.
        builder.mConfirmClickListener.onClick(mDialog);
    }

    private String getCountry() {
        try {
            Locale locale = AApplication.getInstance().getResources().getConfiguration().locale;
            return locale.getCountry();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fallback when reading the locale throws; "EN" matches neither CN nor RU, so
        // setDialogHeight uses the 0.7 ratio.
        return "EN";
    }

    private void initView(View view, Builder builder) {

        mViewAnimator = (BetterViewAnimator) view.findViewById(R.id.view_animator);

        mBtnCancel = (TextView) view.findViewById(R.id.btnCancel);
        mBtnConfirm = (TextView) view.findViewById(R.id.btnUpdate);
        mAutoFeedBackCheck = (ImageView) view.findViewById(R.id.iv_auto_check);
        mAutoFeedBackCheckLL = (LinearLayout) view.findViewById(R.id.ll_check_auto_feedback);
        // Selected by default, so confirming without touching the checkbox turns automatic
        // reporting on.
        mAutoFeedBackCheck.setSelected(true);
        mBtnCancel.setOnClickListener(v -> {
            onCancelClick(builder, v);
        });
        mProductKey = builder.mProductKey;
        mIotId = builder.mIotId;

        mBtnConfirm.setOnClickListener(v -> {
            onConfirmClick(builder, v);
        });
        mAutoFeedBackCheckLL.setOnClickListener(v -> {
            toggleAutoReportCheck(v);
        });
    }

    // 按地区设置对话框高度占屏幕的比例
    private void setDialogHeight(final AlertDialog initDialog, Activity activity) {
        Display dis = activity.getWindowManager().getDefaultDisplay();
        Window win = initDialog.getWindow();
        android.view.WindowManager.LayoutParams lp = win.getAttributes();
        String country = getCountry();
        // For a display 2000px high, CN gives 1200px, RU gives 1600px and any other country gives
        // 1400px.
        if ("CN".equalsIgnoreCase(country)) {
            lp.height = (int) (dis.getHeight() * 0.6);

        } else if ("RU".equalsIgnoreCase(country)) {
            lp.height = (int) (dis.getHeight() * 0.8);

        } else {
            lp.height = (int) (dis.getHeight() * 0.7);
        }
        initDialog.getWindow().setAttributes(lp);
    }


    public static void showToast(final int msgId) {
        // Posted to the main thread so the upload callbacks can call it from any thread; any
        // exception while showing the toast is only logged.
        ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    Context context = AApplication.getInstance().getApplicationContext();
                    LinkToast.makeText(context, context.getString(msgId)).setGravity(Gravity.CENTER).
show();
                } catch (Exception e) {
                    ALog.w(TAG, "showToast e=" + e);
                }
            }
        });
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    public void hideLoading() {
        // instanceof is false once the weak reference has been cleared, so hiding is skipped when
        // the activity is no longer reachable.
        if (activityWeakReference != null && activityWeakReference.get() instanceof FragmentActivity) {
            LoadingCompact.dismissLoading((FragmentActivity) activityWeakReference.get(), true);
        }
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    public void show(Builder builder, WeakReference<Activity> activityWeakReference) {
        mDialog.show();
        // Layout changes come after mDialog.show(). The width is set to the full screen width, and
        // the later setDialogHeight call replaces the WRAP_CONTENT height when an activity is
        // available.
        mDialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        mDialog.getWindow().setLayout(mDialog.getWindow().getContext().getResources().getDisplayMetrics().widthPixels, WindowManager.LayoutParams.WRAP_CONTENT);
        this.activityWeakReference = activityWeakReference;
        if (activityWeakReference != null && activityWeakReference.get() != null) {
            setDialogHeight(mDialog, activityWeakReference.get());
        }
    }

    public void showLoading() {
        if (activityWeakReference != null && activityWeakReference.get() instanceof FragmentActivity) {
            LoadingCompact.showLoading((FragmentActivity) activityWeakReference.get(), AApplication.getInstance().getResources().getColor(R.color.color_custom_action));
        }
    }

    // 上传全部日志到云端，成功后提交配网失败反馈
    public void uploadAllLogWithDevLog(boolean autoReport, String wifiLogName) {

        // Stored before the upload starts, so the callbacks, which read this static flag, choose
        // the matching toast text.
        isAutoReport = autoReport;
        Log2Cloud.getInstance().uploadAllLogWithDevLog(wifiLogName, ossUploadCallback);
    }

    public static class Builder {
        public static final int NORMAL = 0X01;
        public static final int INPUT = 0X02;
        public OnClickListener mCancelClickListener;
        public OnClickListener mConfirmClickListener;
        public AtomicBoolean isAutoShowDialog = new AtomicBoolean(false);
        public Context mContext;
        public String mProductKey;
        public String mIotId;
        public String mWiFiLogName;

        public Builder(Context context) {
            this.mContext = context;
        }

        public Builder setIotId(String iotId) {
            this.mIotId = iotId;
            return this;
        }

        public Builder setProductKey(String productKey) {
            this.mProductKey = productKey;
            return this;
        }

        public Builder setWiFiLogName(String WiFiLogName) {
            this.mWiFiLogName = WiFiLogName;
            return this;
        }

        public Builder setAutoShow(boolean isShow) {
            isAutoShowDialog.set(isShow);
            return this;
        }


        public Builder setCancelListener(OnClickListener listener) {
            this.mCancelClickListener = listener;
            return this;
        }

        public Builder setConfirmListener(OnClickListener listener) {
            this.mConfirmClickListener = listener;
            return this;
        }

        public AutoFeedbackDialog create() {
            AutoFeedbackDialog autoFeedbackDialog = new AutoFeedbackDialog(this);
            return autoFeedbackDialog;
        }

    }

    public static interface OnClickListener {
        void onClick(AlertDialog dialog);
    }

    private void toggleAutoReportCheck(View v) {
        // Flips the selected state that onConfirmClick reads; the whole row triggers this, not
        // only the icon.
        mAutoFeedBackCheck.setSelected(!mAutoFeedBackCheck.isSelected());
    }
}
