/*
 * Hosts the batch device-binding screen. It picks a view model for the combo, mesh or plain batch
 * flow from the launch extras, attaches one BatchBindViewFragment to show progress, and watches
 * Wi-Fi so it can prompt the user to reconnect. start() builds the launch intent from a
 * DeviceFindGroup; mesh devices go through MeshBatchDataCenter instead of the intent. Leaving goes
 * through the overridden finish(), which asks for confirmation while binding is still running and
 * otherwise posts a sticky RefreshMyDeviceEvent. Connectivity listeners are registered in onCreate
 * only outside the combo flow, and they are released together with the mesh data in onDestroy.
 */
package com.aliyun.iot.ilop.module.batch;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import com.aliyun.alink.business.devicecenter.api.discovery.DiscoveryType;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.data.find.DeviceFindData;
import com.aliyun.iot.event.RefreshMyDeviceEvent;
import com.aliyun.iot.ilop.BaseActivity;
import com.aliyun.iot.ilop.module.find.batch.DeviceFindGroup;
import com.aliyun.iot.ilop.page.device.add.R;
import com.aliyun.iot.link.ui.component.LinkAlertDialog;
import com.aliyun.iot.utils.AppUtils;
import com.aliyun.iot.utils.MeshBatchDataCenter;
import com.aliyun.iot.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.Objects;

import de.greenrobot.event.EventBus;

public class BatchBindingActivity extends BaseActivity {

    public static final String TAG_BATCH_BINDING_FRAG = "TAG_BATCH_BINDING_FRAG";

    public static final String ARGS_BINDING_DEVICES = "args_binding_devices";

    public static final String ARGS_SSID = "args_ssid";

    public static final String ARGS_PASSWORD = "args_password";

    public static final String TAG = "BatchBindingActivity";

    public static final String ARGS_IS_COMBO = "args_is_combo";

    public static final String ARGS_IS_MESH = "args_is_mesh";

    /**
     * Decides whether finish() may close at once. It starts true, is updated from the view model's
     * onCompleted, and is overwritten from the fragment whenever the fragment field is set.
     */
    public boolean finished = true;

    public AbstractViewModel viewModel;

    /**
     * Legacy connectivity broadcast. When the Wi-Fi network reports disconnected and no prompt is
     * held in dialog, it opens the reconnect prompt.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                final NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI && !networkInfo.isConnected() && dialog == null) {
                    showDialog();
                }
            }
        }
    };

    @Override
    public void finish() {
        // The fragment field is set only when onCreate creates the fragment. After the activity is
        // recreated the field stays null, and the value from onCompleted decides instead.
        if (mBatchBindViewFragmentFragment != null) {
            finished = mBatchBindViewFragmentFragment.isFinished();

        }
        if (finished) {
            EventBus.getDefault().postSticky(new RefreshMyDeviceEvent());
            super.finish();
            return;
        }
        // Binding is still running, so ask before leaving. This local dialog is separate from the
        // reconnect prompt field. The negative button carries the OK label and confirms the exit;
        // the positive one carries Cancel and only dismisses, keeping the screen open.
        LinkAlertDialog dialog = new LinkAlertDialog.Builder(this)
                .setCancelable(true)
                .setMessage(getString(R.string.device_batch_exit))
                .setNegativeButton(getString(R.string.component_ok),
                        ContextCompat.getColor(this, R.color.color_custom_action),
                        alertDialog -> onExitConfirmed(alertDialog))
                .setPositiveButton(getString(R.string.component_cancel),
                        ContextCompat.getColor(this, R.color.color_custom_action),
                        alertDialog -> {
                            if (alertDialog != null) {
                                alertDialog.dismiss();
                            }
                        })
                .create();
        dialog.getMessageView().setTextSize(16);
        dialog.getMessageView().setTypeface(null, Typeface.BOLD);
        dialog.show();
    }

    public BatchBindViewFragment mBatchBindViewFragmentFragment;

    /**
     * Confirmed exit. It posts the same sticky refresh event as the direct path and calls
     * super.finish(), so the overridden finish() does not show the prompt again.
     */
    private void onExitConfirmed(LinkAlertDialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
        EventBus.getDefault().postSticky(new RefreshMyDeviceEvent());
        super.finish();
    }

