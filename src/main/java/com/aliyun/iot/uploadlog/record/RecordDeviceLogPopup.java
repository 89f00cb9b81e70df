/*
 * Shows a floating overlay window over the app while device logs are being recorded, and lets the
 * user either submit the recording or discard it. getInstance keeps one shared popup and records
 * the calling activity in mCtx, so it must run before init. init builds the float view, wires its
 * submit and delete buttons to onClick, registers a receiver for close-system-dialogs broadcasts,
 * loads the animated icon and adds the view through the WindowManager. Submitting removes the
 * view, unregisters the receiver and opens UploadLogActivity. Confirming a discard does the same
 * removal and unregistering, then stops and clears RecordDeviceLogManager.
 */
package com.aliyun.iot.uploadlog.record;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.base.BaseApplication;
import com.aliyun.iot.ilop.component.R;
import com.aliyun.iot.link.ui.component.LinkAlertDialog;
import com.aliyun.iot.uploadlog.RecordDeviceLogManager;
import com.aliyun.iot.uploadlog.UploadLogActivity;
import com.aliyun.iot.utils.ScreenTools;
import com.bumptech.glide.Glide;

public class RecordDeviceLogPopup implements View.OnClickListener {

    public static final String TAG = "RecordDeviceLogPopup";

    public static final String GIF_IMAGE =
            "https://img.alicdn.com/imgextra/i1/O1CN01YvaefG26UceIasX1A_!!6000000007665-1-tps-208-208.gif";

    /**
     * Runs on the main thread and opens the discard confirmation dialog for any message, whatever
     * its what value; onClick posts to it 1000 ms after relaunching the activity.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            deleteRecordDialog();
        }
    };

    public TextView submitTv;
    public ImageView recodeIv;

    public ImageView deleteIv;
    /**
     * Static, so one value is shared by every popup and defaults to true; when it is false, submit
     * first routes to the home URL and delete relaunches the current activity before asking.
     */
    public static boolean isHomePage = true;
    public WindowManager.LayoutParams wmParams;
    public WindowManager manager;
    public RecordDeviceLogFloatView view;
    public Activity mCtx;

    public RecordDeviceLogFloatView getView() {
        return view;
    }

    public IntentFilter mIntentFilter;
    public InnerReceiver recevier;

    /**
     * Creates the single instance lazily under the class lock and overwrites mCtx on every call,
     * so dialogs, intents and receiver calls use whichever activity called last.
     */
    public static RecordDeviceLogPopup getInstance(Activity ctx) {
        synchronized (RecordDeviceLogPopup.class) {
            if (recordDeviceLogPopup == null) {
                recordDeviceLogPopup = new RecordDeviceLogPopup();
            }
            recordDeviceLogPopup.mCtx = ctx;
        }
        return recordDeviceLogPopup;
    }


    public static RecordDeviceLogPopup recordDeviceLogPopup;


    /**
     * Requires mCtx to be set and its Application to be a BaseApplication; the cast throws
     * otherwise. Each call creates a new view and a new receiver and overwrites the fields, so
     * removeView and unresgister reach only the latest ones.
     */
    public void init() {
        view = new RecordDeviceLogFloatView(mCtx);
        init(view);
        manager = (WindowManager) mCtx.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // The params object comes from BaseApplication, so the assignments below change that
        // shared object rather than a copy.
        wmParams = ((BaseApplication) mCtx.getApplication()).getWmParams();
        // 设置window type
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        wmParams.format = PixelFormat.RGBA_8888;
        // NOT_FOCUSABLE leaves key input with the window underneath, and NOT_TOUCH_MODAL lets
        // touches outside the overlay's bounds reach the windows behind it.
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wmParams.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        wmParams.gravity = Gravity.TOP;
        wmParams.height = ScreenTools.convertDp2Px(mCtx, 106);
        wmParams.x = 0;
        // With TOP gravity, y is measured from the top. On a 2000 px screen at density 3, 150 dp
        // is 450 px, so y = 1550 and the 106 dp (318 px) window ends at 1868 px, 132 px above the
        // bottom.
        wmParams.y = ScreenTools.getScreenHeight(mCtx) - ScreenTools.convertDp2Px(mCtx, 150);

        // Overlay windows of these types need the draw-over-other-apps permission, and addView
        // throws without it.
        manager.addView(view, wmParams);
    }

