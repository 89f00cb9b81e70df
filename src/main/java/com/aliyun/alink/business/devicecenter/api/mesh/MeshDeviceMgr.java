package com.aliyun.alink.business.devicecenter.api.mesh;

import android.content.Context;
import android.content.SharedPreferences;

import com.aliyun.alink.business.devicecenter.log.ALog;

import java.util.HashSet;
import java.util.Set;

/**
 * The device center's Bluetooth mesh manager. It is set up while the home page runs and released when
 * the SDKs shut down. A mesh node that was unbound must be told to leave its network; the reset
 * (device key, network key index, node address) is kept until the node is next reached, across runs.
 */
public class MeshDeviceMgr {
    private static final String TAG = "MeshDeviceMgr";
    private static final String PREFS = "devicecenter_mesh";
    private static final String KEY_PENDING_RESETS = "pendingResets";
    private static final MeshDeviceMgr sInstance = new MeshDeviceMgr();

    private Context mContext;
    private final Set<String> mPendingResets = new HashSet<>();

    public static MeshDeviceMgr getInstance() {
        return sInstance;
    }

    public synchronized void init(Context context) {
        if (context == null) {
            return;
        }
        mContext = context.getApplicationContext();
        mPendingResets.addAll(prefs().getStringSet(KEY_PENDING_RESETS, new HashSet<String>()));
        save();
        ALog.d(TAG, "init, pending node resets=" + mPendingResets.size());
    }

    public synchronized void unInit() {
        save();
        mContext = null;
        ALog.d(TAG, "unInit");
    }

    public synchronized boolean isInit() {
        return mContext != null;
    }

    /**
     * Keeps the reset of the node at primaryUnicastAddress until the mesh network reaches it.
     */
    public synchronized void resetMeshNode(String deviceKey, int netKeyIndex, int primaryUnicastAddress) {
        if (deviceKey == null || deviceKey.isEmpty()) {
            ALog.w(TAG, "resetMeshNode without a device key");
            return;
        }
        mPendingResets.add(deviceKey + "," + netKeyIndex + "," + primaryUnicastAddress);
        save();
        ALog.i(TAG, "resetMeshNode address=" + primaryUnicastAddress + ", netKeyIndex=" + netKeyIndex);
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private void save() {
        if (mContext != null) {
            prefs().edit().putStringSet(KEY_PENDING_RESETS, new HashSet<>(mPendingResets)).apply();
        }
    }
}