    /**
     * Observer target for onCompleted; a null value is read as finished.
     */
    private void setFinished(Boolean finished) {
        this.finished = finished == null ? true : finished;
    }

    /**
     * Only logs network events. It is registered in monitorConnectivity on API 24 and up, where
     * registerDefaultNetworkCallback exists, and unregistered in onDestroy.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    public final ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            if (network != null) {
                Log.d(TAG, "onAvailable: " + network.describeContents());
                Log.d(TAG, "onAvailable: " + network.toString());
            }
        }

        @Override
        public void onLosing(Network network, int maxMsToLive) {
            Log.d(TAG, "onLosing: ");
        }

        @Override
        public void onLost(Network network) {
            if (network != null) {
                Log.d(TAG, "onLost: " + network.describeContents());
            }
        }

        @Override
        public void onUnavailable() {
            Log.d(TAG, "onUnavailable: ");
        }

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
            if (network != null) {
                Log.d(TAG, "onCapabilitiesChanged: " + network.describeContents());
            }
        }

        @Override
        public void onLinkPropertiesChanged(Network network, LinkProperties properties) {
            Log.d(TAG, "onLinkPropertiesChanged: ");
        }
    };

    /**
     * Any exception, including a null NetworkInfo for the Wi-Fi type, is treated as not connected.
     */
    private boolean isWiFiConnected() {
        try {
            ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            return manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
        } catch (Exception ignored) {

        }
        return false;
    }

