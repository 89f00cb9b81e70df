/*
 * Holds one scanned device in whichever form the scan produced it: a plain BluetoothDevice with a
 * network-config flag, a mesh device, or a generic device wrapper, each alongside a MAC address.
 * Every constructor fills only the fields its source provides and leaves the rest null until a
 * setter is called, and resolve2Params turns the flag into a JSON parameter string.
 */
package com.alibaba.coin.module;

import android.bluetooth.BluetoothDevice;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.ailabs.iot.aisbase.spec.BluetoothDeviceWrapper;
import com.alibaba.ailabs.iot.mesh.UnprovisionedBluetoothMeshDevice;
import com.alibaba.ailabs.iot.mesh.bean.ExtendedBluetoothDevice;
import com.alibaba.fastjson.JSON;

import java.io.Serializable;

public class AIBluetoothDevice  {
    public  BluetoothDevice bluetoothDevice;
    public  String    netConfigFlag;
    public  String    macAddress;
    public  BluetoothDeviceWrapper mUnityBluetoothDeviceWrapper;
    public  ExtendedBluetoothDevice meshDevice;

    public AIBluetoothDevice(BluetoothDevice bluetoothDevice, String netConfigFlag, String macAddress) {
        this.bluetoothDevice = bluetoothDevice;
        this.netConfigFlag = netConfigFlag;
        this.macAddress = macAddress;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    @Nullable
    public String getMacAddress() {
        return macAddress;
    }

    public ExtendedBluetoothDevice getMeshDevice(){return meshDevice;}

    public String getNetConfigFlag() {
        return netConfigFlag;
    }

    public BluetoothDeviceWrapper getUnityBluetoothDeviceWrapper() {
        return mUnityBluetoothDeviceWrapper;
    }

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setMeshDevice(ExtendedBluetoothDevice meshDevice) {
        this.meshDevice = meshDevice;
    }

    public void setNetConfigFlag(String netConfigFlag) {
        this.netConfigFlag = netConfigFlag;
    }

    public void setUnityBluetoothDeviceWrapper(BluetoothDeviceWrapper UnityBluetoothDeviceWrapper) {
        this.mUnityBluetoothDeviceWrapper = UnityBluetoothDeviceWrapper;
    }

    /**
     * Requires a non-null mesh device, whose address becomes the MAC; bluetoothDevice, the wrapper
     * and the flag stay null.
     */
    public AIBluetoothDevice(ExtendedBluetoothDevice meshDevice) {
        this.meshDevice = meshDevice;
        macAddress = meshDevice.getAddress();
    }
    /**
     * An unprovisioned mesh wrapper is converted into a mesh device from its scan result; any
     * other wrapper is kept as is together with its BluetoothDevice. The flag is never set here.
     */
    public AIBluetoothDevice( BluetoothDeviceWrapper bluetoothDeviceWrapper){
        macAddress = bluetoothDeviceWrapper.getAddress();
        if (bluetoothDeviceWrapper instanceof UnprovisionedBluetoothMeshDevice){
            meshDevice = new ExtendedBluetoothDevice(((UnprovisionedBluetoothMeshDevice) bluetoothDeviceWrapper).getMeshScanResult());
        }else {
            mUnityBluetoothDeviceWrapper =bluetoothDeviceWrapper;
            bluetoothDevice = bluetoothDeviceWrapper.getBluetoothDevice();
        }
    }

    /**
     * An empty or null flag becomes an empty product key, so with no flag the JSON carries
     * scanProductKey as an empty string and type VOICE_DEVICE.
     */
    public String resolve2Params(){
        String productKey = "";
        if(!TextUtils.isEmpty(netConfigFlag)){
            productKey = netConfigFlag;
        }
        JsonClass jsonClass = new JsonClass(productKey,"VOICE_DEVICE");
        return JSON.toJSONString(jsonClass);
    }


    /**
     * Public fields let fastjson serialize both values by name.
     */
    public static class JsonClass implements Serializable{
        public String scanProductKey;
        public String type;

        public JsonClass(String scanProductKey, String type) {
            this.scanProductKey = scanProductKey;
            this.type = type;
        }
    }

}
