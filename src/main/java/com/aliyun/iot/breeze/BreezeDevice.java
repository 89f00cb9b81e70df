/*
 * Represents one connectable Breeze device built from a scan descriptor and ties together its
 * channel, cipher and message listeners. Outgoing data is size-checked, wrapped in a BreezeMessage
 * split by the maximum payload length and encrypted where the scan record allows, then queued on
 * the channel. Incoming messages arrive because the device registers itself on the channel in
 * setChannel. Unsolicited messages go as payloads to each registered OnMessageCallback on the UI
 * handler, while replies are left to the channel's write tasks. setMtu should come before
 * setSecret, because the cipher block size is fixed then, and setChannel must run before any send.
 */
package com.aliyun.iot.breeze;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.ble.IChannel;
import com.aliyun.iot.ble.util.Log;
import com.aliyun.iot.breeze.api.Config;
import com.aliyun.iot.breeze.api.IBreezeDevice;
import com.aliyun.iot.breeze.api.SendConfig;
import com.aliyun.iot.breeze.fragment.BreezeMessage;
import com.aliyun.iot.breeze.fragment.BreezePdu;
import com.aliyun.iot.breeze.ut.UTBreezeSendCallback;
import com.aliyun.iot.breeze.util.BreezeCipher;

import java.util.ArrayList;
import java.util.List;

/**
 * Breeze协议使用,用于描述一个可连接的Breeze设备
 */
public class BreezeDevice implements IBreezeDevice, Breeze.OnMessageCallback {
   
    public static final String TAG = BreezeDevice.class.getSimpleName();
    /**
     * 设备信息
     */
    public BreezeScanRecord mRecord;
    /**
     * 原始蓝牙设备
     */
    public BluetoothDevice mDevice;
    /**
     * Replaceable through setDescriptor or replaceWith; the constructor reads the device and scan
     * record from it once.
     */
    public BreezeDeviceDescriptor mDeviceDescriptor;
    /**
     * 通道
     */
    public BreezeChannel mChannel;
    /**
     * Null until setSecret runs on a record that supports encryption; passed to every new message.
     */
    public BreezeCipher mCipher;
    /**
     * Listeners for unsolicited payloads; add and remove here take no lock.
     */
    public List<OnMessageCallback> mCallbacks;
    /**
     * mtu
     */
    public int mMtu = 0;
    /**
     * Set at construction and on every send.
     */
    public long mLastUsedTime = 0;

    /**
     * 创建一个Breeze设备
     *
     * @param descriptor 设备描述
     */
    public BreezeDevice(BreezeDeviceDescriptor descriptor) {
        this.mDeviceDescriptor = descriptor;
        this.mDevice = descriptor.getBluetoothDevice();
        this.mRecord = descriptor.getBreezeScanRecord();

        mCallbacks = new ArrayList<>();

        setLastUsedTime(System.currentTimeMillis());

        // mChannel is still null at this point, so nothing is registered; registration happens in
        // setChannel.
        registerCallback();
    }
    
    private void registerCallback() {
            if (null == mChannel) {
                return;
            }
            mChannel.addOnMessageCallback(this);
    }

    private void unRegisterCallback() {
            if (null == mChannel) {
                return;
            }
            mChannel.removeOnMessageCallback(this);
    }
    /**
     * 获取描述对象
     *
     * @return 设备描述类
     */
    public BreezeDeviceDescriptor getDescriptor() {
        return mDeviceDescriptor;
    }

    /**
     * 获取原始蓝牙设备
     *
     * @return 蓝牙设备
     */
    public BluetoothDevice getBluetoothDevice() {
        return mDevice;
    }

    /**
     * 获取描述此设备的信息
     *
     * @return breeze协议设备信息描述
     */
    public BreezeScanRecord getScanRecord() {
        return mRecord;
    }

    /**
     * 获取已注册的回调
     *
     * @return 回调列表
     */
    public List<OnMessageCallback> getCallbacks() {
        return mCallbacks;
    }


    /**
     * 获取该设备最大负载大小
     *
     * @return 负载大小 数据帧中的payload总长度
     */
    public int getMaxPayloadLen() {

        // Starts from the scan record's advertised maximum. A known MTU replaces it with MTU minus
        // 4, rounded down to a multiple of 16: MTU 247 gives 243, masked to 240, and MTU 23 gives
        // 19, masked to 16.
        int mtuLen = mRecord.maxPayload();
        //获取mtu长度 为实际负载长度
        if (mMtu > 0) {
            //16 byteBoundary
            mtuLen = ((mMtu - 4) & (~0xf));
        }
        return mtuLen;
    }

    /**
     * 获取加密用数据
     *
     * @return 用于加密的数据
     */
    public BreezeCipher getCipher() {
        return mCipher;
    }

