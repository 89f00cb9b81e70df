/*
 * Shows a bottom-sheet dialog that asks the user to send a problem report of a given type, starts
 * FeedbackService to upload logs, and reflects the service's progress in its own views. The
 * constructor registers a receiver for the upload action, and each broadcast is posted to the main
 * thread and handled in handleIntent. An int "p" extra is progress, 100 or more meaning done;
 * otherwise "code" and "message" report an error. The dialog moves between a ready state
 * (onReady), an uploading state (onUploading) and a retry state after errors. dismiss and cancel
 * both unregister the receiver and stop the service.
 */
package com.aliyun.iot.feedback;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aliyun.iot.aep.sdk.log.ALog;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.aliyun.iot.deviceadd.view.GoAnimateView;
import com.aliyun.iot.ilop.component.R;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.Locale;

public class FeedbackDialog extends BottomSheetDialog implements FeedbackContract.View {
    public GoAnimateView mOverlayView;
    public TextView mTitle;
    public View mButtonNegative;
    public TextView mPercentView;
    public View mButtonPositive;
    /**
     * Registered in the constructor and cleared to null once unregistered, so a null value means
     * nothing is left to unregister.
     */
    public BroadcastReceiver mBroadcastReceiver = null;

    public String mIotId, mProductKey;
    public int mType;
    /**
     * Static and overwritten by each new dialog from its own context's resources, so every dialog
     * instance shares the most recently loaded texts.
     */
    public static String mTextUpload;
    public static String mTextUploading;
    public static String mTextRetry;

    public static final String TAG = "Feedback";

    /**
     * Order matters: the layout must be set before findViews looks up views, and the receiver is
     * registered before the initial ready state is drawn, so the dialog listens from the moment it
     * exists.
     */
    public FeedbackDialog(@NonNull Context context, int type, @Nullable String iotId, @Nullable String productKey) {
        super(context, R.style.BottomSheetDialog);
        mType = type;
        mProductKey = productKey;
        mIotId = iotId;
        mTextUpload = getContext().getResources().getText(R.string.ReportIssues).toString();
        mTextUploading = getContext().getResources().getText(R.string.reporting30).toString();
        mTextRetry = getContext().getResources().getText(R.string.rereport).toString();
        setContentView(R.layout.ilop_component_feedback_dialog_layout);
        findViews();
        registerEvents();
        onReady(false);
    }

    private void findViews() {
        if (findViewById(R.id.button_close) != null) {
            findViewById(R.id.button_close).setOnClickListener(this::onCloseClick);
        }
        mTitle = (TextView) findViewById(R.id.title);
        mButtonPositive = findViewById(R.id.button_positive);
        mButtonNegative = findViewById(R.id.button_negative);
        mPercentView = (TextView) findViewById(R.id.percent_view);
        mOverlayView = (GoAnimateView) findViewById(R.id.overlay_view);
        if (mOverlayView != null) {
            mOverlayView.setVisibility(View.GONE);
        }
        mButtonNegative.setOnClickListener(this::onNegativeClick);
        mButtonPositive.setOnClickListener(this::onPositiveClick);
    }

