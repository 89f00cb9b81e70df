/*
 * Tracks open connectors by MAC address in two concurrent maps, one for persistent connections and
 * one for dynamically releasable ones, picked by the connector's keep type. Lookup checks the
 * dynamic map first, then the persistent one. After each insert the matching map is checked
 * against its configured maximum, and when it is over, the connector with the oldest last-used
 * time in that map is closed through the owning BreezeImpl. The BreezeImpl is held weakly, so once
 * it is collected the size limits are no longer enforced.
 */
package com.aliyun.iot.breeze.impl;

import android.text.TextUtils;

import com.aliyun.iot.ble.util.Log;
import com.aliyun.iot.breeze.api.Config;
import com.aliyun.iot.breeze.api.ConnectConfig;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BreezeConnectorMgr {
    public static final String TAG = "BreezeConnectorMgr";
     //可动态释放的连接
    public Map<String, Connector> mDynamicConnectors = new ConcurrentHashMap<>();
    //永久连接的设备
    public Map<String,Connector> mPersistenceConnectors = new ConcurrentHashMap<>();

    /**
     * Weak reference so this manager does not keep its BreezeImpl alive; the adjust methods skip
     * closing when it has been cleared.
     */
    public WeakReference<BreezeImpl> mBreezeImplRef;

    public BreezeConnectorMgr(BreezeImpl breezeImpl) {
        mBreezeImplRef = new WeakReference<BreezeImpl>(breezeImpl);
    }

    public boolean containsConnector(String mac) {
        return (getConnector(mac) != null);
    }

    /**
     * If the same MAC were in both maps, the dynamic entry wins.
     */
    public Connector getConnector(String mac) {
        Connector connector = mDynamicConnectors.get(mac);
        if (connector == null) {
            connector = mPersistenceConnectors.get(mac);
        }

        Log.d(TAG, "getConnector mac:" + mac
                + " connector:" + connector
                + " mDynamicConnectors:" + mDynamicConnectors
                + " mPersistenceConnectors:" + mPersistenceConnectors
        );

        return connector;
    }

    public void putConnector(String mac, Connector connector) {
        // A null connector or empty MAC is logged and ignored, so neither map ever holds such an
        // entry.
        if (connector == null
                || TextUtils.isEmpty(mac) ){
            Log.e(TAG, "putConnector empty putConnector:" + mac
                    + " connector:" + connector
            );
            return;
        }

        int connectKeepType = connector.getConnectKeepType();

        Log.d(TAG, "putConnector mac:" + mac
                        + " connectStrategy:" + connectKeepType
                        + " connector:" + connector
                        + " mDynamicConnectors:" + mDynamicConnectors
                        + " mPersistenceConnectors:" + mPersistenceConnectors
        );
        // Any keep type other than persistence goes to the dynamic map; an existing entry for the
        // same MAC is replaced.
        if (connectKeepType == ConnectConfig.CONNECT_KEEP_TYPE_PERSISTENCE) {
            mPersistenceConnectors.put(mac, connector);
            adjustPersistenceConnector();
        } else {
            mDynamicConnectors.put(mac, connector);
            adjustDynamicConnector();
        }
    }

    /**
     * Removes from both maps because the caller need not know which one holds the MAC.
     */
    public void removeConnector(String mac) {
        Log.d(TAG, "removeConnector mac:" + mac);
        mDynamicConnectors.remove(mac);
        mPersistenceConnectors.remove(mac);
    }

    public void adjustDynamicConnector() {
        // A negative maximum turns the limit off. For example, with a maximum of 2 and a third
        // connector just added, size 3 exceeds 2 and one connector is closed. Only one connector
        // is closed per call.
        if(Config.MAX_NYNAMIC_CONNECT_NUM >= 0 && mDynamicConnectors.size() > Config.MAX_NYNAMIC_CONNECT_NUM){
            BreezeImpl breezeImpl = mBreezeImplRef.get();
            if(breezeImpl == null){
                Log.d(TAG,"findLastUsedConnector breeze empty");
                return;
            }

            Connector closedConnector = findLastUsedConnector(mDynamicConnectors);

            if(closedConnector == null){
                Log.d(TAG,"findLastUsedConnector connector empty");
                return;
            }
            Log.d(TAG,"adjustDynamicConnector size:"+mDynamicConnectors.size()
                    +" closed:"+closedConnector);
            // Passes a null callback to close; the size is logged before the close runs.
            breezeImpl.close(closedConnector.getDeviceDescriptor(),null);
        }else{
            Log.d(TAG,"adjustDynamicConnector not nesscery");
        }
    }
    public void adjustPersistenceConnector(){
        // Same rule as the dynamic map but with the persistent maximum, applied only to connectors
        // kept persistently.
        if(Config.MAX_PERSISTENCE_CONNECT_NUM >= 0 && mPersistenceConnectors.size() > Config.MAX_PERSISTENCE_CONNECT_NUM){
            BreezeImpl breezeImpl = mBreezeImplRef.get();
            if(breezeImpl == null){
                Log.d(TAG,"findLastUsedConnector breeze empty");
                return;
            }
            Connector closedConnector = findLastUsedConnector(mPersistenceConnectors);
            if(closedConnector == null){
                Log.d(TAG,"findLastUsedConnector connector empty");
                return;
            }
            Log.d(TAG,"adjustPersistenceConnector size:"+mPersistenceConnectors.size()
                    +" closed:"+closedConnector);
            breezeImpl.close(closedConnector.getDeviceDescriptor(),null);
        }else{
            Log.d(TAG,"adjustPersistenceConnector not nesscery mPersistenceConnectors:"+mPersistenceConnectors);
        }
    }
    /**
     * Despite the name, returns the connector with the smallest last-used time, i.e. the least
     * recently used, or null for a null or empty map.
     */
    public Connector findLastUsedConnector(Map<String,Connector> connectorMap){
        Connector closedConnector = null;
        if(connectorMap!= null && !connectorMap.isEmpty()){
            for (Map.Entry<String, Connector> entry : connectorMap.entrySet()) {
                if(closedConnector == null){
                    closedConnector = entry.getValue();
                }else{
                    long usedTime = closedConnector.getLastConnectorUsedTime();
                    long fraudTime = entry.getValue().getLastConnectorUsedTime();
                    // Strict comparison means on equal times the connector met first in iteration
                    // order is kept. For example, times 300, 100, 200 in that order: 300 is taken,
                    // 100 replaces it, and 200 does not, so the connector with 100 is returned.
                    if(usedTime > fraudTime){
                        closedConnector = entry.getValue();
                    }
                }
            }
            Log.d(TAG,"findLastUsedConnector connector:"+closedConnector
                    +" connectorMap:"+connectorMap);
            return closedConnector;
        }else{
            Log.d(TAG,"findLastUsedConnector empty");
            return null;
        }

    }

}