    /**
     * 获取该设备与手机间通信通道
     *
     * @return 与手机通信的通道
     */
    public BreezeChannel getChannel() {
        return mChannel;
    }

    /**
     * 设置此设备与手机间通信通道,内部使用
     *
     * @param channel 与手机间通信通道
     */
    public void setChannel(BreezeChannel channel) {
        // A different channel object, compared by hash code, closes the old one first; null on
        // either side skips the close. The device then registers itself on the new channel if it
        // is non-null.
        if ( null != mChannel && null != channel ){
            if ( mChannel.hashCode() != channel.hashCode() ){
                mChannel.close();
                ALog.e(TAG, "setChannel close");
            }
        }
        mChannel = channel;
        registerCallback();
    }

    public void setDescriptor(BreezeDeviceDescriptor descriptor) {
        mDeviceDescriptor = descriptor;
    }


    /**
     * 设置该设备加密通信用秘钥
     *
     * @param secret 加密秘钥
     */
    public void setSecret(byte[] secret) {
        // Does nothing for records without encryption support, leaving mCipher as it was. The
        // block size is taken from getMaxPayloadLen now, so a later setMtu does not change it.
        if (mRecord.supportEncrypt()) {
            mCipher = new BreezeCipher();
            mCipher.setBlockSize(getMaxPayloadLen());

            //协议版本5及以上使用CBC模式
            if (mRecord.getProtocolVersion() >= 5) {
                mCipher.init(secret, "AES/CBC/NoPadding");
            } else {
                // Versions below 5 use the cipher's default init.
                mCipher.init(secret);
            }
        }
    }

    /**
     * 获取设备描述对象最后使用时间
     *
     * @return 时间戳
     */
    public long getLastUsedTime() {
        return mLastUsedTime;
    }

    /**
     * 设置设备描述对象最后使用时间
     *
     * @param mLastUsedTime 时间戳
     */
    public void setLastUsedTime(long mLastUsedTime) {
        this.mLastUsedTime = mLastUsedTime;
    }

    /**
     * 设置mtu大小
     *
     * @param mtu mtu大小字节
     */
    public void setMtu(int mtu) {
        this.mMtu = mtu;
    }


    /**
     * 设备是否支持OTA升级
     *
     * @return
     */
    public boolean supportOta() {
        return mRecord.supportOta();
    }


    public BreezeMessage newMessage(int msgType, byte[] payload) {
        // OTA command types are never encrypted; other types follow the record's encryption flag.
        boolean encrypt = BreezePdu.isOtaCmd(msgType) ? false : mRecord.supportEncrypt();
        return newMessage(encrypt, msgType, payload);
    }

    public BreezeMessage newMessage(boolean encrypt, int msgType, byte[] payload) {
        // Split by the current max payload length, so an MTU change affects only messages built
        // afterwards.
        return new BreezeMessage(encrypt, msgType, payload, getMaxPayloadLen(), mCipher);
    }


    /**
     * 向设备发送数据
     *
     * @param data 实际数据
     * @param cb   回调
     */
    @Override
    public void sendMessage(byte[] data, ResponseCallback cb) {
        sendMessage(data, cb, new SendConfig());
    }

    /**
     * 发送数据到设备
     *
     * @param rawMsgdata 原始数据
     * @param cb         发送结果,回调
     * @param sendConfig 发送配置
     */
    @Override
    public void sendMessage(byte[] rawMsgdata, ResponseCallback cb, SendConfig sendConfig) {
        // Null data, or data longer than 16 payloads, is rejected; with a 240-byte payload the
        // limit is 3840 bytes. cb is called directly, so it must be non-null.
        if (null == rawMsgdata ||
                rawMsgdata.length > 16 * getMaxPayloadLen()) {
            Log.w(TAG, "data invalid. 0 < length <= " + getMaxPayloadLen() * 16);
            // Integer.MAX_VALUE marks rejection here, apart from the channel's code 3.
            cb.onResponse(Integer.MAX_VALUE, null);
            return;
        }

        // Sent as CMD_REQUEST, so the channel waits for a CMD_RESPONSE with the same message ID.
        BreezeMessage msg = newMessage(BreezePdu.CMD_REQUEST, rawMsgdata);
        sendMessage(msg, cb, sendConfig);
    }

    public void sendMessage(BreezeMessage msg, ResponseCallback cb) {
        sendMessage(msg, cb, new SendConfig());
    }

    public void sendMessage(BreezeMessage msg, ResponseCallback cb, SendConfig sendConfig) {
        // The caller's callback is wrapped, and the wrapper is what the channel calls back.
        cb = new UTBreezeSendCallback(cb);
        setLastUsedTime(System.currentTimeMillis());
        // The boolean result is ignored; a closed channel already reports code 3 through cb.
        mChannel.writeMessage(msg, cb, sendConfig);
    }


