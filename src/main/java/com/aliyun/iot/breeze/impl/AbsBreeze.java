/*
 * Provides a base Bluetooth LE implementation that fetches the system Bluetooth adapter once when
 * constructed and guards scanning behind a capability and permission check. startLeScan runs
 * preCheck, creates the shared BreezeScanner lazily on first success, and hands the callback to
 * it, while stopLeScan only forwards to a scanner that already exists. Both open overloads do
 * nothing and close throws NotImplException, so subclasses supply the connection behaviour;
 * configure applies logging settings and then calls the onConfigure hook.
 */
package com.aliyun.iot.breeze.impl;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.aliyun.iot.ble.util.Log;
import com.aliyun.iot.ble.util.Util;
import com.aliyun.iot.breeze.BreezeDeviceDescriptor;
import com.aliyun.iot.breeze.BreezeScanner;
import com.aliyun.iot.breeze.api.Config;
import com.aliyun.iot.breeze.api.IBreeze;
import com.aliyun.iot.breeze.util.PermissionUtil;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class AbsBreeze implements IBreeze {
    public static final String TAG = "AbsBreeze";
    public BreezeScanner mBreezeScanner;
    public BluetoothManager mBluetoothManager;
    public BluetoothAdapter mBluetoothAdapter;
    public Context mContext;
    public AtomicInteger mScanCount;
    /**
     * BluetoothManager.getAdapter can return null on hardware without Bluetooth, so
     * mBluetoothAdapter may stay null; preCheck tests for that before any scan.
     */
    public AbsBreeze(Context context){
        this.mContext = context;
        mBluetoothManager = (BluetoothManager)mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        mScanCount = new AtomicInteger(0);
    }


    @Override
    public void open(boolean isStayAlwaysConnected,BreezeDeviceDescriptor device,ConnectionCallback cb) {
        //do nothing
        return;
    }
    @Override
    public void open(boolean isStayAlwaysConnected,String mac, ConnectionCallback cb) {
        //do nothing
        return;
    }
    /**
     * 关闭和硬件的连接，基类不支持，直接抛出 NotImplException
     *
     * @param device
     * @param cb
     */
    @Override
    public void close(BreezeDeviceDescriptor device, ConnectionCallback cb) {
        throw new NotImplException();
    }

    @Override
    final public boolean startLeScan(LeScanCallBack cb) {
        if(preCheck()){
            if(Config.DEBUG){
                Log.v(TAG,"startLeScan callback:"+cb);
            }
            // The scanner is built only after the checks pass, so a failed first attempt leaves
            // mBreezeScanner null.
            createScannerIfNull();
            return mBreezeScanner.startLeScan(cb);
        }else{
            Log.e(TAG,"something wrong with BLE, skip scanning.");
            return false;
        }

    }

    @Override
    final public void stopLeScan(LeScanCallBack cb) {
        if(Config.DEBUG){
            Log.v(TAG,"stopLeScan callback:"+cb);
        }
        if(mBreezeScanner != null){
            mBreezeScanner.stopLeScan(cb);
        }

    }


    @Override
    final public void configure(Config config) {
        Log.enableLog(config.loggable());
        Log.setLevel(config.getLogLevel());
       onConfigure(config);
    }
    public void onConfigure(Config config){
        //do nothing, for subclasses to override
    }

    /**
     * Lazily creates the single scanner reused by every later start and stop call.
     */
    public void createScannerIfNull(){
        if(this.mBreezeScanner == null){
            this.mBreezeScanner = new BreezeScanner();
        }
    }

    /**
     * Runs the checks in order and stops at the first failure, since each later test needs isOK
     * still true: BLE feature, the four Bluetooth and location permissions, an enabled adapter,
     * then location services. Only the first failing reason is logged.
     */
    public boolean preCheck(){
        boolean isOK = true;
        try{
            if (!this.mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                Log.e(TAG,"BLE no supported.");
                isOK = false;
            }
            if(isOK && !PermissionUtil.hasPermission(mContext,Manifest.permission.BLUETOOTH)) {
                Log.e(TAG,"no permission:"+Manifest.permission.BLUETOOTH);
                isOK = false;
            }
            if(isOK && !PermissionUtil.hasPermission(mContext,Manifest.permission.BLUETOOTH_ADMIN)){
                Log.e(TAG,"no permission:"+Manifest.permission.BLUETOOTH_ADMIN);
                isOK = false;
            }
            if(isOK && !PermissionUtil.hasPermission(mContext,Manifest.permission.ACCESS_COARSE_LOCATION)){
                Log.e(TAG,"no permission:"+Manifest.permission.ACCESS_COARSE_LOCATION);
                isOK = false;
            }
            if(isOK &&!PermissionUtil.hasPermission(mContext,Manifest.permission.ACCESS_FINE_LOCATION)){
                Log.e(TAG,"no permission:"+Manifest.permission.ACCESS_FINE_LOCATION);
                isOK = false;
            }
            if(isOK && (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled())){
                Log.e(TAG,"bluetooth is NOT enabled. mBluetoothAdapter"+mBluetoothAdapter);
                isOK = false;
            }
            if(isOK && !Util.locationServiceEnabled(mContext)){
                Log.e(TAG,"location service is NOT enabled.");
                isOK = false;
            }
        }catch (Exception e){
            e.printStackTrace();
        }catch (Error e){
            e.printStackTrace();
        }

        return isOK;
    }
}
