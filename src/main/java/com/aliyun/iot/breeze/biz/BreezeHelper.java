/*
 * Binds and unbinds a Breeze device by combining a Bluetooth exchange with the module, the MQTT
 * gateway channel and the HTTP API. The module's identity is read by sending a TLV request as
 * command SYS_CMD and matching the TLV reply into a DeviceInfo. Binding checks the gateway
 * connection, brings the device online as a gateway sub-device, waits one second on the main
 * looper and calls the time-window bind API. When a device object is given, it also publishes an
 * activation value derived from the module version. Each step is asynchronous and reports through
 * a nested callback with the error codes declared here.
 */
package com.aliyun.iot.breeze.biz;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.channel.gateway.api.GatewayChannel;
import com.aliyun.alink.linksdk.channel.gateway.api.GatewayConnectState;
import com.aliyun.alink.linksdk.channel.gateway.api.subdevice.ISubDeviceActionListener;
import com.aliyun.alink.linksdk.channel.gateway.api.subdevice.ISubDeviceChannel;
import com.aliyun.alink.linksdk.channel.gateway.api.subdevice.ISubDeviceConnectListener;
import com.aliyun.alink.linksdk.channel.gateway.api.subdevice.SubDeviceInfo;
import com.aliyun.alink.linksdk.cmp.core.base.AMessage;
import com.aliyun.alink.linksdk.tools.AError;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.ble.util.Log;
import com.aliyun.iot.ble.util.Util;
import com.aliyun.iot.breeze.BreezeDevice;
import com.aliyun.iot.breeze.BreezeScanRecord;
import com.aliyun.iot.breeze.TLV;
import com.aliyun.iot.breeze.api.IBreezeDevice;
import com.aliyun.iot.breeze.api.Version;
import com.aliyun.iot.breeze.mix.MixBleDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Breeze Helper
 * 提供了通过蓝牙与结点Node进行交互
 */
public class BreezeHelper {
    /**
     * Log tag, also used by BreezeBindCallback.
     */
    public static final String TAG = "BreezeHelper";
    /**
     * Error codes passed as the int error argument of the callbacks here. NO_ERROR means success;
     * the others mark the step that failed: the Bluetooth exchange, the HTTP request, the gateway
     * connection, or missing input.
     */
    public static final int NO_ERROR = 0;

    public static final int ERROR_BLE_EXCEPTION = 1;
    public static final int ERROR_HTTP_EXCEPTION = 2;
    public static final int ERROR_MQTT_EXCEPTION = 3;
    public static final int ERROR_INVALID_PARAM  = 4;
    /**
     * Command number under which both sendSysTlv overloads send TLV payloads to the module.
     */
    public static final int SYS_CMD = 13;

    public static final boolean DEBUG_LOCAL = true;

    static {
        // Runs once, when the class is first initialized.
        Version.logcat();
    }

    /**
     * 上传service
     * @param deviceInfo
     */
    public static void bindBreezeDevice(DeviceInfo deviceInfo, final IoTCallback bindCallback) {
        // Signed bind request: the sign read from the module is sent with signMethod sha256, and
        // signParams holds the clientId and the random read from the device.
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("deviceName", deviceInfo.deviceName);
        requestParams.put("productId", deviceInfo.scanRecord.getModelIdHexStr());
        requestParams.put("sign", deviceInfo.sign);
        requestParams.put("signMethod", "sha256");
        // signParams
        Map<String, Object> signParamsMap = new HashMap<>();
        // The clientId is the upper-cased model id hex string, the same value online() presents to
        // the gateway, so deviceInfo.scanRecord must be set before calling.
        signParamsMap.put("clientId", deviceInfo.scanRecord.getModelIdHexStr().toUpperCase());
        signParamsMap.put("random", deviceInfo.random);
        requestParams.put("signParams", signParamsMap);

        Log.d(TAG, "bindBreezeDevice params:" + JSON.toJSONString(requestParams));

        // productKey travels as a separate request parameter, outside requestParams. The
        // asynchronous outcome goes to bindCallback, which a BreezeBindCallback can adapt into a
        // BindCallback.
        IoTRequest ioTRequest = new IoTRequestBuilder()
                .setApiVersion("1.0.0")
                .addParam("productKey", deviceInfo.productKey)
                .setAuthType("iotAuth")
                .setPath("/awss/ble/user/bind")
                .setParams(requestParams)
                .build();
        IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();
        ioTAPIClient.send(ioTRequest, bindCallback);
    }

