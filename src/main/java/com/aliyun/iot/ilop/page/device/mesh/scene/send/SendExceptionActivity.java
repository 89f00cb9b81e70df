/*
 * Shows the devices or switch keys that failed after a scene send or a switch bind, and lets the
 * user retry or accept the result. The int extra TYPE_KEY picks the mode. Type 1 reads the "data"
 * extra as IdentifyListItemBean failures plus an iotId, and retries through active() and
 * bindSwtich. Any other value reads SendResultBean rows and retries through sendPost() and
 * synchronizeToDevcie. Both paths refill iotIdList, the adapter's row list, from SDK callbacks and
 * post view changes to the main thread handler. Full success opens SendSuccessActivity and
 * finishes; remaining failures redraw the list and the count.
 */
package com.aliyun.iot.ilop.page.device.mesh.scene.send;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.ailabs.iot.mesh.SceneTransaction;
import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.aliyun.iot.data.ResponseModel;
import com.aliyun.iot.ilop.BaseActivity;
import com.aliyun.iot.ilop.page.device.R;
import com.aliyun.iot.ilop.page.device.mesh.data.SendResultBean;
import com.aliyun.iot.meshscene.bean.IdentifyListItemBean;
import com.aliyun.iot.meshscene.bean.SightGroupTaskConfigDeviceBean;
import com.aliyun.iot.meshscene.bone.MeshBoneMessageHelper;
import com.aliyun.iot.meshscene.sdk.MeshSceneHelper;
import com.aliyun.iot.meshscene.sdk.MeshScenesManager;
import com.aliyun.iot.meshscene.sdk.MeshScenesManagerCallback;
import com.aliyun.iot.meshscene.task.device.SynchronizeSceneCallback;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 发送场景或绑定开关异常时的显示界面
 */
public class SendExceptionActivity extends BaseActivity implements View.OnClickListener {

    public DeviceSynOrSendExceptionAdapter adapter;
    public RecyclerView recyclerView;
    public TextView finishBtn;
    public TextView resetBtn;
    public List<SendResultBean> iotIdList;

    public LinearLayout layout_btn;
    public LinearLayout layout_try_again;
    public TextView titileTv;
    public TextView errorTv;
    public TextView contentDesTv;
    public ProgressBar loadingBar;

    public int type;

    public static final int DEVICE_TYPE = 1;//设备同步
    /**
     * Has the same value 1 as DEVICE_TYPE, so a check against either constant is true for the same
     * type: type 1 both builds the switch list in initView and retries through active().
     */
    public static final int BIND_TYPE = 1;//场景绑定开关

    public static final String TYPE_KEY = "TYPE_KEY";

    public String iotId;

    /**
     * Switch entries that failed the last bind; active() moves them into mIdentifyListItemBeanList
     * and empties this list, and onFailure refills it with the new failures.
     */
    public List<IdentifyListItemBean> failuerDataList;//重新按后的异常数据集合

    public static final String IOT_ID_KEY = "iotId";

    public SynchronizeSceneCallback synchronizeSceneCallback;

    /**
     * completeCount and identifyCount track finished and requested switch bindings; active()
     * resets both so isComplete() becomes true once per retry.
     */
    public int completeCount = 0;

    public int identifyCount = 0;

    /**
     * Switches sent in the current bind attempt; getItem() searches this list to map a failed
     * identify string back to its bean.
     */
    public List<IdentifyListItemBean> mIdentifyListItemBeanList;