    /**
     * Registers both listeners; only the broadcast receiver reacts to changes, while the callback
     * just logs.
     */
    private void monitorConnectivity() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            manager.registerDefaultNetworkCallback(callback);
        }
        final IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(receiver, filter);
    }

    /**
     * The reconnect prompt currently held. Null means none is showing, and the receiver checks
     * this before calling showDialog.
     */
    public LinkAlertDialog dialog = null;

    private void showDialog() {
        // The broadcast can arrive after Wi-Fi has already come back, so connectivity is checked
        // again before prompting.
        if (isWiFiConnected()) {
            Log.d(TAG, "showDialog: connected, won't show");
            return;
        }
        // The dialog is cached in a field. Both buttons and a cancel (back, touch outside) clear
        // it, so the next disconnect builds a fresh one.
        if (dialog == null) {
            //create
            dialog = new LinkAlertDialog.Builder(this)
                    .setTitle(getString(R.string.componenet_alert_dialog_title_tips))
                    .setMessage(getString(R.string.device_add_wifi_bean))
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .setNegativeButton(getString(R.string.component_cancel),
                            ContextCompat.getColor(this, R.color.color_custom_action),
                            linkAlertDialog -> {
                                linkAlertDialog.dismiss();
                                dialog = null;
                            })
                    .setPositiveButton(getString(R.string.component_set_up),
                            ContextCompat.getColor(this, R.color.color_custom_action),
                            linkAlertDialog -> {
                                linkAlertDialog.dismiss();
                                dialog = null;
                                AppUtils.startSystemAction(new Intent(Settings.ACTION_WIFI_SETTINGS), this);
                            }
                    ).create();
            dialog.setOnCancelListener(canceled -> dialog = null);
        }
        dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.batch_binding_activity);
        initAppBar();
        StatusBarUtil.setStatusBarColor(this, 0xFF434C56);
        // Missing extras count as false for both the combo and mesh flags.
        boolean isCombo = getIntent().getExtras() != null && getIntent().getExtras().getBoolean(ARGS_IS_COMBO, false);
        // Connectivity is watched only outside the combo flow.
        if (!isCombo) {
            monitorConnectivity();
        }
        boolean isMesh = getIntent().getExtras() != null && getIntent().getExtras().getBoolean(ARGS_IS_MESH, false);
        if (isCombo) {
            viewModel = ViewModelProviders.of(this).get(ComboBindViewModel.class);
            String ssid = getIntent().getStringExtra(ARGS_SSID);
            String password = getIntent().getStringExtra(ARGS_PASSWORD);
            viewModel.setup(ssid, password);
        } else if (isMesh) {
            viewModel = ViewModelProviders.of(this).get(MeshBindViewModel.class);
            // Mesh gets empty credentials; its device list comes from MeshBatchDataCenter, which
            // start() fills.
            viewModel.setup("", "");
            ALog.d(TAG, "viewModel1 :" + viewModel);
        } else {
            // The plain batch view model gets no setup call.
            viewModel = ViewModelProviders.of(this).get(BatchBindingViewModel.class);
        }

        viewModel.onCompleted.observe(this, completed -> setFinished(completed));

        // After recreation the fragment manager restores the tagged fragment, so a second one is
        // not added. requireNonNull fails only if the intent has no extras at all, and start()
        // always attaches a bundle.
        if (getSupportFragmentManager().findFragmentByTag(TAG_BATCH_BINDING_FRAG) == null) {
            ArrayList<DeviceFindData> list = Objects.requireNonNull(getIntent().getExtras()).getParcelableArrayList(ARGS_BINDING_DEVICES);
            final BatchBindViewFragment fragment;
            if (isCombo) {
                fragment = BatchBindViewFragment.newComboInstance(list);
            } else if (isMesh) {
                // The mesh fragment gets no list, because the devices travel through
                // MeshBatchDataCenter.
                fragment = BatchBindViewFragment.newMeshInstance();
            } else {
                fragment = BatchBindViewFragment.newInstance(list);
            }
            mBatchBindViewFragmentFragment = fragment;
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.root_view, fragment, TAG_BATCH_BINDING_FRAG)
                    .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commitAllowingStateLoss();

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering can throw when nothing was registered, as in the combo flow. Such errors
        // are swallowed, so MeshBatchDataCenter is still cleaned below.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                manager.unregisterNetworkCallback(callback);
            }
            unregisterReceiver(receiver);
        } catch (Exception ignored) {
        }
        MeshBatchDataCenter.getInstance().clean();
    }

    /**
     * Launches the screen for a result. Mesh detection looks only at the group's first device: if
     * its type is app-found or cloud BLE mesh, a copy of the whole list goes to
     * MeshBatchDataCenter and only ARGS_IS_MESH is sent. Otherwise the list is sent as
     * ARGS_BINDING_DEVICES. A null group yields an empty bundle, so onCreate passes a null list to
     * the fragment.
     */
    public static void start(Activity activity, final DeviceFindGroup group, int requestCode) {
        final Intent intent = new Intent(activity, BatchBindingActivity.class);
        final Bundle bundle = new Bundle();
        if (group != null) {
            if (group.first() != null && (group.first().getType() == DiscoveryType.APP_FOUND_BLE_MESH_DEVICE.getType()
                    || group.first().getType() == DiscoveryType.CLOUD_BLE_MESH_DEVICE.getType())) {
                bundle.putBoolean(ARGS_IS_MESH, true);
                MeshBatchDataCenter.getInstance().setData(new ArrayList<>(group.dataList));

            } else {
                bundle.putParcelableArrayList(BatchBindingActivity.ARGS_BINDING_DEVICES, new ArrayList<>(group.dataList));
            }
        }
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The user came back, for example from the Wi-Fi settings the prompt opens, with Wi-Fi up.
        // Drop the stale prompt and clear the field so a later disconnect can prompt again.
        if (dialog != null && isWiFiConnected()) {
            Log.d(TAG, "onResume: force dismissing");
            dialog.dismiss();
            dialog = null;
        }
    }
}