    /**
     * Unsigned bind through the time-window API: only productKey and deviceName are sent.
     * doBindDevice calls this once the device is online on the gateway.
     */
    public static void bindBreezeDeviceByWindow(DeviceInfo deviceInfo, final IoTCallback bindCallback){
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("deviceName", deviceInfo.deviceName);
        requestParams.put("productKey", deviceInfo.productKey);

        IoTRequest ioTRequest = new IoTRequestBuilder()
                .setApiVersion("1.0.3")
                .setAuthType("iotAuth")
                .setPath("/awss/time/window/user/bind")
                .setParams(requestParams)
                .build();
        IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();
        ioTAPIClient.send(ioTRequest, bindCallback);
    }

    /**
     * 获取设备模块的信息
     * @param mixBleDevice
     */
    public static void getDeviceInfo(final MixBleDevice mixBleDevice, final IDeviceInfoCallback callback) {
        // Each request element carries only a type and a null value, asking for one field; the
        // reply is matched back by type below.
        List<TLV.Element> requestTlv = new ArrayList<TLV.Element>();
        // productKey, deviceName, random, sign
        requestTlv.add(new TLV.Element((byte) 2, null));
        requestTlv.add(new TLV.Element((byte) 3, null));
        requestTlv.add(new TLV.Element((byte) 4, null));
        requestTlv.add(new TLV.Element((byte) 5, null));
        sendSysTlv(mixBleDevice, requestTlv, new OnTlvCallback() {
            @Override
            public void onTlvResult(int error, List<TLV.Element> resultTlvs) {
                if (error == NO_ERROR) {
                    DeviceInfo deviceInfo = new DeviceInfo();
                    // Fields are matched by type, not position, so reply order does not matter. A
                    // type absent from the reply leaves its field at the empty-string default, and
                    // type 1 is also accepted and fills version.
                    for (int i = 0; i < resultTlvs.size(); i++) {
                        TLV.Element tlv = resultTlvs.get(i);
                        if (tlv.type == 2) {
                            // new String decodes the raw bytes with the platform default charset.
                            deviceInfo.productKey = new String(tlv.value);
                        } else if (tlv.type == 5) {
                            // sign and random are kept as hex strings with the first two
                            // characters of the Util.toHexString output removed.
                            deviceInfo.sign = Util.toHexString(tlv.value, 100).substring(2);
                        } else if (tlv.type == 3) {
                            deviceInfo.deviceName = new String(tlv.value);
                        } else if (tlv.type == 1) {
                            deviceInfo.version = new String(tlv.value);
                        } else if (tlv.type == 4) {
                            deviceInfo.random = Util.toHexString(tlv.value, Integer.MAX_VALUE).substring(2);
                        }
                    }
                    // scanRecord comes from the local scan descriptor, not from the reply; online
                    // and the signed bind later read the model id and bind flags from it.
                    deviceInfo.scanRecord = mixBleDevice.getDescriptor().getBreezeScanRecord();
                    callback.onDeviceInfo(deviceInfo);
                } else {
                    Log.w(TAG, "getDeviceInfo fail error:" + error);
                    // A failed exchange is reported as null, which doBindDevice and
                    // unBindBreezeDevice turn into ERROR_BLE_EXCEPTION.
                    callback.onDeviceInfo(null);
                }
            }
        });
    }