    /**
     * Registers the receiver on the Application context, so it outlives the activity; unresgister
     * must unregister it through the same Application. Glide uses the application context, so the
     * GIF load is not tied to the activity lifecycle.
     */
    private void init(View view) {
        submitTv = view.findViewById(R.id.tv_submit);
        recodeIv = view.findViewById(R.id.iv_icon);

        deleteIv = view.findViewById(R.id.iv_delete);
        deleteIv.setOnClickListener(this);
        submitTv.setOnClickListener(this);


        mIntentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        recevier = new InnerReceiver();
        if (mCtx != null) {
            Context context = mCtx.getApplication();
            Log.d(TAG, "registerReceiver ");
            context.registerReceiver(recevier, mIntentFilter);
            Glide.with(mCtx.getApplicationContext())
                    .asGif()
                    .load(GIF_IMAGE)
                    .into(recodeIv);
        }

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_submit) {
            if (mCtx == null) {
                return;
            }
            // Order matters: the home route is requested first, then the overlay is removed and
            // the receiver unregistered, and only then does UploadLogActivity start with the
            // completion flag.
            if (!isHomePage) {
                Router.getInstance().toUrl(mCtx, "livinglink://living.aliyun.com");
            }
            removeView();
            unresgister();
            Intent intent = new Intent(mCtx, UploadLogActivity.class);
            intent.putExtra("is_complete_upload_log", true);
            mCtx.startActivity(intent);
        } else if (id == R.id.iv_delete) {
            // Off the home page, the activity's own intent is relaunched and the dialog waits 1000
            // ms on the handler; on the home page it opens at once.
            if (!isHomePage) {
                mCtx.startActivity(mCtx.getIntent());
                handler.sendEmptyMessageDelayed(1, 1000);
            } else {
                deleteRecordDialog();
            }
        }
    }

    /**
     * The negative button confirms the discard. The positive button only dismisses the dialog,
     * which leaves the overlay and the recording running.
     */
    private void deleteRecordDialog() {
        LinkAlertDialog dialog = new LinkAlertDialog.Builder(mCtx)
                .setTitle(mCtx.getResources().getString(R.string.analysis_feedbak_cancel_check))
                .setMessage(mCtx.getResources().getString(R.string.analysis_feedbak_cancel_tip))
                .setNegativeButton(mCtx.getResources().getString(R.string.analysis_feedbak_cancel_confirm), ContextCompat.getColor(mCtx, R.color.component_color_666666),
                        dialog1 -> {
                            discardRecordLog(dialog1);
                        })
                .setPositiveButton(mCtx.getResources().getString(R.string.analysis_feedbak_continue_report), ContextCompat.getColor(mCtx, R.color.color_custom_action),
                        LinkAlertDialog::dismiss)
                .create();
        dialog.show();
    }


    /**
     * Dismisses first, then removes the overlay. stop(true) runs before clear() so the recorded
     * data is cleared after recording ends, and the receiver is released last.
     */
    private void discardRecordLog(LinkAlertDialog dialog) {
        dialog.dismiss();
        removeView();
        RecordDeviceLogManager.getInstance().stop(true);
        RecordDeviceLogManager.getInstance().clear();
        unresgister();
    }


    /**
     * manager stays null until init runs, so calling this before init does nothing.
     */
    public void removeView() {
        if (manager != null) {
            manager.removeView(view);
        }
    }

    /**
     * unregisterReceiver throws when the receiver is not registered. The exception is caught and
     * logged, so a second call after submit or discard only writes a log line.
     */
    private void unresgister() {
        Log.d(TAG, "unresgister: ");
        try {
            mCtx.getApplication().unregisterReceiver(recevier);
        } catch (Exception e) {
            Log.d(TAG, "unresgister: " + e.getMessage());
        }

    }

    public void setVisible(int visible) {
    }

    /**
     * Handles only ACTION_CLOSE_SYSTEM_DIALOGS. A reason of "homekey" or "recentapps" calls
     * setVisible(View.GONE); a missing or other reason is ignored.
     */
    public class InnerReceiver extends BroadcastReceiver {
        public final String SYSTEM_DIALOG_REASON_KEY = "reason";
        public final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
        public final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        private InnerReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "onReceive: action=" + action);
            if (TextUtils.equals(action, Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (reason != null) {
                    if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                        Log.d(TAG, "onReceive: 短按home键");
                        setVisible(View.GONE);
                    } else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                        Log.d(TAG, "onReceive: 长按home键");
                        setVisible(View.GONE);

                        //看情况，是否隐藏

                    }
                }
            }
        }
    }


}
