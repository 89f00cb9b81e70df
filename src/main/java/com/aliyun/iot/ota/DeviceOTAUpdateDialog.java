/*
 * Shows a device's firmware update steps in one dialog built from ota_device_update_dialog. The
 * Builder holds the version and the two button listeners; create() makes the dialog, whose views
 * exist only once onCreate runs on the first show. So setOTAUpdateVersion stores the version in
 * the builder beforehand and onCreate applies it. The show methods swap the message and the update
 * button's label and start or stop the spinning progress icon, while the listeners decide what
 * each tap does in each step.
 */
package com.aliyun.iot.ota;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.aliyun.iot.ilop.page.ota.R;

import java.lang.ref.WeakReference;

/**
 * The firmware update dialog of a device being added: it reads the device's version, offers the new
 * firmware, turns while the update runs and ends in success or failure. The page keeps the state in
 * mUpdatingState and decides what the two buttons do.
 */
public class DeviceOTAUpdateDialog extends AlertDialog {

    /**
     * The steps of an update run; the dialog only stores the current step, nothing in it branches
     * on the value.
     */
    public enum UpdateState {
        UPDATE_GET_VERSION_INFO, UPDATE_PREPARE, UPDATE_NOT, UPDATING, UPDATE_COMPLETE, UPDATE_FAIL
    }

    /**
     * Button callbacks get the dialog so they can dismiss it or change its text.
     */
    public interface OnClickListener {
        void onClick(AlertDialog dialog);
    }

    public UpdateState mUpdatingState = UpdateState.UPDATE_GET_VERSION_INFO;
    public ImageView progressImageView;
    public TextView messageTextView;
    public TextView updateTextView;
    public TextView cancelTextView;
    /**
     * Shared with the Builder that made the dialog: setOTAUpdateVersion writes the version back
     * into it, and the listeners are read from it on each tap.
     */
    public final Builder builder;
    public RotateAnimation rotateAnimation;

    public DeviceOTAUpdateDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without a parent because setContentView places it in the dialog's window.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.ota_device_update_dialog, null);
        setContentView(view);
        progressImageView = view.findViewById(R.id.ota_dialog_progress);
        messageTextView = view.findViewById(R.id.ota_dialog_message);
        updateTextView = view.findViewById(R.id.ota_dialog_update);
        cancelTextView = view.findViewById(R.id.ota_dialog_cancel);
        updateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an updateListener the update button does nothing; with one, closing the
                // dialog is up to the listener.
                if (builder.updateListener != null) {
                    builder.updateListener.onClick(DeviceOTAUpdateDialog.this);
                }
            }
        });
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A cancelListener replaces the default dismiss entirely, so it must dismiss the
                // dialog itself when the dialog should close.
                if (builder.cancelListener != null) {
                    builder.cancelListener.onClick(DeviceOTAUpdateDialog.this);
                } else {
                    dismiss();
                }
            }
        });
        // Runs after the views are found so it can write to them; a version set before show() is
        // applied here, and a null one shows as an empty version.
        setOTAUpdateVersion(builder.updateVersion);
    }

    /** Shows the dialog only while the page that asks for it is still there. */
    public void show(Builder builder, WeakReference<Activity> activity) {
        // The page is held weakly so the dialog does not keep it alive; a page that is gone or
        // finishing has no window to show on, and showing there could throw, so the call is
        // skipped.
        Activity host = activity == null ? null : activity.get();
        if (host == null || host.isFinishing()) {
            return;
        }
        show();
    }

    /** The device can take the new firmware: offer it. */
    public void setOTAUpdateVersion(String version) {
        // Stored first so a call before onCreate is not lost; messageTextView stays null until
        // then.
        builder.updateVersion = version;
        if (messageTextView == null) {
            return;
        }
        // A null version fills the message with an empty string; the update button is labelled for
        // the upgrade and made visible.
        messageTextView.setText(getContext().getString(R.string.ota_dialog_new_version, version == null ? "" : version));
        updateTextView.setText(R.string.mine_ota_pre_upgrade);
        updateTextView.setVisibility(View.VISIBLE);
    }

    /** The device already runs the latest firmware. */
    public void showNewVersion(String deviceVersion) {
        // This and the other state methods below need onCreate to have run, since they use the
        // views without a null check.
        stopAnimation();
        messageTextView.setText(getContext().getString(R.string.ota_dialog_latest_version, deviceVersion == null ? "" : deviceVersion));
        updateTextView.setText(R.string.component_ok);
    }

    public void showGetVersion() {
        messageTextView.setText(R.string.ota_dialog_getting_version);
        startAnimation();
    }

    public void showDeviceNoResponseError() {
        stopAnimation();
        messageTextView.setText(R.string.ota_did_upgrade_failure);
        // The update button is relabelled as refresh; what a tap does is still left to
        // updateListener.
        updateTextView.setText(R.string.ota_refresh);
    }

    public void showSuccess() {
        stopAnimation();
        messageTextView.setText(R.string.mine_ota_upgrade_success);
        updateTextView.setText(R.string.component_ok);
    }

    public void startAnimation() {
        // Does nothing before onCreate has found the icon.
        if (progressImageView == null) {
            return;
        }
        progressImageView.setVisibility(View.VISIBLE);
        // Turns 0 to 360 degrees about the icon's centre (0.5 of its own width and height), one
        // turn per 1000 ms at even speed and without end; each call builds a new animation that
        // replaces the running one.
        rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        progressImageView.startAnimation(rotateAnimation);
    }

    public void stopAnimation() {
        if (progressImageView == null) {
            return;
        }
        // Clearing alone would leave a still icon; GONE also hides it and frees its space in the
        // layout.
        progressImageView.clearAnimation();
        progressImageView.setVisibility(View.GONE);
    }

    /**
     * Collects the version and listeners before the dialog exists; each setter returns the builder
     * so calls can be chained.
     */
    public static class Builder {
        public final Context context;
        public String updateVersion;
        public OnClickListener cancelListener;
        public OnClickListener updateListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setUpdateVersion(String updateVersion) {
            this.updateVersion = updateVersion;
            return this;
        }

        public Builder setCancelListener(OnClickListener cancelListener) {
            this.cancelListener = cancelListener;
            return this;
        }

        public Builder setUpdateListener(OnClickListener updateListener) {
            this.updateListener = updateListener;
            return this;
        }

        /**
         * Builds but does not show; the dialog keeps this builder, so later setter calls still
         * change what the buttons do.
         */
        public DeviceOTAUpdateDialog create() {
            return new DeviceOTAUpdateDialog(this);
        }
    }
}