    /**
     * 获取设备模块的信息
     * @param breezeDevice
     */
    public static void getDeviceInfo(final IBreezeDevice breezeDevice, final IDeviceInfoCallback callback) {
        // Same flow as the MixBleDevice overload. The argument must be a BreezeDevice, because
        // sendSysTlv and the scanRecord lookup both cast it.
        BreezeDevice device = (BreezeDevice)breezeDevice;
        List<TLV.Element> requestTlv = new ArrayList<TLV.Element>();
        // productKey, deviceName, random, sign
        requestTlv.add(new TLV.Element((byte) 2, null));
        requestTlv.add(new TLV.Element((byte) 3, null));
        requestTlv.add(new TLV.Element((byte) 4, null));
        requestTlv.add(new TLV.Element((byte) 5, null));
        sendSysTlv(breezeDevice, requestTlv, new OnTlvCallback() {
            @Override
            public void onTlvResult(int error, List<TLV.Element> resultTlvs) {
                if (error == NO_ERROR) {
                    DeviceInfo deviceInfo = new DeviceInfo();
                    for (int i = 0; i < resultTlvs.size(); i++) {
                        TLV.Element tlv = resultTlvs.get(i);
                        if (tlv.type == 2) {
                            deviceInfo.productKey = new String(tlv.value);
                        } else if (tlv.type == 5) {
                            deviceInfo.sign = Util.toHexString(tlv.value, 100).substring(2);
                        } else if (tlv.type == 3) {
                            deviceInfo.deviceName = new String(tlv.value);
                        } else if (tlv.type == 1) {
                            deviceInfo.version = new String(tlv.value);
                        } else if (tlv.type == 4) {
                            deviceInfo.random = Util.toHexString(tlv.value, Integer.MAX_VALUE).substring(2);
                        }
                    }
                    // Here scanRecord is taken from the BreezeDevice itself.
                    deviceInfo.scanRecord = ((BreezeDevice) breezeDevice).getScanRecord();
                    callback.onDeviceInfo(deviceInfo);
                } else {
                    Log.w(TAG, "getDeviceInfo fail error:" + error);
                    callback.onDeviceInfo(null);
                }
            }
        });
    }

