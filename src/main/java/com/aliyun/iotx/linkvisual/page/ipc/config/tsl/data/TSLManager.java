/*
 * Builds and caches, per product key, a Func object that records which camera functions and option
 * lists a device supports. The Func is parsed from a thing-model JSON whose "data" object holds
 * "services" and "properties". getTsl answers at once from the TSLDataManager memory cache, or
 * else from a serialized file in the app files directory, or else from a built-in default. In the
 * last two cases it also starts a cloud fetch that updates the cache and rewrites the file when
 * the result differs. init must run before any file method so that path is set; listener
 * registration is passed through to TSLDataManager.
 */
package com.aliyun.iotx.linkvisual.page.ipc.config.tsl.data;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.cmp.core.base.ARequest;
import com.aliyun.alink.linksdk.cmp.core.base.AResponse;
import com.aliyun.alink.linksdk.cmp.core.listener.IConnectSendListener;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.alink.linksdk.tmp.utils.CloudUtils;
import com.aliyun.alink.linksdk.tools.AError;
import com.aliyun.iotx.linkvisual.api.IPCManager;
import com.aliyun.iotx.linkvisual.page.ipc.config.tsl.bean.inter.Func;
import com.aliyun.iotx.linkvisual.page.ipc.config.tsl.bean.inter.base.FuncInfo;
import com.aliyun.iotx.linkvisual.page.ipc.config.tsl.bean.inter.base.InterParam;
import com.aliyun.iotx.linkvisual.page.ipc.config.tsl.bean.online.Property;
import com.aliyun.iotx.linkvisual.page.ipc.config.tsl.bean.online.TmpService;
import com.aliyun.iotx.linkvisual.page.ipc.config.tsl.bean.online.base.BaseData;
import com.aliyun.iotx.linkvisual.page.ipc.config.tsl.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TSLManager {

    /**
     * Log tag used by every Log call in this class except the SD-card check, which logs under its
     * own tag.
     */
    public static String TAG = "TSLManager";

    /**
     * Absolute path of the app's internal files directory, set by init. Serialized Func files are
     * stored here as productKey + ".txt", and hasConfiguration and getTslLocal look here.
     */
    public String path;

    private TSLManager() {
    }

    /**
     * Returns the one shared instance held by UIContrlHolder, which the JVM creates the first time
     * the holder class is loaded.
     */
    public static TSLManager getInstance() {
        return UIContrlHolder.TSL_MANAGER;
    }

    public static class UIContrlHolder {
        public static TSLManager TSL_MANAGER = new TSLManager();
    }

    /**
     * Overwrites productKey + ".txt" in the external storage root with str encoded in the platform
     * default charset. The local path declared below shadows the field, so this file is not the
     * one hasConfiguration checks. When storage is not mounted it logs and returns without writing
     * anything.
     */
    public void savaFileToSD(String productKey, String str) {// 往路径下绑定的文件写入String类型的数据
        String sdStatus = Environment.getExternalStorageState();
        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            Log.e("DownstreamConnectorSDK", "SD卡不存在或者不可读写");
            return;
        }
        FileOutputStream os = null;
        try {
            // Canonical path of the external storage directory, for example /storage/emulated/0,
            // joined with "/pk.txt" for product key "pk".
            String path = Environment.getExternalStorageDirectory()
                    .getCanonicalPath()
                    + "/"
                    + productKey + ".txt";
            File file = new File(path);
            // Creates any missing parent directories and the empty file before the stream opens;
            // the return values of mkdirs and createNewFile are not checked.
            if (!file.exists()) {
                File dir = new File(file.getParent());
                dir.mkdirs();
                file.createNewFile();
            }
            // Append mode false truncates an existing file, so each call replaces the earlier JSON
            // rather than adding to it.
            os = new FileOutputStream(path, false);// 文件存在则覆盖,不存在则自己创建
            os.write(str.getBytes());
            os.close();
        } catch (IOException e) {
            // On failure the stream is closed quietly first, so the file handle is released before
            // the exception leaves the method.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ignored) {
                }
            }
            // sneakyThrow never returns; the throw keyword only tells the compiler that this path
            // ends. The original IOException reaches the caller unchecked.
            throw sneakyThrow(e);
        }
    }

    /**
     * Must be called with a Context before hasConfiguration, getTslLocal, getTsl or the online
     * fetch save. Until then path is null and the file paths start with "null".
     */
    public void init(Context context) {
        path = context.getFilesDir().getAbsolutePath();
    }

    /**
     * 序列化保存func到des,并以JSON写一份到SD卡
     */
    public void save(final String productKey, final String des, final Func func) {

        ObjectOutputStream oos = null;
        try {
            // des is a full file path; save is always called here with path + "/" + productKey +
            // ".txt", the same file that read and hasConfiguration use.
            File file = new File(des);
            oos = new ObjectOutputStream(new FileOutputStream(file));
            Log.d(TAG, "func:" + func.toString());
            oos.writeObject(func);
            // The JSON copy is written only after writeObject succeeds. An IOException thrown by
            // savaFileToSD is caught by the catch below, because sneakyThrow passes the checked
            // exception through unchanged.
            savaFileToSD(productKey, com.alibaba.fastjson.JSON.toJSONString(func));
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.toString());
        } finally {
            // Closing in finally flushes the buffered serialized bytes, so the object file is
            // finished even when the SD copy fails.
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {

                }
            }
        }
    }

    /**
     * Deserializes a Func from des. Any failure, such as a missing file, a stream that is not a
     * Func, or a class mismatch, is logged and gives null instead of an exception.
     */
    public Func read(String des) {
        ObjectInputStream bis = null;
        try {
            bis = new ObjectInputStream(new FileInputStream(new File(des)));
            return (Func) bis.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.toString());
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 注册异步监听
     */
    public void registerTSLChangedListener(String productKey, ITSLChangeListener listener) {
        // Empty product keys and null listeners are ignored, so TSLDataManager only gets complete
        // registrations.
        if (!TextUtils.isEmpty(productKey) && listener != null) {
            TSLDataManager.getInstance().registerChangedListener(productKey, listener);
        }
    }


    /**
     * 反注册异步监听
     */
    public void unregisterTSLChangedListener(String productKey, ITSLChangeListener listener) {
        if (!TextUtils.isEmpty(productKey) && listener != null) {
            TSLDataManager.getInstance().unregisterChangedListener(productKey, listener);
        }
    }


    /**
     * Only checks that path/productKey.txt exists; it does not check that the file can be read
     * back as a Func. read still decides that later.
     */
    public boolean hasConfiguration(String productKey) {
        File file = null;
        boolean isExistFile = false;
        try {
            file = new File(path + File.separator + productKey + ".txt");
            isExistFile = file.exists();//判断文件是否存在
        } catch (Exception e) {
            return false;
        }
        if (!isExistFile) {
            return false;
        } else {
            return true;
        }
    }


    /**
     * Turns a property's dataType specs into one InterParam per spec entry, with the key first and
     * the value's string form second. For example, specs {"0":"x","1":"y"} give two entries in an
     * enabled FuncInfo. A property with no dataType or no specs gives a disabled FuncInfo with a
     * null list.
     */
    private FuncInfo getPropertyFuncInfo(Property property) {
        if (property.getDataType() != null
                && property.getDataType().getSpecs() != null) {
            LinkedList<InterParam> list = new LinkedList<>();
            // The unchecked cast assumes specs was parsed as a JSON object; the loop calls
            // toString on every value.
            Map<String, Object> map = (Map<String, Object>) property.getDataType().getSpecs();
            Set<String> keySet = map.keySet();
            for (String key : keySet) {
                list.add(new InterParam(key, map.get(key).toString()));
            }
            // The map's iteration order is not relied on. Lists with two or more entries are put
            // in order by InterParam's own natural ordering.
            if (list.size() > 1) {
                Collections.sort(list);
            }
            return new FuncInfo(true, list);
        } else {
            return new FuncInfo(false, null);
        }
    }


    /**
     * 读取本地保存的配置,没有时返回null
     */
    public Func getTslLocal(String iotId, String productKey) {

        Log.d(TAG, "getTsl in local ");
        // The existence check comes first so that a missing file returns null at once. When the
        // file exists but cannot be deserialized, read gives null and this method falls through to
        // null as well.
        if (hasConfiguration(productKey)) {
            Func func = read(path + File.separator + productKey + ".txt");
            if (func != null) {
                Log.d(TAG, "getTsl in local func:" + func.toString());
                return func;
            }
        }
        return null;
    }


    /**
     * Fetches the thing model through the device's panel cache. On a non-null parse result the
     * JSON is saved to disk right away, and then the listener is called. Every failure path,
     * including an unparsable result, calls onFailed once when a listener is given.
     */
    public void getTslOnline(final String iotId, final String productKey, final IGetTSLListener listener) {
        IPCManager.getInstance().getDevice(iotId).getPanelDevice().getTslByCache(new IPanelCallback() {

            @Override
            public void onComplete(boolean b, Object o) {
                // b is the success flag; o is only read when b is true, and its string form is
                // parsed as a JSON object.
                if (b) {
                    JSONObject object = JSON.parseObject(o.toString());
                    LogUtil.e(TAG, o.toString());
                    if (object != null) {
                        // Only the "data" object is passed to processTSL; a missing "data" key
                        // gives null there, and so onFailed.
                        JSONObject data = object.getJSONObject("data");
                        Func func = processTSL(data);
                        if (func != null) {
                            save(productKey, path + File.separator + productKey + ".txt", func);
                            if (listener != null) {
                                listener.onCompleted(func);
                            }
                        } else {
                            if (listener != null) {
                                listener.onFailed();
                            }
                        }
                    } else if (listener != null) {
                        listener.onFailed();
                    }
                } else {
                    if (listener != null) {
                        listener.onFailed();
                    }
                }
            }
        });
    }

    /**
     * 同步远端,失败时按retry重试一次
     */
    public void getTslOnlineWithRetry(final String iotId, final String productKey, final Boolean retry, final IGetTSLListener listener) {
        // Asks the cloud for the thing model. When retry is true, each failure (no response, no
        // data, an unparsable body or a body with no known identifiers) calls this method again
        // once with retry false. So there are at most two requests, and onFailed is called only
        // after the second one fails. Unlike getTslOnline, this method does not save; the caller
        // decides what to do.
        Log.d(TAG, "getTsl in getTslOnlineWithRetry  retry:" + retry);
        CloudUtils.getTsl(iotId, new IConnectSendListener() {
            @Override
            public void onResponse(ARequest aRequest, AResponse aResponse) {
                // A missing response or payload counts as a failure and goes through the retry
                // rule without parsing.
                if (aResponse == null || aResponse.data == null) {
                    if (retry) {
                        getTslOnlineWithRetry(iotId, productKey, false, listener);
                    } else {
                        if (listener != null) {
                            listener.onFailed();
                        }
                    }
                    return;
                }
                String tsl = String.valueOf(aResponse.data);
                LogUtil.e(TAG, tsl);
                // A body that fastjson parses to null, such as an empty string, skips this block
                // and falls to the retry logic at the end.
                JSONObject object = JSON.parseObject(tsl);
                if (object != null) {
                    JSONObject data = object.getJSONObject("data");
                    Func func = processTSL(data);
                    // onCompleted is only ever called with a non-null Func, which the getTsl
                    // listener relies on when it compares and stores the result.
                    if (func != null) {
                        if (listener != null) {
                            listener.onCompleted(func);
                        }
                        return;
                    } else {
                        if (retry) {
                            getTslOnlineWithRetry(iotId, productKey, false, listener);
                            return;
                        } else {
                            if (listener != null) {
                                listener.onFailed();
                            }
                            return;
                        }
                    }
                }
                // Reached only when the payload parsed to null; it uses the same retry-once rule
                // as the other failure branches.
                if (retry) {
                    getTslOnlineWithRetry(iotId, productKey, false, listener);
                } else if (listener != null) {
                    listener.onFailed();
                }
            }

            @Override
            public void onFailure(ARequest aRequest, AError aError) {
                // Transport errors are treated like bad payloads: one more attempt when retry is
                // true, otherwise onFailed.
                if (retry) {
                    getTslOnlineWithRetry(iotId, productKey, false, listener);
                } else {
                    if (listener != null) {
                        listener.onFailed();
                    }
                }
            }
        });
    }

    /**
     * 先取缓存或本地配置返回,再异步从远端更新
     */
    public Func getTsl(String iotId, final String productKey) {

        // A cached Func is returned at once and no cloud fetch is started; only the first call for
        // a product key after the cache is empty starts a refresh.
        if (TSLDataManager.getInstance().hasFunc(productKey)) {
            Log.d(TAG, "getTsl in cache");
            return TSLDataManager.getInstance().GetFunc(productKey);
        } else {
            // iotId is not used by the local lookup, which depends only on productKey and the path
            // set by init.
            Func curFunc = getTslLocal(iotId, productKey);
            if (curFunc == null) {
                //连默认配置都没有,那么返回一个默认配置
                curFunc = getDefaultFunc();
            }
            // The fallback value is cached before the async request starts. This lets the listener
            // compare the cloud result against it, and lets repeat calls return it without
            // starting another fetch.
            TSLDataManager.getInstance().addFunc(productKey, curFunc);
            // retry true allows one more request if the first one fails.
            getTslOnlineWithRetry(iotId, productKey, true, new IGetTSLListener() {
                @Override
                public void onCompleted(Func func) {
                    Func configFunc = TSLDataManager.getInstance().GetFunc(productKey);
                    // The file is rewritten only when the cloud Func differs by equals from the
                    // cached one. For example, a default Func followed by a matching cloud Func
                    // logs "no change" and writes nothing.
                    if (func != null && !func.equals(configFunc)) {
                        Log.d(TAG, "getTsl getTslOnline has change");
                        save(productKey, path + File.separator + productKey + ".txt", func);
                    } else {
                        Log.d(TAG, "getTsl getTslOnline no change");
                    }
                    // The cache is updated even when nothing changed, so later getTsl calls return
                    // the cloud instance.
                    TSLDataManager.getInstance().updateFunc(productKey, func);
                }

                @Override
                public void onFailed() {
                    Log.e(TAG, "getTsl getTslOnline onFailed");
                }
            });
            // Callers get the local or default Func now; the cloud version replaces it in the
            // cache later, and this return value is not updated.
            return curFunc;
        }
    }

    /**
     * Builds a Func with every function this class knows enabled and fixed option lists. getTsl
     * uses it when no cache entry and no readable local file exist.
     */
    public Func getDefaultFunc() {
        Log.d(TAG, "getTsl return default ");
        Func func = new Func();
        func.setReboot(new FuncInfo(true, null));
        LinkedList<InterParam> list = new LinkedList<>();
        // By the bit-string rule in parseServices, the first argument is the value and
        // "actionType" is the description; "1111000000" marks action types 0 to 3 as supported.
        InterParam param = new InterParam("1111000000", "actionType");
        list.add(param);
        func.setPtzActionControl(new FuncInfo(true, list));
        func.setQueryMonthRecord(new FuncInfo(true, null));
        func.setFormatStorageMedium(new FuncInfo(true, null));
        func.setPtzCalibrate(new FuncInfo(true, null));
        func.setStartVoiceIntercom(new FuncInfo(true, null));

        // The same list instance is given to both the main and sub stream settings, so a change to
        // one list shows in both.
        LinkedList<InterParam> qualityList = new LinkedList<>();
        qualityList.add(new InterParam("0", "流畅"));
        qualityList.add(new InterParam("1", "标清"));
        qualityList.add(new InterParam("2", "高清"));
        func.setStreamVideoQuality(new FuncInfo(true, qualityList));
        func.setSubStreamVideoQuality(new FuncInfo(true, qualityList));

        // Shared in the same way by motion and voice detection sensitivity; there are six levels,
        // with codes "0" to "5".
        LinkedList<InterParam> sensiList = new LinkedList<>();
        sensiList.add(new InterParam("0", "关闭"));
        sensiList.add(new InterParam("1", "最低档"));
        sensiList.add(new InterParam("2", "低档"));
        sensiList.add(new InterParam("3", "中档"));
        sensiList.add(new InterParam("4", "高档"));
        sensiList.add(new InterParam("5", "最高档"));
        func.setMotionDetectSensitivity(new FuncInfo(true, sensiList));
        func.setVoiceDetectionSensitivity(new FuncInfo(true, sensiList));

        LinkedList<InterParam> freqList = new LinkedList<>();
        freqList.add(new InterParam("0", "低频"));
        freqList.add(new InterParam("1", "中频"));
        freqList.add(new InterParam("2", "高频"));
        func.setAlarmFrequencyLevel(new FuncInfo(true, freqList));

        LinkedList<InterParam> imageFlipList = new LinkedList<>();
        imageFlipList.add(new InterParam("0", "正常状态"));
        imageFlipList.add(new InterParam("1", "翻转状态"));
        func.setImageFlipState(new FuncInfo(true, imageFlipList));


        LinkedList<InterParam> recordModList = new LinkedList<>();
        recordModList.add(new InterParam("0", "不录像"));
        recordModList.add(new InterParam("1", "事件录像"));
        recordModList.add(new InterParam("2", "全天录像"));
        func.setStorageRecordMode(new FuncInfo(true, recordModList));

        LinkedList<InterParam> dayNightMdeList = new LinkedList<>();
        dayNightMdeList.add(new InterParam("0", "白天模式"));
        dayNightMdeList.add(new InterParam("1", "夜晚模式"));
        dayNightMdeList.add(new InterParam("2", "自动模式"));
        func.setDayNightMode(new FuncInfo(true, dayNightMdeList));
        func.setStorageStatus(new FuncInfo(true, null));

        func.setMicSwitch(new FuncInfo(true, null));
        func.setAlarmNotifyPlan(new FuncInfo(true, null));

        func.setSpeakerSwitch(new FuncInfo(true, null));
        func.setStatusLightSwitch(new FuncInfo(true, null));
        func.setAlarmSwitch(new FuncInfo(true, null));
        func.setEncryptSwitch(new FuncInfo(true, null));

        func.setStorageTotalCapacity(new FuncInfo(true, null));
        func.setStorageRemainCapacity(new FuncInfo(true, null));
        func.setAlarmPromptSwitch(new FuncInfo(true, null));
        func.setIpcVersion(new FuncInfo(true, null));
        return func;
    }

    /**
     * 解析TSL中的信息
     */
    public Func processTSL(JSONObject data) {
        // Starts from an empty Func; only the functions whose identifiers match below are set, and
        // the others keep whatever Func's constructor gives them.
        Func func = new Func();
        // The result is non-null only if at least one service or property identifier is
        // recognized. For example, data with only the property "foo" gives null, and callers treat
        // that as a failed fetch.
        boolean enable = false;
        if (data != null) {
            // Services and properties are handled on their own, so a model may have either one or
            // both. Missing keys, null arrays or empty lists are skipped without error.
            if (data.containsKey("services")) {
                JSONArray services = data.getJSONArray("services");
                //遍历 services
                if (services != null) {
                    // The array is serialized and parsed again to get typed TmpService beans.
                    List<TmpService> listServices = JSON.parseArray(services.toJSONString(), TmpService.class);
                    //开始解析service
                    if (listServices != null && !listServices.isEmpty()) {
                        boolean servicesEnable = parseServices(func, listServices);
                        if (servicesEnable) {
                            enable = true;
                        }
                    }
                }
            }
            if (data.containsKey("properties")) {
                JSONArray properties = data.getJSONArray("properties");

                //遍历 properties
                if (properties != null) {
                    List<Property> listProperties = JSON.parseArray(properties.toJSONString(), Property.class);
                    //开始解析property
                    if (listProperties != null && !listProperties.isEmpty()) {
                        boolean propertiesEnable = parseProperties(func, listProperties);
                        if (propertiesEnable) {
                            enable = true;
                        }
                    }
                }
            }
        }
        if (!enable) {
            return null;
        }
        return func;
    }

    /**
     * 解析属性信息
     */
    private boolean parseProperties(Func func, List<Property> listProperties) {
        // Identifiers are compared in lower case, so "StreamVideoQuality" and "streamvideoquality"
        // match the same case. Option-list properties copy their specs through
        // getPropertyFuncInfo, and switch-like ones are simply marked enabled with no list. If an
        // identifier appears twice, the later property wins.
        boolean enable = false;
        for (Property property : listProperties) {
            // Properties with no identifier, or identifiers not listed below, do not affect the
            // result or the return value.
            if (!TextUtils.isEmpty(property.getIdentifier())) {
                String name = property.getIdentifier().toLowerCase();
                switch (name) {
                    case "streamvideoquality":
                        func.setStreamVideoQuality(getPropertyFuncInfo(property));
                        enable = true;
                        break;
                    case "substreamvideoquality":
                        func.setSubStreamVideoQuality(getPropertyFuncInfo(property));
                        enable = true;
                        break;
                    case "alarmswitch":
                        func.setAlarmSwitch(new FuncInfo(true, null));
                        enable = true;
                        break;
                    case "motiondetectsensitivity":
                        func.setMotionDetectSensitivity(getPropertyFuncInfo(property));
                        enable = true;
                        break;
                    case "alarmfrequencylevel":
                        func.setAlarmFrequencyLevel(getPropertyFuncInfo(property));
                        enable = true;
                        break;
                    case "imageflipstate":
                        func.setImageFlipState(getPropertyFuncInfo(property));
                        enable = true;
                        break;
                    case "micswitch":
                        func.setMicSwitch(new FuncInfo(true, null));
                        enable = true;
                        break;
                    case "alarmnotifyplan":
                        func.setAlarmNotifyPlan(new FuncInfo(true, null));
                        enable = true;
                        break;
                    case "voicedetectionsensitivity":
                        func.setVoiceDetectionSensitivity(getPropertyFuncInfo(property));
                        enable = true;
                        break;
                    case "speakerswitch":
                        func.setSpeakerSwitch(new FuncInfo(true, null));
                        enable = true;
                        break;
                    case "statuslightswitch":
                        func.setStatusLightSwitch(new FuncInfo(true, null));
                        enable = true;
                        break;
                    case "storagerecordmode":
                        func.setStorageRecordMode(getPropertyFuncInfo(property));
                        enable = true;
                        break;
                    case "storagestatus":
                        func.setStorageStatus(new FuncInfo(true, null));
                        enable = true;
                        break;
                    case "daynightmode":
                        func.setDayNightMode(getPropertyFuncInfo(property));
                        enable = true;
                        break;
                    case "encryptswitch":
                        func.setEncryptSwitch(new FuncInfo(true, null));
                        enable = true;
                        break;
                    case "storagetotalcapacity":
                        func.setStorageTotalCapacity(new FuncInfo(true, null));
                        enable = true;
                        break;
                    case "storageremaincapacity":
                        func.setStorageRemainCapacity(new FuncInfo(true, null));
                        enable = true;
                        break;
                    case "alarmpromptswitch":
                        func.setAlarmPromptSwitch(new FuncInfo(true, null));
                        enable = true;
                        break;
                    case "ipcversion":
                        func.setIpcVersion(new FuncInfo(true, null));
                        enable = true;
                        break;
                    default:
                        break;
                }

            }
        }
        return enable;
    }

    /**
     * 解析Service信息
     */
    private boolean parseServices(Func func, List<TmpService> listServices) {
        // Works like parseProperties for services: the lowercased identifier picks the function
        // and each match sets enable. Only ptzactioncontrol reads the service's input data.
        boolean enable = false;
        for (TmpService service : listServices) {
            if (!TextUtils.isEmpty(service.getIdentifier())) {
                String serviceName = service.getIdentifier().toLowerCase();
                switch (serviceName) {
                    case "reboot":
                        func.setReboot(new FuncInfo(true, null));
                        enable = true;
                        break;
                    case "ptzactioncontrol":
                        //解析inputData  actionType
                        JSONArray inputDataJson = JSON.parseArray(service.getInputData().toString());
                        List<BaseData> baseDataJson = JSON.parseArray(inputDataJson.toJSONString(), BaseData.class);
                        InterParam param = new InterParam();
                        param.setDesc("actionType");
                        // Stays empty when no input is named actiontype, or when that input's
                        // specs are null. The PTZ FuncInfo is still enabled, but then it holds an
                        // empty value.
                        String value = "";
                        for (BaseData base : baseDataJson) {
                            if (!TextUtils.isEmpty(base.getIdentifier())) {
                                String actionType = base.getIdentifier().toLowerCase();
                                if ("actiontype".equals(actionType) && base.getDataType() != null) {
                                    Map<String, Object> map = (Map<String, Object>) base.getDataType().getSpecs();
                                    if (map == null) continue;
                                    else {
                                        // 每一位表示对应的actionType(0-9)是否支持
                                        char[] resultArray = {'0', '0', '0', '0', '0', '0', '0', '0', '0', '0'};
                                        for (int i = 0; i < 10; i++) {
                                            if (map.containsKey("" + i)) {
                                                resultArray[i] = '1';
                                            }
                                        }
                                        // If several inputs are named actiontype, each one that
                                        // has specs replaces value, so the last such input decides
                                        // the result.
                                        value = new String(resultArray);
                                    }
                                }
                            }
                        }
                        param.setValue(value);
                        LinkedList<InterParam> params = new LinkedList<>();
                        params.add(param);
                        // The single InterParam uses the same value/description form as the
                        // default Func, so readers of the PTZ list get one entry either way.
                        func.setPtzActionControl(new FuncInfo(true, params));
                        enable = true;
                        break;
                    case "querymonthrecord":
                        func.setQueryMonthRecord(new FuncInfo(true, null));
                        enable = true;
                        break;
                    case "formatstoragemedium":
                        func.setFormatStorageMedium(new FuncInfo(true, null));
                        enable = true;
                        break;
                    case "ptzcalibrate":
                        func.setPtzCalibrate(new FuncInfo(true, null));
                        enable = true;
                        break;
                    case "startvoiceintercom":
                        func.setStartVoiceIntercom(new FuncInfo(true, null));
                        enable = true;
                        break;
                    default:
                        break;
                }

            }
        }
        return enable;
    }

    // 不声明受检异常直接抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
