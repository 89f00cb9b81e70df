/*
 * Checks and requests the runtime permissions that finding and adding devices needs, and shows a
 * dialog of the needs still unmet. A caller passes flags for what it wants; only the permissions
 * not yet granted are requested, all under REQUEST_CODE. The answer comes back through the
 * activity, which passes it to onRequestPermissionsResult; that call updates locationServerOn from
 * the location result. Each entry in the dialog either opens a system settings screen or starts
 * another permission request through checkJurisdict. One shared instance holds the dialog being
 * shown, so each new dialog replaces the last one.
 */
package com.aliyun.iot;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.aliyun.iot.ilop.startpage.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The runtime permissions and switches (location, Bluetooth, Wi-Fi, camera, storage) that finding
 * and adding devices needs: asks for the missing permissions and lists what is still off.
 */
public class JurisdicteManager {

    public static final int REQUEST_CODE = 0x5a1;

    /**
     * The one dialog shown now. showDialogJursidict replaces it, and destroyDialog dismisses it
     * and sets it to null.
     */
    public AlertDialog dialog;
    public boolean bleFunctionOn = true;
    /**
     * Besides the open and close methods, onRequestPermissionsResult sets this from the answer to
     * the location request.
     */
    public boolean locationServerOn = true;
    public boolean cameraFunctionOn = true;

    /**
     * The JVM creates INSTANCE when getIntance first touches this holder class, and class setup is
     * thread-safe.
     */
    public static final class SINGLETON {
        public static final JurisdicteManager INSTANCE = new JurisdicteManager();
    }

    public static JurisdicteManager getIntance() {
        return SINGLETON.INSTANCE;
    }

    /**
     * Asks for the location permission the home page needs to read the Wi-Fi and find devices.
     */
    public boolean checkJurisdict(WeakReference<Activity> activity) {
        return checkJurisdict(activity, true, false, false, false, false, false, false, false);
    }

    /**
     * @param ble also the Bluetooth scan and connect permissions
     */
    public boolean checkJurisdict(WeakReference<Activity> activity, boolean ble) {
        // With ble true, both Bluetooth permissions are wanted as well as location.
        return checkJurisdict(activity, true, ble, ble, false, false, false, false, false);
    }

