/*
 * Shows a full-screen app-rating prompt that is offered once, unless a test preference lifts the
 * limit. shouldPopup checks two stored flags and calls alwaysPopup, which marks the prompt as
 * displayed and, when an app store is installed, posts the dialog's creation to the main thread.
 * onCreate sets up the window, and findViews wires the close, feedback and rating buttons. Each
 * button records a tracking event and dismisses the dialog; feedback first opens a feedback page
 * with device and app version details, and rating first hands off to the app store.
 */
package com.aliyun.iot.rating;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.aliyun.iot.ilop.component.R;
import com.aliyun.iot.ut.UTUserTrack;
import com.aliyun.iot.utils.PluginUnitUtils;
import com.aliyun.iot.utils.SpUtil;
import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.Map;

public class RatingDialog extends Dialog {
    public static final String TAG = "UserReview";
    /**
     * Key of the stored flag set by alwaysPopup; once it is true, shouldPopup offers the dialog
     * again only in test mode.
     */
    public static final String HAS_DISPLAYED_PREFERENCES_KEY = "1599620442";
    public Context activityContext = null;
    public RatingDialog(@NonNull Context context) {
        this(context, R.style.RatingDialog);
    }

    public RatingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        activityContext = context;
    }

    /**
     * The flag is written before the store check, so the prompt counts as shown even when no store
     * is installed. Returns true whether or not a dialog was posted.
     */
    public static boolean alwaysPopup(@NonNull Context context) {
        ALog.d(TAG, "alwaysPopup: ");
        SpUtil.putBoolean(context, HAS_DISPLAYED_PREFERENCES_KEY, true);
        if (AppStoreHelper.hasAppStoreInstalled(context, context.getPackageName())) {
            ThreadPool.MainThreadHandler.getInstance().post(() -> {
                new RatingDialog(context).show();
            });
        } else {
            ALog.w(TAG, "No App marketplace installed!");
        }
        return true;
    }

    private void onCloseClick(View v) {
        userTrack("close_click");
        dismiss();
    }

    private void onFeedbackClick(View v) {
        userTrack("hate_click");

        try {
            Bundle bundle = new Bundle();
            bundle.putString("mobileModel", Build.MODEL);
            bundle.putString("mobileSystem", Build.VERSION.RELEASE);
            // A failed package lookup gives null, which is reported as an app version of
            // "unknown".
            PackageInfo pInfo = getPackageInfo(v.getContext());
            if (pInfo != null) {
                bundle.putString("appVersion", pInfo.versionName);
            } else {
                bundle.putString("appVersion", "unknown");
            }

            // Errors from building the bundle or opening the page are swallowed, and finally
            // dismisses the dialog either way.
            PluginUnitUtils.OpenPluginUnit(activityContext, "link://router/feed_back_fill", bundle);
        } catch (Exception e) {

        } finally {
            dismiss();
        }
    }

    private void onRatingClick(View v) {
        userTrack("love_click");

        try {
            AppStoreHelper.letsGo(getContext(), getContext().getPackageName());
        } catch (Exception e) {

        } finally {
            dismiss();
        }
    }

    private void findViews() {
        ImageView logo = findViewById(R.id.logo);
        if (logo != null) {
            Glide.with(logo).load(R.drawable.ic_rating_logo).into(logo);
        }
        // Only the close button and the logo are optional; the feedback and rating buttons must
        // exist in the layout, as they are used without a null check.
        if (findViewById(R.id.button_close) != null) {
            findViewById(R.id.button_close).setOnClickListener(v -> {
                onCloseClick(v);
            });
        }
        View feedbackButton = findViewById(R.id.button_feedback);
        View ratingButton = findViewById(R.id.button_rating);
        feedbackButton.setOnClickListener(v -> {
            onFeedbackClick(v);
        });
        ratingButton.setOnClickListener(v -> {
            onRatingClick(v);
        });
    }

    private PackageInfo getPackageInfo(Context context) {
        PackageInfo sPackageInfo = null;
        try {
            sPackageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sPackageInfo;
    }

    /**
     * Example: hasDisplayed true with test false returns false and shows nothing, while test true
     * always goes on to alwaysPopup, which returns true.
     */
    public static boolean shouldPopup(@NonNull Context context) {
        ALog.d(TAG, "shouldPopup: ");
        boolean test = SpUtil.getBoolean(context, "test_rating_no_limit", false);
        boolean hasDisplayed = SpUtil.getBoolean(context, HAS_DISPLAYED_PREFERENCES_KEY, false);
        if (hasDisplayed) {
            ALog.w(TAG, "<-- User review popup has already showed -->");
            ALog.w(TAG, "<-- I'm not gonna get beat by the same trick twice! -->");
        }
        if (test) {
            ALog.w(TAG, "<-- I'm not gonna get beat by the same trick twice! -->");
        }
        if (test || !hasDisplayed) {
            return alwaysPopup(context);
        } else {
            return false;
        }
    }

    /**
     * Tracking failures are ignored so they never interrupt a click handler or show; the argument
     * map is always empty.
     */
    private void userTrack(String pageName) {
        try {
            final Map<String, String> args = new HashMap<>();
            UTUserTrack.record(pageName, args);
        } catch (Exception e) {
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, and the window is made full
        // screen only after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setContentView(R.layout.ilop_component_rating_dialog_layout);
        if (getWindow() != null) {
            getWindow().setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
        }
        findViews();
    }

    @Override
    public void show() {
        super.show();
        userTrack("evaluation_page");
    }
}