    /**
     * Built on the first active() call and reused on later retries; it reads the activity's
     * fields, so each retry sees the counters that active() has just reset.
     */
    public SceneTransaction.SceneTransactionCallback sceneTransactionCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_syn_or_send_exception_layout);
        setAppBarColorWhite();
        // Defaults to 0 when the starter sets no TYPE_KEY, as SendIngActivity does, and 0 selects
        // the SendResultBean path.
        type = getIntent().getIntExtra(TYPE_KEY, 0);
        View backView  = findViewById(R.id.iv_back);
        backView.setOnClickListener(this);
        initView();
    }

    /**
     * 初始化数据
     */
    private void initView(){
        layout_btn = findViewById(R.id.layout_btn);
        layout_try_again = findViewById(R.id.layout_try_again);
        titileTv = findViewById(R.id.tv_title);
        errorTv = findViewById(R.id.tv_number_device_error);
        contentDesTv = findViewById(R.id.tv_content_des);
        loadingBar = findViewById(R.id.pb_loading);
        recyclerView = findViewById(R.id.recycler_view);
        finishBtn = findViewById(R.id.btn_finish);
        resetBtn = findViewById(R.id.btn_reset);

        finishBtn.setOnClickListener(this);
        resetBtn.setOnClickListener(this);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        // JSON array of failures whose element class depends on type.
        String iotIdListString = getIntent().getStringExtra("data");
        iotIdList = new ArrayList<>();
        if (type == DEVICE_TYPE){
            // For type 1 the failures are switch items; getNewList() converts each one into a
            // display row in iotIdList.
            failuerDataList = JSON.parseArray(iotIdListString, IdentifyListItemBean.class);
            iotId = getIntent().getStringExtra(IOT_ID_KEY);
            getNewList();
            titileTv.setText(getString(R.string.mesh_scenes_device_syn_fail));
        }else {
            iotIdList = JSON.parseArray(iotIdListString, SendResultBean.class);
            titileTv.setText(getString(R.string.mesh_scenes_send_task_to_device_error_title));
        }

        showTitle();
        // No adapter is attached when parsing gave no list.
        if (iotIdList != null){
            adapter = new DeviceSynOrSendExceptionAdapter(iotIdList);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * 发送场景
     */
    private void sendPost(){
        // Starts the retry with an empty row list, so only failures reported by this sync are
        // shown.
        iotIdList.clear();
        synchronizeSceneCallback = new SynchronizeSceneCallback() {
            @Override
            public void start() {
            }

            @Override
            public void complete(final boolean isSuccess) {
                Log.i("MeshScenesTag","complete:"+isSuccess);
                // View changes are posted to the main thread handler so they run on the UI thread
                // whatever thread calls complete().
                ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (isSuccess){
                            //成功
                            finish();
                            // Opens the success page without TYPE_KEY, so it shows the scene-sent
                            // text and posts the code-200 event when the user leaves it.
                            startActivity(new Intent(SendExceptionActivity.this,SendSuccessActivity.class));
                        }else {
                            loadingBar.setVisibility(View.GONE);
                            layout_try_again.setVisibility(View.GONE);
                            layout_btn.setVisibility(View.VISIBLE);
                            showTitle();
                            // Rows collected by jobFailure during this sync become the new list.
                            adapter.update(iotIdList);
                        }
                    }
                });
            }

            @Override
            public void jobFailure(SightGroupTaskConfigDeviceBean sightGroupTaskConfigDeviceBean, int errorCode, String errorMessage) {
                Log.i("MeshScenesTag","jobFailure:"+errorMessage);
                Log.i("MeshScenesTag","jobFailure:"+JSON.toJSONString(sightGroupTaskConfigDeviceBean));
                // Skips a device that is already listed, so repeated failures for the same iotId
                // add a single row.
                for (int i = 0; i < iotIdList.size(); i++) {
                    if (iotIdList.get(i).getIotId().equals(sightGroupTaskConfigDeviceBean.getIotId()))return;//已经存在就不再添加了
                }
                SendResultBean bean = new SendResultBean();
                bean.setCode(errorCode);
                bean.setIotId(sightGroupTaskConfigDeviceBean.getIotId());
                bean.setNickName(sightGroupTaskConfigDeviceBean.getNickName());
                bean.setMessage(errorMessage);
                bean.setMac(SendResultBean.getMac(sightGroupTaskConfigDeviceBean.getMac()));
                iotIdList.add(bean);
            }

            @Override
            public void jobSuccess(SightGroupTaskConfigDeviceBean sightGroupTaskConfigDeviceBean) {
                Log.i("MeshScenesTag","jobSuccess:"+sightGroupTaskConfigDeviceBean.getIotId());
            }
        };
        // Results arrive through the callback above, and complete() ends the attempt.
        MeshSceneHelper.getInstance().synchronizeToDevcie(synchronizeSceneCallback);
    }

    /**
     * 显示异常个数
     */
    private void showTitle(){
        // Each branch fills the count placeholder of a different string; a null list shows 0.
        if (type == DEVICE_TYPE)
            errorTv.setText(String.format(getString(R.string.mesh_scenes_how_much_device_save_fail),iotIdList == null?0:iotIdList.size()));
        else
            errorTv.setText(String.format(getString(R.string.mesh_scenes_how_much_device_fail),iotIdList == null?0:iotIdList.size()));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back){
            //关闭
            finish();
        }else if (v.getId() == R.id.btn_finish){
            //完成
            SendResultBean bean = new SendResultBean();
            // A SendResultBean with code 200 is posted on EventBus, the same event
            // SendSuccessActivity posts when left, and this page closes even though failures
            // remain.
            bean.setCode(200);
            EventBus.getDefault().post(bean);
            finish();
        }else if (v.getId() == R.id.btn_reset){
            //重试
            loadingBar.setVisibility(View.VISIBLE);
            layout_try_again.setVisibility(View.VISIBLE);
            layout_btn.setVisibility(View.GONE);
            iotIdList.clear();
            ThreadPool.MainThreadHandler.getInstance().post(() -> retrySend(),500);
        }
    }

    /**
     * 重试发送，绑定开关/发送场景
     */
    private void retrySend(){
        // Type 1 takes this branch because BIND_TYPE equals DEVICE_TYPE; every other type resends
        // the scene.
        if (type == BIND_TYPE)//绑定开关
            active();
        else
            sendPost();//发送场景
    }

    /**
     * 当绑定开关异常时，从成功的集合中拿出对应异常的数据
     */
    private IdentifyListItemBean getItem(String identify){
        // Compares with TextUtils.equals, so two null identifies match; returns the first match,
        // or null when the list is null, empty or has no match.
        if (mIdentifyListItemBeanList != null && mIdentifyListItemBeanList.size() > 0){
            for (IdentifyListItemBean bean:mIdentifyListItemBeanList){
                if (TextUtils.equals(bean.getIdentify(),identify))return bean;
            }
        }
        return null;
    }

    private void active() {
        try {
            // Moves the previous failures into the working list and empties the failure list, so
            // onFailure can fill it with only this attempt's failures. Any exception in this
            // block, including a null failure list reaching addAll, is just printed.
            if (mIdentifyListItemBeanList == null) mIdentifyListItemBeanList = new ArrayList<>();
            mIdentifyListItemBeanList.clear();
            iotIdList.clear();
            mIdentifyListItemBeanList.addAll(failuerDataList);
            failuerDataList.clear();
            completeCount = 0;
            // Example: retrying three failed switches sets identifyCount to 3, and the bind
            // finishes when the third success or failure callback arrives.
            identifyCount = mIdentifyListItemBeanList.size();
            if (sceneTransactionCallback == null) {
                sceneTransactionCallback = new SceneTransaction.SceneTransactionCallback<Boolean>() {
                    @Override
                    public void onSuccess(String identify, Boolean aBoolean) {
                        // Success and failure both advance completeCount; only failures are
                        // recorded.
                        completeCount++;
                        ALog.i("MeshScenesManager", "bindSwtich onSuccess identify:" + identify + " aBoolean:" + aBoolean);
                        if (isComplete()) {
                            bindComplete();
                        }
                    }

                    @Override
                    public void onFailure(String identify, int code, String errorString) {
                        completeCount++;
                        if (failuerDataList == null) failuerDataList = new ArrayList<>();
                        // An identify that is not in the working list still counts as done but is
                        // not listed again.
                        IdentifyListItemBean bean = getItem(identify);
                        if (bean != null){
                            bean.setErrorMessage(errorString);
                            bean.setErrorCode(code);
                            failuerDataList.add(bean);
                        }
                        ALog.i("MeshScenesManager", "bindSwtich onFailure identify:" + identify + " code:" + code + " message:" + errorString);
                        if (isComplete()) {
                            bindComplete();
                        }
                    }
                };

            }
            MeshSceneHelper.getInstance().bindSwtich(iotId, mIdentifyListItemBeanList, sceneTransactionCallback);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private boolean isComplete() {
        // Exact equality, so completion fires only on the callback that brings the count up to
        // identifyCount.
        return completeCount == identifyCount;
    }

    /**
     * 绑定开关完成。如果成功就跳转到成功页，如果还有错误就更新列表
     */
    private void bindComplete() {
        // Any recorded failure keeps the user on this page with a refreshed list.
        if (failuerDataList != null && failuerDataList.size() > 0) {
            ThreadPool.MainThreadHandler.getInstance().post(() -> refreshResultView());
        } else {
            // With no failures left, the save success is reported and the scene numbers of the
            // bound switches are collected.
            MeshBoneMessageHelper.getHelper().sendSaveSuccess();
            List<Integer> sceneNumbers = new ArrayList<>();
            for (IdentifyListItemBean identifyListItemBean : mIdentifyListItemBeanList) {
                // Only switches with a non-zero scene number and a non-empty sight id are
                // reported; for example, items (3, "a") and (0, "b") give [3].
                if (identifyListItemBean.getSceneNumber() != 0 && !TextUtils.isEmpty(identifyListItemBean.getSightId())) {
                    sceneNumbers.add(identifyListItemBean.getSceneNumber());
                }
            }
            ALog.i("MeshScenesManager", "sceneNumbers:" + JSON.toJSONString(sceneNumbers));
            if (sceneNumbers.size() > 0) {
                // Both outcomes of sightBatchUsed lead to the success page, so a failure here does
                // not block it.
                MeshScenesManager.getInstance().sightBatchUsed(sceneNumbers, new MeshScenesManagerCallback<ResponseModel>() {
                    @Override
                    public void failure(int errorCode, String error) {
                        gotoSuccessView();
                    }

                    @Override
                    public void success(ResponseModel responseModel) {
                        gotoSuccessView();
                    }
                });
            } else {
                gotoSuccessView();
            }
        }

    }

    /**
     * 绑定开关失败后，更新刷新界面
     */
    private void refreshResultView(){
        loadingBar.setVisibility(View.GONE);
        layout_try_again.setVisibility(View.GONE);
        layout_btn.setVisibility(View.VISIBLE);
        // Appends to iotIdList, which onClick and active() emptied, so the rows show only this
        // attempt's failures.
        getNewList();
        showTitle();
        adapter.update(iotIdList);
    }

    /**
     * 当绑定开关异常时，将绑定开关和返回的数据进行匹配，展示到列表上
     */
    private void getNewList(){
        if (failuerDataList != null){
            for (IdentifyListItemBean listItemBean:failuerDataList){
                SendResultBean bean = new SendResultBean();
                // Each row shows the switch number inside a formatted key title, and its MAC is
                // set empty.
                bean.setNickName(String.format(getString(R.string.mesh_scenes_key_title_name),listItemBean.getSwitchNumber()));
                bean.setMac("");
                bean.setCode(listItemBean.getErrorCode());
                bean.setMessage(listItemBean.getErrorMessage());
                iotIdList.add(bean);
            }
        }
    }

    /**
     * 跳转到成功页
     */
    private void gotoSuccessView(){
        // Posted to the main thread because it is reached from the bind and sightBatchUsed
        // callbacks.
        ThreadPool.MainThreadHandler.getInstance().post(() -> openSuccessActivity());
    }

    private void openSuccessActivity() {
        Intent intent = new Intent(this,SendSuccessActivity.class);
        // Passes DEVICE_TYPE (1), which SendSuccessActivity reads as TYPE_SUCCESS_BIND, so it
        // shows the bind-saved text with back navigation enabled.
        intent.putExtra(SendSuccessActivity.TYPE_KEY,DEVICE_TYPE);
        startActivity(intent);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Calls clean() on the shared helper whenever this page is destroyed, including after it
        // moves to the success page.
        MeshSceneHelper.getInstance().clean();
    }
}