    public static void display(@NonNull Context context, int type, @Nullable String iotId, @Nullable String productKey) {
        // getTitle returns null for any type other than 101, 102, 201 and 202, so an unknown type
        // is logged and no dialog is built.
        if (null == getTitle(context, type)) {
            ALog.e(TAG, "<-- Invalid type: " + type + " -->");
            return;
        }
        FeedbackService.MARK();
        ALog.d(TAG, "display feedback dialog");
        ALog.d(TAG, "type= " + type);
        ALog.d(TAG, "title= " + getTitle(context, type));
        ALog.d(TAG, "iotId= " + iotId);
        ALog.d(TAG, "productKey= " + productKey);

        // 当指定Activity执行finish()后
        // 如果执行AlertDialog相关的show, 就会抛出异常
        // "Unable to add window -- token android.os.BinderProxy is not valid;
        //  is your activity running?"
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            ALog.w(TAG, "display: token android.os.BinderProxy is not valid");
            return;
        }
        // FeedbackDialog 创建，或者FeedbackDialog -> show方法，
        // 在主线程执行不确定
        // 放到主线程执行
        ThreadPool.MainThreadHandler.getInstance().post(() -> {
            // The dialog is both created and shown inside the posted task, so its receiver is
            // registered on the main thread whatever thread called display.
            FeedbackDialog dialog = new FeedbackDialog(context, type, iotId, productKey);
            try {
                dialog.show();
            } catch (WindowManager.BadTokenException e) {
                // Activity 可能在检查之后、show 之前被销毁
                ALog.e(TAG, "display: ", e);
                // When show fails, dismiss never runs, so the receiver registered in the
                // constructor is released here by hand.
                dialog.getContext().unregisterReceiver(dialog.mBroadcastReceiver);
                dialog.mBroadcastReceiver = null;
            }
        });
    }

    public static void display(@NonNull Context context, int type) {
        display(context, type, null, null);
    }

    private void onPositiveClick(View view) {
        // Switching to the uploading state first disables both buttons, so a second tap cannot
        // start the service twice; they come back only through onReady after an error.
        onUploading(0);
        startService(view);
    }

    private void onNegativeClick(View view) {
        dismiss();
    }

    @MainThread
    private void handleIntent(Intent intent) {
        // Broadcasts that arrive after the dialog is gone, for example one already posted to the
        // main thread before dismiss, are dropped here.
        if (!isShowing()) return;
        if (intent == null) {
            onReady(false);
            return;
        }
        if (intent.hasExtra("p")) {
            int p = intent.getIntExtra("p", 0);
            // The service caps upload progress at 99 and sends 100 only after the feedback commit
            // succeeds, so reaching 100 here means the whole report is done.
            if (p >= 100) onUploaded();
            else onUploading(p);
        } else {
            // No "p" extra means an error broadcast; a missing code falls back to 500, and the
            // message may be null, for example when the service's commit had no upload result.
            int code = intent.getIntExtra("code", 500);
            String message = intent.getStringExtra("message");
            ALog.e(TAG, "onError: " + "code" + code + "; message: " + message);
            onError(message);
        }
    }

    private void startService(View view) {
        ALog.d(TAG, "startService: ");
        try {
            Intent intent = new Intent(view.getContext(), FeedbackService.class);
            intent.setAction(FeedbackService.ACTION_UPLOAD_LOG);
            // Only type 201 asks the service to upload device logs as well, which also changes how
            // it splits the progress bar.
            boolean uploadAlso = 201 == mType;
            if (uploadAlso) {
                intent.putExtra(FeedbackService.ARGS_UPLOAD_DEVICE_LOG_ALSO, true);
            }
            intent.putExtra(FeedbackService.ARGS_FEEDBACK_TYPE, mType);
            intent.putExtra(FeedbackService.ARGS_PRODUCT_KEY, mProductKey);
            intent.putExtra(FeedbackService.ARGS_IOT_ID, mIotId);
            view.getContext().startService(intent);
        } catch (Exception e) {
            // A failure to start the service goes straight to the retry state, the same as an
            // error broadcast.
            ALog.e(TAG, "startService: ", e);
            onError(e.getLocalizedMessage());
        }
    }

    private void registerEvents() {
        IntentFilter filter = new IntentFilter(FeedbackService.ACTION_UPLOAD_LOG);
        mBroadcastReceiver = createReceiver();
        getContext().registerReceiver(mBroadcastReceiver, filter);
    }

    private BroadcastReceiver createReceiver() {
        return new BroadcastReceiver() {
            private void dispatchIntent(Intent intent) {
                handleIntent(intent);
            }

            @Override
            public void onReceive(Context context, Intent intent) {
                // onReceive may run off the dialog's main-thread work, so handling is re-posted to
                // the main handler to satisfy handleIntent's @MainThread contract.
                ThreadPool.MainThreadHandler.getInstance().post(() -> dispatchIntent(intent));
            }
        };
    }

    private void onTerminate() {
        ALog.d(TAG, "onTerminate: ");
        // onTerminate can run more than once, for instance when both cancel and dismiss reach it;
        // the null check skips a second unregister and an already-removed receiver throws
        // IllegalArgumentException, which is absorbed.
        if (mBroadcastReceiver != null) {
            try {
                getContext().unregisterReceiver(mBroadcastReceiver);
                mBroadcastReceiver = null;
            } catch (IllegalArgumentException ignore) {
                // ignore
            }
        }
        // Stopping the service ends any upload still in progress, since its lifecycle reaches
        // ON_DESTROY and its LiveData observers are removed.
        try {
            Intent intent = new Intent(getContext(), FeedbackService.class);
            getContext().stopService(intent);
        } catch (Exception e) {
            ALog.e(TAG, "stopService()", e);
        }
    }

    private void onReady(boolean beforeErrorOccurred) {
        mButtonPositive.setEnabled(true);
        mButtonNegative.setEnabled(true);
        mButtonNegative.setAlpha(1.0f);
        mOverlayView.setVisibility(View.GONE);
        mOverlayView.setVisibility(View.GONE);
        // true is passed only from onError, which shows the failure title and the retry text;
        // false shows the type's title and the normal upload text.
        if (beforeErrorOccurred) {
            mTitle.setText(R.string.failedToReport);
            mPercentView.setText(mTextRetry);
        } else {
            mTitle.setText(getTitle(getContext(), mType));
            mPercentView.setText(mTextUpload);
        }
    }

    @Override
    public void onUploading(int p) {
        ALog.d(TAG, "onUploading ---> " + p);
        mButtonPositive.setEnabled(false);
        mButtonNegative.setEnabled(false);
        mButtonNegative.setAlpha(0.4f);
        mOverlayView.setVisibility(View.VISIBLE);
        String report = mTextUploading;
        try {
            // Produces the uploading text, a space and the percent, e.g. p = 42 gives the text
            // followed by " 42%"; if formatting throws, the bare uploading text is kept.
            report = String.format(Locale.getDefault(), "%s %d%%", mTextUploading, p);
        } catch (Exception ignored) {
        }
        mPercentView.setText(report);
    }

    @Override
    public void onUploaded() {
        if (mOverlayView != null) {
            mOverlayView.clear();
        }
        LinkToast.makeText(getContext(), R.string.ifTheProblem).show();
        // dismiss also runs onTerminate, so the receiver is released and the service stopped once
        // the report is sent.
        dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        ALog.d(TAG, "dismiss: ");
        onTerminate();
    }

    @Override
    public void cancel() {
        super.cancel();
        ALog.d(TAG, "cancel: ");
        onTerminate();
    }

    @Override
    public void onError(String message) {
        if (mTitle != null && getContext().getString(R.string.failedToReport).contentEquals(mTitle.getText())) {

        }
        // Every error, whatever its message, ends in the retry state with both buttons enabled
        // again.
        onReady(true);
    }

    public static String getTitle(@NonNull Context context, int type) {
        switch (type) {
            case 102:
                return context.getString(R.string.indicatesWhetherThee);
            case 101:
                return context.getString(R.string.failedToLoad);
            case 202:
                return context.getString(R.string.FeedbackControlFailed);
            case 201:
                return context.getString(R.string.indicatesWhetherThes);
            default:
                return null;
        }
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    /**
     * RNContainer加载失败时的反馈弹窗
     */
    public static void openRNContainerFailed(@NonNull Context context, @NonNull String iotId, @Nullable String productKey) {
        // An empty iotId is rejected before any other check.
        if (TextUtils.isEmpty(iotId)) {
            ALog.e(TAG, "<-- IotId Can't be EMPTY -->");
            return;
        }
        // When FeedbackBehavior reports true for this iotId, no dialog is shown; otherwise it
        // opens with type 102.
        if (FeedbackBehavior.getInstance().onClickDevicePanel(iotId)) {
            ALog.w(TAG, "<-- The RNContainer already showed the popup the last time it failed to open -->");
            ALog.w(TAG, "<-- Missed it and you won't meet it again! -->");
            return;
        }
        FeedbackDialog.display(context, 102, iotId, productKey);
    }
}