    /**
     * Second half of binding, once the device info is known: the device goes online, then a
     * delayed time-window bind is made, then the optional activation report is sent.
     */
    public static void doBindDevice(final DeviceInfo deviceInfo, final BindCallback bindCallback, final IBreezeDevice breezeDevice) {
        // A null deviceInfo is what getDeviceInfo delivers after a failed Bluetooth exchange, so
        // it is reported as ERROR_BLE_EXCEPTION.
        if(deviceInfo == null) {
            //deviceInfo不合法返回
            Log.w(TAG, "getDeviceInfo fail. info:" + deviceInfo);
            bindCallback.onBindResult(null, ERROR_BLE_EXCEPTION);
            return;
        }
        if (breezeDevice != null) {
            ((BreezeDevice)breezeDevice).getScanRecord().getProtocolVersion();
        }

        online(deviceInfo, new OnlineCallback() {
            @Override
            public void onOnlineResult(final ISubDeviceChannel iSubDeviceChannel, int errorCode) {
                // online() reports a failed channel online call with a non-null channel and
                // ERROR_MQTT_EXCEPTION, so both conditions are checked and the received error code
                // is passed on unchanged.
                if(iSubDeviceChannel == null || errorCode != NO_ERROR ) {
                    //online 失败
                    bindCallback.onBindResult(null, errorCode);
                    return;
                }

                //延迟1秒再绑定
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    // Runs on the main thread 1000 ms after the sub-device went online.
                    @Override
                    public void run() {
                        BreezeHelper.bindBreezeDeviceByWindow(deviceInfo, new IoTCallback() {
                            @Override
                            public void onFailure(IoTRequest ioTRequest, Exception e) {
                                Log.w(TAG, "bindBreezeDeviceByWindow onFailure, ioTRequest:" + ioTRequest);
                                bindCallback.onBindResult(null, ERROR_HTTP_EXCEPTION);
                            }

                            @Override
                            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                                try {
                                    int code = ioTResponse.getCode();
                                    String errMessage = "bindBreezeDeviceByWindow code:" + code + " message" +ioTResponse.getMessage();
                                    if(code == 200) {
                                        Log.d(TAG, errMessage);
                                    } else {
                                        Log.w(TAG, errMessage);
                                    }
                                    // Only a 200 code yields a BindResult. Its iotId is the
                                    // response data as a string, and it carries the channel that
                                    // went online so the caller can keep using it. Null data
                                    // throws and is reported through the catch block as
                                    // ERROR_HTTP_EXCEPTION.
                                    if(code == 200) {
                                        String iotId = ioTResponse.getData().toString();
                                        BreezeHelper.BindResult bindResult = new BreezeHelper.BindResult();
                                        bindResult.iotId = iotId;
                                        bindResult.subDeviceChannel = iSubDeviceChannel;
                                        bindCallback.onBindResult(bindResult, NO_ERROR);
                                    } else {
                                        bindCallback.onBindResult(null, ERROR_HTTP_EXCEPTION);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    bindCallback.onBindResult(null, ERROR_HTTP_EXCEPTION);
                                }
                            }
                        });

                        // The activation report starts right after the bind request is sent,
                        // without waiting for its response, and its outcome is only logged. It
                        // needs the device for the version query, so it is skipped when only a
                        // DeviceInfo was given.
                        if (breezeDevice != null) {
                            reportAliosActiviteData(breezeDevice, deviceInfo, iSubDeviceChannel);
                        }
                    }
                }, 1000);
            }
        });
    }

    /**
     * Entry point for binding; it needs a device, a DeviceInfo or both. A given deviceInfo is used
     * as is, and the device then serves only the activation report; otherwise the info is first
     * read from the device over Bluetooth.
     */
    public static void bindBreezeDevice(final IBreezeDevice breezeDevice, final DeviceInfo deviceInfo, final BindCallback bindCallback) {
        if(breezeDevice == null && deviceInfo == null) {
            //二选一
            bindCallback.onBindResult(null, BreezeHelper.ERROR_INVALID_PARAM);
            return ;
        }

        //判断当前是否在线
        if(GatewayChannel.getInstance().getGatewayConnectState() != GatewayConnectState.CONNECTED) {
            //GatewayChannel是非connected状态
            bindCallback.onBindResult(null, ERROR_MQTT_EXCEPTION);
            Log.w(TAG, "GatewayChannel in NOT connected.");
            return;
        }

        //Step1.Node info
        if(deviceInfo != null) {
            //已有deviceInfo，直接绑定
            doBindDevice(deviceInfo, bindCallback, breezeDevice);
        } else {
            // A failed read passes null into doBindDevice, which reports it as
            // ERROR_BLE_EXCEPTION.
            getDeviceInfo(breezeDevice, new IDeviceInfoCallback() {
                @Override
                public void onDeviceInfo(DeviceInfo deviceInfo) {
                    doBindDevice(deviceInfo, bindCallback, breezeDevice);
                }
            });
        }
    }

    /**
     * 上线
     * @param deviceInfo
     * @param cb
     */
    public static void online(final DeviceInfo deviceInfo, final OnlineCallback cb) {
        // online can also be called directly, and the Bluetooth read in bindBreezeDevice takes
        // time, so the gateway state is checked again here.
        if (GatewayChannel.getInstance().getGatewayConnectState() != GatewayConnectState.CONNECTED) {
            Log.w(TAG, "GatewayChannel in NOT connected.");
            cb.onOnlineResult(null, ERROR_MQTT_EXCEPTION);
            return;
        }

        // deviceInfo and its scanRecord must be non-null; productKey and deviceName identify the
        // sub-device to the gateway.
        final SubDeviceInfo iSubDeviceInfo = new SubDeviceInfo();
        iSubDeviceInfo.productKey = deviceInfo.productKey;
        iSubDeviceInfo.deviceName = deviceInfo.deviceName;
        // With bind-flag support, resetFlag is null when the scan record's bind flag is set and
        // "0" when it is clear; without support it keeps whatever value SubDeviceInfo gives it.
        if (deviceInfo.scanRecord.isBindFlagSupported()) {
            //支持bindingFlag
            iSubDeviceInfo.resetFlag = deviceInfo.scanRecord.isBindFlagSet() ? null : "0";
        }

        //connect
        final String finalClientId = deviceInfo.scanRecord.getModelIdHexStr().toUpperCase();
        // Captured for the listener below: the sign is the one read from the module over
        // Bluetooth, and the clientId matches the one in the signed bind request.
        final String finalDeviceSign = deviceInfo.sign;
        Log.d(TAG, "online clientId  :" + finalClientId);
        Log.d(TAG, "online deviceName:" + iSubDeviceInfo.deviceName);
        Log.d(TAG, "online productKey:" + iSubDeviceInfo.productKey);
        Log.d(TAG, "online random    :" + deviceInfo.random);
        Log.d(TAG, "online sign      :" + deviceInfo.sign);
        Log.d(TAG, "online resetFlag      :" + iSubDeviceInfo.resetFlag + " isBindFlagSupported:" + deviceInfo.scanRecord.isBindFlagSupported() + " isBindFlagSet" + deviceInfo.scanRecord.isBindFlagSet());
        //online
        ISubDeviceConnectListener connectListener = new ISubDeviceConnectListener() {
            // The listener gives the gateway its signing data (no extra data, the module's sign,
            // the upper-cased model id as clientId, and sha256) and receives the connect result.
            @Override
            public Map<String, Object> getSignExtraData() {
                return new HashMap<>();
            }

            @Override
            public String getSignValue() {
                return finalDeviceSign;
            }

            @Override
            public String getClientId() {
                return finalClientId;
            }

            @Override
            public void onConnectResult(boolean result, final ISubDeviceChannel iSubDeviceChannel, AError aError) {
                String resultStr = "GatewayChannel.addSubDeviceForILopGlobal() onConnectResult. iSubDeviceChannel:" + iSubDeviceChannel + " success:" + result;
                // aError may be null; its fields are appended to the log line only when present.
                if(aError != null) {
                    resultStr += " aError:" + aError.getCode() + ":" + aError.getMsg() + ":" + aError.getSubDomain() + ":" + aError.getSubCode() + ":" + aError.getSubMsg();
                }
                if(result) {
                    Log.d(TAG, resultStr);
                } else {
                    Log.w(TAG, resultStr);
                }

                //连接结果
                if(!result) {
                    //连接失败
                    cb.onOnlineResult(null, ERROR_MQTT_EXCEPTION);
                    return ;
                }

                //连接成功 ,调用ILop
                if(iSubDeviceChannel != null) {
                    // A successful connect still needs the channel's own online call. That call's
                    // success or failure decides the code passed to cb, and the channel is passed
                    // along in both cases.
                    iSubDeviceChannel.online(new ISubDeviceActionListener() {
                        @Override
                        public void onFailed(AError aError) {
                            //online失败
                            Log.w(TAG, "ISubDeviceChannel online fail.");
                            cb.onOnlineResult(iSubDeviceChannel, ERROR_MQTT_EXCEPTION);
                        }

                        @Override
                        public void onSuccess() {
                            //online成功
                            Log.d(TAG, "ISubDeviceChannel online success.");
                            cb.onOnlineResult(iSubDeviceChannel, NO_ERROR);
                        }
                    });
                }
            }

            @Override
            public void onDataPush(String s, AMessage aMessage) {
                Log.d(TAG, "onDataPush s:" + s);
            }

            @Override
            public String getSignMethod() {
                return "sha256";
            }
        };
        // Starts the asynchronous connect; results arrive only through
        // connectListener.onConnectResult.
        GatewayChannel.getInstance().addSubDeviceForILopGlobal(iSubDeviceInfo, connectListener);
    }

    /**
     * Reads the module version over Bluetooth. If it converts to a non-empty activation value,
     * publishes it as the SYS_ALIOS_ACTIVATION attribute through the sub-device channel. Nothing
     * is returned to the caller, and failures are only logged.
     */
    public static void reportAliosActiviteData(final IBreezeDevice breezeDevice, final DeviceInfo deviceInfo, final ISubDeviceChannel iSubDeviceChannel) {
        BreezeDevice device = (BreezeDevice)breezeDevice;
        //获取版本号  Start
        List<TLV.Element> tlvs = new ArrayList<TLV.Element>();
        // Type 1 is the field getDeviceInfo stores as version.
        tlvs.add(new TLV.Element((byte) 1, null));
        sendSysTlv(breezeDevice, tlvs, new OnTlvCallback() {
            @Override
            public void onTlvResult(int error, List<TLV.Element> resultTlvs) {
                String versionStr = "";
                if (error == NO_ERROR) {
                    // The first type-1 element wins. versionStr stays empty after a failed
                    // exchange or a reply without that element.
                    for (int i = 0; i < resultTlvs.size(); i++) {
                        TLV.Element element = resultTlvs.get(i);
                        if (element.type == 1) {
                            versionStr = new String(element.value);
                            break;
                        }
                    }
                }
                if (TextUtils.isEmpty(versionStr)) {
                    //沒取到，直接返回
                    Log.w(TAG, "get version fail");
                } else {
                    Log.d(TAG, "version:" + versionStr);
                    String uploadVersion = BreezeHelper.aliosVersion2uploadVersion(versionStr);
                    // A version without the activation marker converts to an empty string, so
                    // nothing is published.
                    if (TextUtils.isEmpty(uploadVersion)) {
                        //没有激活值，直接返回
                        Log.w(TAG, "no AliOS data found.");
                        return;
                    }

                    //有激活值，上报mqtt
                    String topic = "/sys/" + deviceInfo.productKey + "/" + deviceInfo.deviceName + "/thing/deviceinfo/update";

                    // Payload shape: id, version "1.0", method thing.deviceinfo.update, and a
                    // params list with one attrKey/attrValue/domain map. It is published on the
                    // deviceinfo update topic built from productKey and deviceName; the id is a
                    // random long.
                    HashMap<String, Object> postData = new HashMap<>();
                    postData.put("id", new Random().nextLong());
                    postData.put("version", "1.0");
                    postData.put("method", "thing.deviceinfo.update");
                    List<Map<String, String>> params = new ArrayList<>();
                    Map<String, String> param = new HashMap<>();
                    param.put("attrKey", "SYS_ALIOS_ACTIVATION");
                    param.put("attrValue", uploadVersion);
                    param.put("domain", "SYSTEM");
                    params.add(param);
                    postData.put("params", params);
                    JSONObject jsonObject = new JSONObject(postData);
                    String payload = jsonObject.toJSONString();
                    Log.d(TAG, "payload:"+payload);
                    // The channel is the one doBindDevice brought online, so the upload goes out
                    // over that same sub-device session.
                    iSubDeviceChannel.uploadData(topic, payload, new ISubDeviceActionListener() {
                        @Override
                        public void onFailed(AError aError) {
                            Log.w(TAG, "reportAliosActiviteData fail. aError:" + aError);
                        }

                        @Override
                        public void onSuccess() {
                            Log.d(TAG, "reportAliosActiviteData success");
                        }
                    });
                }
            }
        });
        //获取版本号 End
    }

    /**
     * 上报版本号
     *
     * @param iotId
     */
    public static void reportVersion(String iotId, String version, final IoTCallback reportVersionCallback) {
        // 1. 版本号 version：版本号字符串。
        // 2. iotId：设备的唯一标识，例如发送MQTT消息上线成功的回调中的iotId值。
        Map<String, Object> requestParams = new HashMap<>();
        // Sends the version string for iotId to the OTA version API; the result goes straight to
        // reportVersionCallback.
        requestParams.put("iotId", iotId);
        requestParams.put("version", version);

        IoTRequest ioTRequest = new IoTRequestBuilder()
                .setApiVersion("1.0.1")
                .setAuthType("iotAuth")
                .setPath("/thing/ota/version/reportByUser")
                .setParams(requestParams)
                .build();
        IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();
        ioTAPIClient.send(ioTRequest, reportVersionCallback);
    }


    /**
     * 将设备版本号字符串转换为静默激活上报值
     *
     * @param data 以":"分隔的版本号字符串，第四个字段为"1"时表示阿里元数据
     * @return 参数无效或不是阿里元数据时返回空字符串，否则返回上报值
     */
    public static String aliosVersion2uploadVersion(String data) {
        // Worked example: "1.3.0:abc:x:1" splits into four fields and the fourth is "1". The first
        // field becomes 01, 03, 00 by padding one-digit parts; then the second field and "bt" are
        // appended, giving "010300abcbt".
        String resultData = "";
        String splitSymbol = ":";

        // data must be non-null. An empty string splits into one field and returns the empty
        // string, as does any input with fewer than four colon-separated fields.
        String[] items = data.split(splitSymbol);
        if (items == null || items.length < 4) {
            return resultData;
        }
        //确认是阿里数据
        if(!"1".equalsIgnoreCase(items[3])) {
            //不是阿里元数据
            return resultData;
        }

        //上报值，版本号去点
        StringBuilder resultBuilder = new StringBuilder();
        // 第一字段补0
        String[] versionNumbers = items[0].split("\\.");
        if (versionNumbers == null) {
            return resultData;
        }
        for (String versionNumber : versionNumbers) {
            // Only one-digit parts are padded; "10" and "123" are appended as they are, so the
            // result's length follows the input.
            if (versionNumber.length() == 1) {
                resultBuilder.append("0" + versionNumber);
            } else {
                resultBuilder.append(versionNumber);
            }
        }

        // The third field is not used; the fourth only decides whether a value is produced at all.
        resultBuilder.append(items[1]).append("bt");

        return resultBuilder.toString();
    }

    /**
     * Unbinding needs only productKey and deviceName. Without a deviceInfo, they are read from the
     * device first (which must then be a BreezeDevice), and a failed read ends as false with
     * ERROR_BLE_EXCEPTION. Unlike binding, no gateway connection is checked.
     */
    public static void unBindBreezeDevice(final IBreezeDevice breezeDevice, final DeviceInfo deviceInfo, final UnbindCallback unBindCallback) {
        //Step1.Node info
        if(deviceInfo == null) {
            getDeviceInfo(breezeDevice, new IDeviceInfoCallback() {
                @Override
                public void onDeviceInfo(DeviceInfo deviceInfo) {
                    if(deviceInfo != null) {
                        doUnbind(deviceInfo, unBindCallback);
                    } else {
                        unBindCallback.onUnbindResult(false, ERROR_BLE_EXCEPTION);
                    }
                }
            });
        } else {
            doUnbind(deviceInfo, unBindCallback);
        }
    }

    public static void doUnbind(final DeviceInfo deviceInfo, final UnbindCallback unBindCallback) {
        // A 200 code reports true with NO_ERROR. Any other code, a transport failure, or an
        // exception while reading the response reports false with ERROR_HTTP_EXCEPTION.
        Map<String, Object> map = new HashMap<>();
        map.put("productKey", deviceInfo.productKey);
        map.put("deviceName", deviceInfo.deviceName);

        Log.d(TAG, "unBindBreezeDevice params:" + JSON.toJSONString(map));

        IoTRequest ioTRequest = new IoTRequestBuilder()
                .setApiVersion("1.0.2")
                .addParam("params", map)
                .setAuthType("iotAuth")
                .setPath("/awss/subdevice/unbind")
                .setParams(map)
                .build();
        IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();
        ioTAPIClient.send(ioTRequest,
                new IoTCallback() {
                    @Override
                    public void onFailure(IoTRequest ioTRequest, Exception e) {
                        Log.w(TAG, "unBindBreezeDevice onFailure");
                        unBindCallback.onUnbindResult(false, ERROR_HTTP_EXCEPTION);
                    }

                    @Override
                    public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                        try {
                            if(ioTResponse.getCode() == 200) {
                                unBindCallback.onUnbindResult(true, NO_ERROR);
                            } else {
                                unBindCallback.onUnbindResult(false, ERROR_HTTP_EXCEPTION);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            unBindCallback.onUnbindResult(false, ERROR_HTTP_EXCEPTION);
                        }
                    }
                }
        );
    }

    /**
     * 通过此方法可以通过蓝牙透传的方式给模组发送TLV数据
     *
     * @param breezeDevice
     * @param tlvs
     * @param callback
     */
    public static void sendSysTlv(IBreezeDevice breezeDevice, List<TLV.Element> tlvs, final OnTlvCallback callback) {
        // The device must be a BreezeDevice; any other IBreezeDevice implementation throws
        // ClassCastException at the cast below.
        ALog.d(TAG, "sendSysTlv() called with: device = [" + breezeDevice + "], tlvs = [" + tlvs + "], callback = [" + callback + "]");
        final BreezeDevice device = (BreezeDevice)breezeDevice;
        // The TLV list is serialised by TLV.toPayload and sent as command SYS_CMD. The reply
        // payload is parsed back into elements only when the response error is 1.
        device.sendMessage(device.newMessage(BreezeHelper.SYS_CMD, TLV.toPayload(tlvs)),
                new IBreezeDevice.ResponseCallback() {
                    @Override
                    public void onResponse(int error, byte[] payload) {
                        // 1 表示发送成功
                        if (error == 1) {
                            List<TLV.Element> result = TLV.parse(payload);
                            callback.onTlvResult(NO_ERROR, result);
                        } else {
                            Log.w(TAG, "send " + "SYS_CMD" + " cmd failed. error:" + error);
                            // On failure the list is null, so callbacks must check the error
                            // before reading it, as each caller in this class does.
                            callback.onTlvResult(ERROR_BLE_EXCEPTION, null);
                        }
                    }
                }
        );
    }

    /**
     * 重载sendSysTlv接口
     * 通过此方法可以通过蓝牙透传的方式给模组发送TLV数据
     *
     * @param mixBleDevice
     * @param tlvs
     * @param callback
     */
    public static void sendSysTlv(MixBleDevice mixBleDevice, List<TLV.Element> tlvs, final OnTlvCallback callback) {
        // Same exchange as the IBreezeDevice overload, built through MixBleDevice.newMessage, with
        // the same rule that error 1 means success.
        ALog.d(TAG, "sendSysTlv() called with: device = [" + mixBleDevice + "], tlvs = [" + tlvs + "], callback = [" + callback + "]");
        mixBleDevice.sendMessage(mixBleDevice.newMessage(false, BreezeHelper.SYS_CMD, TLV.toPayload(tlvs)),
                new MixBleDevice.ResponseCallback() {
                    @Override
                    public void onResponse(int error, byte[] payload) {
                        // 1 表示发送成功
                        if (error == 1) {
                            List<TLV.Element> result = TLV.parse(payload);
                            callback.onTlvResult(NO_ERROR, result);
                        } else {
                            Log.w(TAG, "send " + "SYS_CMD" + " cmd failed. error:" + error);
                            callback.onTlvResult(ERROR_BLE_EXCEPTION, null);
                        }
                    }
                }
        );
    }

    ////////////////////////////////////////////////////////////
    // Interface and Class
    ////////////////////////////////////////////////////////////
    public static class DeviceInfo {
        /**
         * Device identity read from the module, plus the scan record it was found with. String
         * fields default to empty, so an absent TLV leaves "" rather than null; scanRecord stays
         * null until set.
         */
        public BreezeScanRecord scanRecord;
        public String deviceName = "";
        public String productKey = "";
        public String sign = "";      //hex string
        public String version = "";   //TLV返回的原始值
        public String random = "";    // hex string

        @Override
        public String toString() {
            return "productKey:" + productKey + " deviceName:" + deviceName + " random:" + random + " scanRecord:" + scanRecord;
        }
    }

    public interface IDeviceInfoCallback {
        public void onDeviceInfo(DeviceInfo deviceInfo);
    }

    /**
     * Successful bind outcome. subDeviceChannel is the online gateway channel on the doBindDevice
     * path and null when built by BreezeBindCallback.
     */
    public static class BindResult {
        public String iotId;
        public ISubDeviceChannel subDeviceChannel;

        @Override
        public String toString() {
            return "iotId:" + iotId + " subDeviceChannel:" + subDeviceChannel;
        }
    }

    /**
     * Receives either a BindResult with NO_ERROR or null with one of the error codes.
     */
    public interface BindCallback {
        public void onBindResult(BindResult result, int error);
    }

    /**
     * result is true only together with NO_ERROR.
     */
    public interface UnbindCallback {
        public void onUnbindResult(boolean result, int error);
    }

    /**
     * result is the parsed reply with NO_ERROR and null with ERROR_BLE_EXCEPTION.
     */
    public interface OnTlvCallback {
        void onTlvResult(int error, List<TLV.Element> result);
    }

    /**
     * On failure the channel is null when the gateway is not connected or the connect fails, and
     * non-null when the channel's own online call fails.
     */
    public interface OnlineCallback {
        public void onOnlineResult(ISubDeviceChannel iSubDeviceChannel, int error);
    }
}