    @Override
    public void sendMessage(byte[] data, IChannel.OperationCallback cb) {
        sendMessage(data, cb, new SendConfig());
    }

    @Override
    public void sendMessage(byte[] rawMsgData, IChannel.OperationCallback cb, SendConfig sendConfig) {
        // This limit uses the same max payload as the other overload, MTU-derived when known.
        if (null == rawMsgData || rawMsgData.length > 16 * getMaxPayloadLen()) {
            Log.w(TAG, "data invalid. 0 < length <= " + getMaxPayloadLen() * 16);
            cb.onOpError(Integer.MAX_VALUE, "data invalid");
            return;
        }
        // Sent as CMD_REQUEST_NO_RSP through the OperationCallback path, so the channel completes
        // after the last PDU write without waiting for a reply.
        BreezeMessage msg = newMessage(BreezePdu.CMD_REQUEST_NO_RSP, rawMsgData);
        sendMessage(msg, cb, sendConfig);
    }

    public void sendMessage(BreezeMessage msg, IChannel.OperationCallback cb) {
        sendMessage(msg, cb, new SendConfig());
    }

    public void sendMessage(BreezeMessage msg, IChannel.OperationCallback cb, SendConfig sendConfig) {
        setLastUsedTime(System.currentTimeMillis());
        mChannel.writeMessage(msg, cb, sendConfig);
    }

    @Override
    public boolean ready() {
        return (null != mChannel
                && mChannel.getState() == BluetoothProfile.STATE_CONNECTED);
    }

    /**
     * Decides whether an incoming message is for the listeners rather than a reply. Notifications
     * always count, protocol 5 and above also counts message ID 0, and protocol 4 and below counts
     * everything. For example, protocol 5 with a response carrying ID 3 returns false.
     */
    public boolean unsolictedData(BreezePdu pdu) {
        int msgId = pdu.getMsgId();
        int cmdType = pdu.getCmdType();
        int pVersion = getScanRecord().getProtocolVersion();

        boolean unSoliced = (cmdType == BreezePdu.CMD_NOTIFY)
                || (pVersion > 4 && msgId == 0)
                //老协议所有数据都是上报的消息
                || pVersion <= 4;

        Log.d(TAG, "unsolictedData ret:" + unSoliced + " cmdType:" + cmdType + " pVersion:" + pVersion + " msgId:" + msgId);
        return unSoliced;
    }

    /**
     * 注册回调
     *
     * @param onMessageCallback
     */
    @Override
    public void addOnMessageCallback(OnMessageCallback onMessageCallback) {
        if (mCallbacks == null) {
            mCallbacks = new ArrayList<>();
        }
        mCallbacks.add(onMessageCallback);
    }

    /**
     * 取消注册回调
     *
     * @param onMessageCallback
     */
    @Override
    public void removeOnMessageCallback(OnMessageCallback onMessageCallback) {
        if (mCallbacks != null) {
            mCallbacks.remove(onMessageCallback);
        }
    }

    /**
     * Runs on the channel's dispatch thread under its lock. Each listener is read now but called
     * later on the UI handler, one posted runnable per listener.
     */
    @Override
    public void onMessage(final BreezeMessage message) {
        if (unsolictedData(message.getFirstPdu())) {
            for (int i = 0; i < mCallbacks.size(); i++) {
                final OnMessageCallback cb = mCallbacks.get(i);
                Breeze.runOnUiHandler(new Runnable() {
                    @Override
                    public void run() {
                        if (cb != null) {
                            cb.onMessage(message.getPayload());
                        }
                    }
                });
            }
        } else {
            // Replies and other solicited messages are dropped here; they are logged only in debug
            // builds.
            if (Config.DEBUG) {
                com.aliyun.iot.ble.util.Log.w(TAG, "ignore rcvd message, first pdu:" + message.getFirstPdu().toHeaderString());
            }
        }

    }

    /**
     * Takes over the old device's record, cipher, descriptor, Bluetooth device, channel and the
     * same callback list object. mMtu and mLastUsedTime stay this device's own, and no channel
     * registration is made.
     */
    public void replaceWith(BreezeDevice old){
        mRecord = old.mRecord;
        mCipher = old.mCipher;
        mDeviceDescriptor = old.mDeviceDescriptor;
        mDevice = old.mDevice;
        mChannel = old.mChannel;
        mCallbacks = old.mCallbacks;
    }
    @Override
    public String toString() {
        return "BreezeDevice{" +
                "mRecord=" + mRecord +
                ", mDevice=" + mDevice +
                ", mDeviceDescriptor=" + mDeviceDescriptor +
                ", mChannel=" + mChannel +
                ", mCipher=" + mCipher +
                ", mCallbacks=" + mCallbacks +
                ", mMtu=" + mMtu +
                ", mLastUsedTime=" + mLastUsedTime +
                '}';
    }
}
