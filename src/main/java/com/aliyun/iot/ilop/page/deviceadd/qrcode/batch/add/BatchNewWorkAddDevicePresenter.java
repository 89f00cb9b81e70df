/*
 * Runs a batch device add in two phases: wait for the shared BatchSeachTask discovery to end, then
 * provision the found devices through AddDeviceBiz and bind each one to the user. starTime must be
 * called first; it starts a one-second Timer that advances useTime, drives the progress bar and
 * polls for discovery end. Each found device gets a BatchDeviceInfo entry whose bindType and
 * bindOver flags are updated from provisioning and bind callbacks. Whenever every entry is
 * bindOver, or time runs out, batchDeviceBindOver stops provisioning and sends the view to a
 * success or fail screen on the UI thread.
 */
package com.aliyun.iot.ilop.page.deviceadd.qrcode.batch.add;

import android.text.TextUtils;

import com.aliyun.alink.business.devicecenter.api.add.AddDeviceBiz;
import com.aliyun.alink.business.devicecenter.api.add.BatchDiscoveryParams;
import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.business.devicecenter.api.add.IAddDeviceListener;
import com.aliyun.alink.business.devicecenter.api.add.ProvisionStatus;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.event.RefreshMyDeviceEvent;
import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.ilop.page.bind.Device;
import com.aliyun.iot.ilop.page.bind.DeviceBindBusiness;
import com.aliyun.iot.ilop.page.bind.OnBindDeviceCompletedListener;
import com.aliyun.iot.ilop.page.device.add.qrcode.R;
import com.aliyun.iot.utils.OtaOfflineHelper;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class BatchNewWorkAddDevicePresenter implements BatchNewWorkAddDeviceContract.Presenter{
    public static final String TAG = "provision-BatchNewWorkP";
    /**
     * 发现与添加的总等待时间（秒）
     */
    public static final int SEACH_AND_ADD_WAIT_TIME = 120;
    public WeakReference<BatchNewWorkAddDeviceContract.View> view;
    public static final String BATCH_DISCOVERY_PARAMS_KEY = "BATCH_DISCOVERY_PARAMS_KEY";
    public int devcieCount;
    /**
     * Starts at 1 and grows by one per bound device, on the UI thread; the label pairs it with the
     * found count plus one, so 3 found devices with none bound show "1/4".
     */
    public int successCount = 1;
    public long starSeachTime;
    public long useTime;
    /**
     * Seconds in the first progress phase, which fills 0–30%; the rest of the 120 s fills 30–99%.
     */
    public long time1 = 20;
    public float scale1 = 0;
    public float scale2 = 0 ;
    public int progressTime = 0;
    public Timer timer;
    public boolean taskIsSeach = false;

    public boolean isStartBind = false;
    /**
     * Extra seconds past the 120 s limit that the timer waits for unfinished devices before
     * failing them.
     */
    public int overflowTime = 10;
    /**
     * initSeachList replaces this with a new list holding one entry per discovered device.
     */
    public List<BatchDeviceInfo> batchDeviceInfoList = new CopyOnWriteArrayList<>();
    public ArrayList<String> mSuccessDeviceIotIDs = new ArrayList<>();
    public boolean isDeviceBindOver = false;


    public BatchNewWorkAddDevicePresenter(BatchNewWorkAddDeviceContract.View view){
        this.view = new WeakReference<>(view);
        initTimeScale();
    }

    /**
     * 初始化
     */
    private void initTimeScale(){
        // With time1 = 20: scale1 = 30/20 = 1.5% per second and scale2 = 69/100 = 0.69% per
        // second, so progress reaches 30 at 20 s and 99 at 120 s.
        scale1 = 30f/(time1*1f);
        scale2 = 69f/((SEACH_AND_ADD_WAIT_TIME-time1)*1f);
    }



    /**
     * 初始化列表
     */
    private void initSeachList(){
        batchDeviceInfoList = new ArrayList<>();
        List<DeviceInfo> foundDeviceList = BatchSeachTask.getBatchSeachTask().getFoundDeviceList();
        if(foundDeviceList != null){
            for(DeviceInfo deviceInfo : foundDeviceList){
                BatchDeviceInfo batchDeviceInfo = new BatchDeviceInfo();
                batchDeviceInfo.setBindOver(false);
                // -99 marks "not started"; the other codes set here are 1 provisioned, 2 bound, -1
                // provisioning failure and -2 bind failure.
                batchDeviceInfo.setBindType(-99);
                batchDeviceInfo.setDeviceInfo(deviceInfo);
                batchDeviceInfoList.add(batchDeviceInfo);
            }
        }
    }

    /**
     * 所有设备绑定完成
     */
    private boolean allDeviceBindOver(){
        // A null or empty list counts as all finished, so with no found devices the first
        // completion check ends the batch.
        if(batchDeviceInfoList != null && batchDeviceInfoList.size() > 0){
            for(BatchDeviceInfo info:batchDeviceInfoList){
                if(!info.isBindOver()){
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 所有设备绑定成功
     */
    private boolean allDeviceBindSuccess(){
        // Only bindType 2 counts as success; an empty list returns true and leads to the success
        // screen.
        for(BatchDeviceInfo info:batchDeviceInfoList){
            if(info.getBindType() != 2){
                return false;
            }
        }
        return true;
    }



    /**
     * 更新进度条
     */
   private void progress(){
       // Example: useTime 10 gives round(15) = 15; useTime 30 gives round(10 × 0.69) + 30 = 7 + 30
       // = 37; useTime 120 gives 69 + 30 = 99.
       if(useTime<=time1){
           progressTime = Math.round(useTime*scale1);
       }else {
           progressTime = Math.round((useTime - time1) * scale2) + 30;
       }
       if(view != null && view.get() != null){
           view.get().updataProgressTime(progressTime);
       }
   }




    /**
     * 发现已经完成，开始添加
     */
    private void deviceSeachEnd() {
        // Both the discovery listener and the timer's polling can report the end of the search, so
        // this flag makes the list build and provisioning start happen once.
        if (!isStartBind) {
            isStartBind = true;
            initSeachList();
            upDataLableTv();
            starDeviceAdd();
        }
    }

    /**
     * 更新标签文字
     */
    private void upDataLableTv(){
        if(BatchSeachTask.getBatchSeachTask().getFoundDeviceList() != null && BatchSeachTask.getBatchSeachTask().getFoundDeviceList().size() >0){
            devcieCount = BatchSeachTask.getBatchSeachTask().getFoundDeviceList().size();
            if (view != null && view.get() != null) {
                view.get().updataLableTv(String.format(AApplication.getInstance().getString(R.string.device_batch_device_adding) + " %s/%s", successCount + "", devcieCount + 1 + ""));
            }

        }
    }



    /**
     * 开始添加设备
     */
    private void starDeviceAdd(){
        // Sets the provisioning timeout and device template, which must be in place before
        // startAddDevice runs.
        buildDevcieInfo();
        AddDeviceBiz.getInstance().startAddDevice(AApplication.getInstance(), new IAddDeviceListener() {
            @Override
            public void onPreCheck(boolean isSuccess, DCErrorCode dcErrorCode) {
            }

            @Override
            public void onProvisionedResult(boolean isSuccess, final DeviceInfo deviceInfo, DCErrorCode dcErrorCode) {
                ILog.d(TAG, "onProvisionedResult. isSuccess:" + isSuccess + " deviceInfo:" + deviceInfo + " dcErrorCode:" + dcErrorCode);

                // A provisioned device is marked 1 and then bound; completion is checked in the
                // bind callbacks, not here.
                if (isSuccess) {
                    OtaOfflineHelper.clearOtaOfflineInfo(deviceInfo.productKey,deviceInfo.deviceName);
                    upDataDeviceListForNetWorkSuccess(deviceInfo);
                    bindDeviceToUser(deviceInfo);

                } else {
                    // A missing, empty or literal "null" code falls back to "101617". The failure
                    // is applied to every unfinished entry, not just one device.
                    if (null == dcErrorCode || TextUtils.isEmpty(dcErrorCode.code) || "null".equals(dcErrorCode.code)) {
                        ILog.d(TAG, "dcErrorCode.code=null");
                        upDataDeviceListForSDKOver("101617", AApplication.getInstance().getString(R.string.deviceadd_error_conn_wifi_timeout));
                    } else {
                        upDataDeviceListForSDKOver(dcErrorCode.code, AApplication.getInstance().getString(R.string.deviceadd_error_conn_wifi_timeout));
                    }

                    if (allDeviceBindOver()) {
                        batchDeviceBindOver();
                    }
                }
            }

            @Override
            public void onProvisionStatus(ProvisionStatus provisionStatus) {
            }

            @Override
            public void onProvisionPrepare(int provisionLoadingStatus) {
            }

            @Override
            public void onProvisioning() {
            }
        });
    }

    /**
     * 过程停止
     */
    private void batchDeviceBindOver(){
        // The flag makes stopping and navigation happen once, because the timer, the bind
        // callbacks, the provisioning callback and back() can all get here.
        if(!isDeviceBindOver){
            isDeviceBindOver = true;
            AddDeviceBiz.getInstance().stopAddDevice();
            if(allDeviceBindSuccess()){
                goToBatchDeviceSuccess();


            }else {
                goToBatchDeviceFail();

            }
        }

    }

    /**
     * 绑定
     * @param deviceInfo
     */
    private void bindDeviceToUser(final DeviceInfo deviceInfo) {
        DeviceBindBusiness business = new DeviceBindBusiness();
        Device device = new Device();
        device.pk = deviceInfo.productKey;
        device.dn = deviceInfo.deviceName;
        device.token = deviceInfo.token;
        device.linkType = deviceInfo.linkType;
        // Each bind uses a fixed Wi-Fi net type and an empty group id.
        device.netType = "NET_WIFI";
        business.setGroupId("");
        business.setDevice(device);
        business.bindDevice(new OnBindDeviceCompletedListener() {
            @Override
            public void doBindDevice() {
            }

            @Override
            public void onSuccess(String iotId, String dn, String pageRouterUrl) {
                // The iotId is stored on the callback's DeviceInfo so
                // upDataDeviceListForBindSuccess can copy it into the matching list entry.
                deviceInfo.id = iotId;
                if (mSuccessDeviceIotIDs == null) mSuccessDeviceIotIDs = new ArrayList<>();
                if (!TextUtils.isEmpty(iotId)) mSuccessDeviceIotIDs.add(iotId);
                ILog.e(TAG,"bindDevice:"+iotId);
                upDataDeviceListForBindSuccess(deviceInfo);
                if (allDeviceBindOver()) {
                    stopTimer();
                    batchDeviceBindOver();
                }
            }

            @Override
            public void onFailed(Exception e, String errorCode, String errorMessage) {
                ILog.d(TAG, "device bind failed");
                // An empty server message is replaced with a generic system-failure string, so the
                // fail screen always has text.
                if(TextUtils.isEmpty(errorMessage)){
                    errorMessage = AApplication.getInstance().getString(R.string.deviceadd_error_system_fail);
                }
                upDataDeviceListForBindFailed(deviceInfo, errorCode,errorMessage);
                if (allDeviceBindOver()) {
                    stopTimer();
                    batchDeviceBindOver();
                }
            }
        });
    }


    /**
     * 收集绑定成功的设备 id
     */
    private void getBindDeviceSuccessList() {
        List<String> deviceList = new ArrayList<>();
        for (BatchDeviceInfo deviceInfo : batchDeviceInfoList) {
            if (deviceInfo.getBindType() == 2) {
                deviceList.add(deviceInfo.getDeviceInfo().id);
            }
        }
    }


    /**
     * 构建设备信息 设置超时时间
     */
    private void buildDevcieInfo() {
        // 超过20秒 provsitionTimtOut 填充100
        // 否则 provsitionTimtOut 补齐到总等待时间

        int provsitionTimtOut;

        // Example: if the search ended after 8 s, the timeout is 120 − 8 = 112 s, so the whole
        // flow still ends at 120 s. If it ended after more than 20 s, the timeout is a flat 100 s.
        long userTimeForSeachOver = useTime;
        if (userTimeForSeachOver > time1) {
            provsitionTimtOut = 100;
        } else {
            provsitionTimtOut = (int) ((SEACH_AND_ADD_WAIT_TIME) - userTimeForSeachOver);
        }

        ILog.d(TAG, "provsitionTimtOut=" + provsitionTimtOut);
        AddDeviceBiz.getInstance().setProvisionTimeOut(provsitionTimtOut);
        // The template takes the product key and enrollee identity from the discovery parameters
        // and a fixed link type string.
        BatchDiscoveryParams seachInfo = BatchSeachTask.getBatchSeachTask().getDiscoveryParams();
        DeviceInfo info = new DeviceInfo();
        info.productKey = seachInfo.productKey;
        info.regProductKey = seachInfo.enrolleeProductKey;
        info.regDeviceName = seachInfo.deviceName;
        info.linkType = "ForceAliLinkTypeZeroInBatches";
        ILog.d(TAG,"bulid deviceifo :"+info.toString());
        AddDeviceBiz.getInstance().setDevice(info);
    }


    /**
     * 跳转成功
     */
    private void goToBatchDeviceSuccess() {
        ILog.d(TAG, "All devices are successfully networked");
        // Discovery data is cleared before the view moves on, so a later batch starts from an
        // empty task.
        BatchSeachTask.getBatchSeachTask().cleanData();
        ThreadTools.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sendRefreshMyDeviceEvent();
                if (view != null && view.get() != null) {
                    view.get().goToBatchDeviceSuccess(successCount, mSuccessDeviceIotIDs);
                }
            }
        });

    }


    /**
     * 通知刷新我的设备列表
     */
    private void sendRefreshMyDeviceEvent() {
        RefreshMyDeviceEvent event = new RefreshMyDeviceEvent();
        // The event is posted as sticky, so subscribers that register after this still receive it.
        EventBus.getDefault().postSticky(event);
    }

    /**
     * 跳转失败
     */
    private void goToBatchDeviceFail() {
        BatchSeachTask.getBatchSeachTask().cleanData();
        ILog.d(TAG, "Some devices have been successfully networked");
        ThreadTools.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sendRefreshMyDeviceEvent();
                if (view != null && view.get() != null) {
                    view.get().goToBatchDeviceFail(successCount, batchDeviceInfoList,mSuccessDeviceIotIDs);
                }
            }
        });
    }




    /**
     * Matches the first entry by deviceName, ignoring case. An entry that is already finished
     * keeps its state.
     */
    private void upDataDeviceListForNetWorkSuccess(DeviceInfo deviceInfo) {
        for (BatchDeviceInfo info : batchDeviceInfoList) {
            if (info.getDeviceInfo().deviceName.equalsIgnoreCase(deviceInfo.deviceName)) {
                if (!info.isBindOver()) {
                    ILog.d(TAG, "tag device:" + deviceInfo.deviceName + "->BIND_TYPE_NET_WORK_SUCCESS");
                    info.setBindType(1);
                } else {
                    ILog.d(TAG, "tag device:" + deviceInfo.deviceName + "->BIND_TYPE_NET_WORK_SUCCESS but bind over is true");
                }
                break;
            }
        }
    }

    private void upDataDeviceListForBindSuccess(DeviceInfo deviceInfo) {
        for (BatchDeviceInfo info : batchDeviceInfoList) {
            if (info.getDeviceInfo().deviceName.equalsIgnoreCase(deviceInfo.deviceName)) {
                // The id is copied even when the entry is already finished, so the view still sees
                // the iotId.
                info.getDeviceInfo().id = deviceInfo.id;
                if (!info.isBindOver()) {
                    ILog.d(TAG, "tag device:" + deviceInfo.deviceName + "->BIND_TYPE_USER_BIND_SUCCESS");
                    info.setBindType(2);
                    info.setBindOver(true);
                    // The count and label change run on the UI thread because upDataLableTv calls
                    // into the view.
                    ThreadTools.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            successCount += 1;
                            upDataLableTv();
                        }
                    });
                } else {
                    ILog.d(TAG, "tag device:" + deviceInfo.deviceName + "->BIND_TYPE_USER_BIND_SUCCESS but bind over is true");
                }
                break;
            }
        }
    }

    private void upDataDeviceListForBindFailed(DeviceInfo deviceInfo, String errorCode, String errorMessage) {
        for (BatchDeviceInfo info : batchDeviceInfoList) {
            if (info.getDeviceInfo().deviceName.equalsIgnoreCase(deviceInfo.deviceName)) {
                // Failures reported here come from binding, after provisioning succeeded, and are
                // marked -2.
                info.getDeviceInfo().id = deviceInfo.id;
                if (!info.isBindOver()) {
                    ILog.d(TAG, "tag device:" + deviceInfo.deviceName + "->BIND_TYPE_USER_BIND_FAULURE");
                    info.setBindType(-2);
                    info.setErrorMessage(errorMessage);
                    info.setDcErrorCode(errorCode);
                    info.setBindOver(true);
                } else {
                    ILog.d(TAG, "tag device:" + deviceInfo.deviceName + "->BIND_TYPE_USER_BIND_FAULURE but  bind over is true");
                }
                break;
            }
        }

    }

    /**
     * Applies the same error to every unfinished entry at once. It is used for provisioning
     * failure, for the forced timeout and for back().
     */
    private void upDataDeviceListForSDKOver(String errorCode, String errorMessage) {
        ALog.d(TAG, "do upDataDeviceListForSDKOver");
        for (BatchDeviceInfo info : batchDeviceInfoList) {
            if (!info.isBindOver()) {
                ILog.d(TAG, "tag device:" + info.getDeviceInfo().deviceName + "->BIND_TYPE_NET_WORK_FAULURE errorCode=" + errorCode);
                info.setBindType(-1);
                info.setDcErrorCode(errorCode);
                info.setErrorMessage(errorMessage);
                info.setBindOver(true);
            } else {
                ILog.d(TAG, "tag device:" + info.getDeviceInfo().deviceName + "->BIND_TYPE_NET_WORK_FAULURE  but bind over is true" + " errorCode=" + errorCode);
            }
        }

    }

    private void stopTimer(){
        if(timer != null){
            ILog.d(TAG, "stopTimer");
            // cancel stops future ticks. Nulling the field makes later calls only log, which
            // matters because the timer, the bind callbacks and back() can each call this.
            timer.cancel();
            timer = null;
        }else {
            ILog.d(TAG, "stopTimer timer=null");
        }
    }





    @Override
    public void detachView() {
        if(view != null && view.get() != null){
            // Clearing the reference makes every later view.get() return null, so callbacks that
            // arrive after detach skip UI updates.
            view.clear();
        }
    }

    @Override
    public void starTime() {
        // useTime is the number of whole seconds since discovery began. If that is more than 20,
        // it is capped at 20 (a search started 45 s ago shows 30%) and taskIsSeach stays false, so
        // the timer's polling will not fire.
        starSeachTime = BatchSeachTask.getBatchSeachTask().getStarSeachTime();
        useTime = (new Date().getTime() - starSeachTime) / 1000;
        if (useTime > time1) {
            useTime = time1;
        }else {
            ILog.d(TAG,"taskIsSeach:true");
            taskIsSeach = true;
        }
        ILog.d(TAG,"useTime="+ useTime);
        progress();
        timer = new Timer();
        // Ticks every second after a one-second delay, on the Timer's own thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // After 120 s the batch ends if every entry is finished. Otherwise it waits up to
                // overflowTime more ticks, and at 130 s it marks unfinished devices as timed out
                // and ends.
                if (useTime >= SEACH_AND_ADD_WAIT_TIME) {//跳转
                    if (allDeviceBindOver()) {
                        ILog.d(TAG, "Timer ends normally");
                        stopTimer();
                        batchDeviceBindOver();

                    } else {
                        if (useTime >= SEACH_AND_ADD_WAIT_TIME + overflowTime) {//强制结束
                            ILog.d(TAG, "timer userTime exceed max wait time do Forced end");
                            upDataDeviceListForSDKOver("101617", AApplication.getInstance().getString(R.string.deviceadd_error_conn_wifi_timeout));
                            stopTimer();
                            batchDeviceBindOver();

                        } else {
                            useTime += 1;
                            ILog.d(TAG, "timer over but allDeviceBindOver->false do wait");
                        }
                    }
                } else {//继续计时
                    useTime += 1;

                    // Polling for the search end and the progress update run on the UI thread.
                    // useTime keeps counting during the search, so the provisioning timeout later
                    // accounts for that time.
                    ThreadTools.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {//获取发现结束
                            // This catches the end of a search even if the listener never fires;
                            // clearing taskIsSeach stops further checks.
                            if (!BatchSeachTask.getBatchSeachTask().isSeaching() && taskIsSeach) {
                                ILog.d(TAG, "task is seach end");
                                taskIsSeach = false;
                                deviceSeachEnd();//发现结束  时间中依然计时
                            }
                            progress();
                        }
                    });
                }
            }
        }, 1000, 1000);
        // If discovery is still running, a listener also reports its end. Otherwise provisioning
        // starts right away.
        if(BatchSeachTask.getBatchSeachTask().isSeaching()){
            taskIsSeach = true;
            BatchSeachTask.getBatchSeachTask().setBatchSeachListener(new BatchSeachListener() {
                @Override
                public void onDeviceFound() {
                    ILog.d(TAG, "batch onDeviceFound");

                }

                @Override
                public void onDeviceSeachEnd() {
                    ILog.d(TAG, "batch onDeviceSeachEnd");
                    taskIsSeach = false;
                    deviceSeachEnd();

                }

                @Override
                public void onBatchSeachFail() {
                    ILog.d(TAG, " batch onBatchSeachFail");
                }
            });

            if(view != null && view.get() != null){
                view.get().updataLableTv(AApplication.getInstance().getString(R.string.device_searchin));
            }
        }else {
            taskIsSeach = false;
            deviceSeachEnd();
        }
    }


    @Override
    public void back(){
        // Aborting fails every unfinished device with an empty code. The fail screen is shown
        // unless every device had already bound.
        stopTimer();
        upDataDeviceListForSDKOver("",AApplication.getInstance().getString(R.string.batch_adding));
        batchDeviceBindOver();
    }

}