    /**
     * Asks for the permissions whose flag is set that are not granted yet.
     *
     * @return true when all of them are granted already
     */
    public boolean checkJurisdict(WeakReference<Activity> activityRef, boolean location, boolean bleScan, boolean bleConnect,
                                  boolean phoneState, boolean microphone, boolean camera, boolean writeStorage, boolean readStorage) {
        // A cleared reference or a finishing activity cannot host a request, so the method returns
        // false and asks for nothing.
        Activity activity = activityRef == null ? null : activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        List<String> wanted = new ArrayList<>();
        if (location) {
            wanted.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        // The Bluetooth scan and connect permissions count only when both the app's target and the
        // device are API 31 or later. Otherwise the Bluetooth flags add nothing:
        // checkJurisdict(ref, true) on an API 30 device asks only for location.
        if (isTarget31SdkVersion() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (bleScan) {
                wanted.add(Manifest.permission.BLUETOOTH_SCAN);
            }
            if (bleConnect) {
                wanted.add(Manifest.permission.BLUETOOTH_CONNECT);
            }
        }
        if (phoneState) {
            wanted.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (microphone) {
            wanted.add(Manifest.permission.RECORD_AUDIO);
        }
        if (camera) {
            wanted.add(Manifest.permission.CAMERA);
        }
        if (writeStorage) {
            wanted.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (readStorage) {
            wanted.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        // Permissions already granted are left out. If none is missing, the method returns true
        // and no system prompt appears.
        List<String> missing = new ArrayList<>();
        for (String permission : wanted) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        // A false result means the prompt is pending; the answer arrives later through
        // onRequestPermissionsResult.
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        return false;
    }

    /**
     * Each flag says whether that need is met; the dialog lists the ones that are not, and each
     * entry opens its system setting or asks for its permission.
     */
    public void showDialogJursidict(final Activity activity, boolean locationEnabled, boolean locationPermission,
                                    boolean bluetoothEnabled, boolean wifiEnabled, boolean cameraPermission,
                                    boolean storagePermission, boolean bleScanPermission, boolean bleConnectPermission,
                                    boolean blePermission, boolean notificationPermission, final Runnable onDismiss) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The two lists stay in step: the item at index which in the dialog runs the action at the
        // same index.
        final List<String> items = new ArrayList<>();
        final List<Runnable> actions = new ArrayList<>();
        if (!locationEnabled) {
            items.add(activity.getString(R.string.jurisdict_location_service));
            actions.add(() -> activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)));
        }
        if (!locationPermission) {
            items.add(activity.getString(R.string.jurisdict_location_permission));
            actions.add(() -> checkJurisdict(new WeakReference<>(activity)));
        }
        if (!bluetoothEnabled) {
            items.add(activity.getString(R.string.jurisdict_bluetooth));
            actions.add(() -> activity.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)));
        }
        if (!wifiEnabled) {
            items.add(activity.getString(R.string.jurisdict_wifi));
            actions.add(() -> activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS)));
        }
        // Camera and storage share one entry. Its action asks only for whichever of camera and
        // read-storage is not granted.
        if (!cameraPermission || !storagePermission) {
            items.add(activity.getString(R.string.jurisdict_camera));
            actions.add(() -> checkJurisdict(new WeakReference<>(activity), false, false, false, false, false, !cameraPermission, false, !storagePermission));
        }
        if (!blePermission || !bleScanPermission || !bleConnectPermission) {
            items.add(activity.getString(R.string.jurisdict_bluetooth_permission));
            // The two-argument checkJurisdict also asks for location, and the Bluetooth
            // permissions only from API 31.
            actions.add(() -> checkJurisdict(new WeakReference<>(activity), true));
        }
        // With every need met, no dialog is shown and onDismiss is not run.
        if (items.isEmpty()) {
            return;
        }
        // The earlier dialog is dismissed first, which runs its own dismiss listener.
        destroyDialog();
        // Choosing an item runs its action and closes the dialog. Cancel has no listener and only
        // closes it. Both paths end in the dismiss listener.
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.jurisdict_title)
                .setItems(items.toArray(new String[0]), (d, which) -> actions.get(which).run())
                .setNegativeButton(R.string.jurisdict_cancel, null)
                .create();
        dialog.setOnDismissListener(d -> {
            if (onDismiss != null) {
                onDismiss.run();
            }
        });
        dialog.show();
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Answers to requests this class did not make are ignored.
        if (requestCode != REQUEST_CODE || activity == null || permissions == null || grantResults == null) {
            return;
        }
        // Bounded by both array lengths, in case they differ. Only the location result is stored.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[i])) {
                locationServerOn = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
        }
    }

    /**
     * The app targets Android 12 (API 31) or later, where Bluetooth needs its own permissions.
     */
    public boolean isTarget31SdkVersion() {
        // Before the application instance exists this returns false, so the Bluetooth permissions
        // are not asked for.
        Context context = com.aliyun.iot.aep.sdk.framework.AApplication.getInstance();
        return context != null && context.getApplicationInfo().targetSdkVersion >= 31;
    }

    public void openBleFunction() {
        bleFunctionOn = true;
    }

    public void closeBleFunction(Context context) {
        bleFunctionOn = false;
    }

    public void openLocationServer() {
        locationServerOn = true;
    }

    public void closeLocationServer(Context context) {
        locationServerOn = false;
    }

    public void openCameraFunction() {
        cameraFunctionOn = true;
    }

    public void closeCameraFunction(Context context) {
        cameraFunctionOn = false;
    }

    /**
     * Does nothing when no dialog is held; afterwards the field is always null.
     */
    public void destroyDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }
}
