/*
 * Feeds a RecyclerView of a mesh scene's rows from a list of MeshScenesTaskData that the adapter
 * owns and replaces as a whole through updateList. Each row's key picks one of three holders: the
 * scene-name row, the add-task tips row, or a task row for any other key. The task row shows
 * either an empty-device prompt, or the product, device count, icon and update hint plus either an
 * add-property prompt or a nested property list. Clicks become calls on the registered
 * MeshScenesAdapterClickCallBack, with task ids looked up from the holder's current adapter
 * position. A preview click also runs a timed progress animation on that row.
 */
package com.aliyun.iot.ilop.page.device.mesh.scene.detail;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.SwitchManager;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.ilop.page.device.R;
import com.aliyun.iot.ilop.page.device.mesh.data.MeshScenesTaskData;
import com.aliyun.iot.ilop.page.device.mesh.data.MeshScenesTaskProperData;
import com.aliyun.iot.ilop.page.device.view.CustomProgressView;
import com.aliyun.iot.meshscene.bean.DisplayDeviceItemBean;
import com.aliyun.iot.meshscene.bean.ObjRelDetailItemBean;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MeshScenesAdapter extends RecyclerView.Adapter<MeshScenesAdapter.BaseViewHolder> {

    /**
     * Status value that marks a device as up to date; any other status, null included, counts as
     * needing an update in deviceDataShow.
     */
    public static final String HAS_UPDATE_DEVICE_TAG = "normal";

    public Context mContext;
    /**
     * Adapter-owned list of rows; the constructor and updateList copy element references into it,
     * so later changes to the caller's list are not seen until updateList is called again.
     */
    public List<MeshScenesTaskData> meshScenesTaskDataList = new ArrayList<>();
    /**
     * Receives every click from every holder; each handler checks it for null at click time, so it
     * may be set after rows are bound.
     */
    public MeshScenesAdapterClickCallBack clickCallBack;

    /**
     * A null list leaves the adapter empty; otherwise its elements are added to the internal list.
     */
    public MeshScenesAdapter(Context mContext, List<MeshScenesTaskData> meshScenesTaskDataList){
        if(meshScenesTaskDataList != null){
            this.meshScenesTaskDataList.addAll(meshScenesTaskDataList);
        }
        this.mContext = mContext;
    }

    /**
     * Click events raised by the holders; position is the row's bind position, and taskId comes
     * from the row's data.
     */
    public interface  MeshScenesAdapterClickCallBack{
        void onSceneNameItemClick();
        void onAddTask();
        void onDelTask(int position ,String taskId);
        void onTaskProperyChenge(int position ,String taskId ,String properKey);
        void onAddOrChengeTaskPropery(int position ,String taskId);
        /**
         * addType is 1 when the empty-task prompt is clicked and 0 when the device row of a task
         * that already has devices is clicked.
         */
        void onAddTaskDevice(int position ,String taskId ,int addType);
        void onPreviewTask(int position ,String taskName ,String taskId);
    }

    public void setClickCallBack(MeshScenesAdapterClickCallBack clickCallBack){
        this.clickCallBack = clickCallBack;
    }

    /**
     * Only the keys -1001 and -1002 are used as view types; every other key, and the empty-list
     * case, maps to -1003, so onCreateViewHolder only ever sees these three values.
     */
    @Override
    public int getItemViewType(int position) {
        if(meshScenesTaskDataList != null && meshScenesTaskDataList.size() > 0){
            if(meshScenesTaskDataList.get(position).getKey() == -1001 || -1002 == meshScenesTaskDataList.get(position).getKey()){
                return meshScenesTaskDataList.get(position).getKey();
            }else {
                return -1003;
            }
        }
        return -1003;
    }

    /**
     * Inflates the layout for the view type: -1001 the scene name, -1002 the add-task tips, -1003
     * a task row.
     */
    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BaseViewHolder baseViewHolder = null;
        switch (viewType){
            case -1001 :
                baseViewHolder = new SceneNameItemHolder(LayoutInflater.from(mContext).inflate(R.layout.item_mesh_scene_name_layout, parent, false));
                break;
            case -1002 :
                baseViewHolder = new SceneTipsItemHolder(LayoutInflater.from(mContext).inflate(R.layout.item_mesh_scenes_tips_add_job_layout, parent, false));
                break;
            case -1003 :
                baseViewHolder = new SceneTaskItemHolder(LayoutInflater.from(mContext).inflate(R.layout.item_mesh_scenes_job_content_layout, parent, false));
                break;
        }
        return baseViewHolder;
    }

    /**
     * Delegates to the holder's own onBindViewHolder, which reads its data from the adapter list
     * by position.
     */
    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        if(holder != null){
            holder.onBindViewHolder(position);
        }
    }

    @Override
    public int getItemCount() {
        return meshScenesTaskDataList == null ? 0 : meshScenesTaskDataList.size();
    }

    public class SceneNameItemHolder extends BaseViewHolder{

        public TextView sceneNameTv;

        public SceneNameItemHolder(@NonNull View itemView) {
            super(itemView);
            sceneNameTv = itemView.findViewById(R.id.item_mesh_scenes_scene_name_tv);
        }

        /**
         * Shows the not-set string when this row's name is null or empty; tapping the row reports
         * onSceneNameItemClick.
         */
        @Override
        public void onBindViewHolder(int position) {
            if (TextUtils.isEmpty(meshScenesTaskDataList.get(position).getTaskName())) {
                sceneNameTv.setText(AApplication.getInstance().getString(R.string.device_home_notset));
            }else {
                sceneNameTv.setText(meshScenesTaskDataList.get(position).getTaskName());
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(clickCallBack != null){
                        clickCallBack.onSceneNameItemClick();
                    }
                }
            });
        }
    }

    public class SceneTipsItemHolder extends BaseViewHolder{

        public View addTaskBtn;

        public SceneTipsItemHolder(@NonNull View itemView) {
            super(itemView);
            addTaskBtn = itemView.findViewById(R.id.item_mesh_scenes_add_task_btn);
        }

        /**
         * The listener is set again on each bind and only forwards to onAddTask.
         */
        @Override
        public void onBindViewHolder(int position) {
            addTaskBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ALog.d("MeshScenes","add task btn click");
                    if(clickCallBack != null){
                        clickCallBack.onAddTask();
                    }
                }
            });
        }
    }

    /**
     * Row for one task. The bind chooses between the empty layout and the device layout, then the
     * device layout chooses between the add-property prompt and the property list. Each path sets
     * the visibility of the views it relies on, because holders are reused between rows.
     */
    public class SceneTaskItemHolder extends BaseViewHolder{

        public TextView taskNameTv;
        public TextView deviceNameTv;
        public TextView deviceCountTv;
        public ImageView deviceIconIv;
        public View deviceRootView;
        public View delTaskBtn;
        public RecyclerView taskPropertyRV;
        public MeshScenesTaskProperAdapter properAdapter;
        public View previewTv;
        public CustomProgressView progressTv;
        public TextView addJobPropertyTv;
        public TextView tvHasDeviceUpdateHint;
        public View emptyJobView;
        public View taskProperyRootView;

        /**
         * Progress percentage shown by the preview animation, stepped by 10 from 0; guarded by the
         * holder's monitor because the timer thread changes it.
         */
        public int count=0;
        /**
         * Timer of the latest preview animation; a tick from any older timer sees that it has been
         * replaced and does nothing.
         */
        private Timer progressTimer;

        public SceneTaskItemHolder(@NonNull View itemView) {
            super(itemView);
            taskNameTv = itemView.findViewById(R.id.item_mesh_scenes_job_name_tv);
            deviceNameTv = itemView.findViewById(R.id.item_mesh_scenes_job_device_name_tv);
            deviceCountTv = itemView.findViewById(R.id.item_mesh_scenes_job_device_count_tv);
            deviceIconIv = itemView.findViewById(R.id.item_mesh_scenes_job_device_ic_iv);
            deviceRootView = itemView.findViewById(R.id.item_mesh_scenes_job_device_root_view);
            delTaskBtn = itemView.findViewById(R.id.item_mesh_scenes_job_del_view);
            taskPropertyRV = itemView.findViewById(R.id.item_mesh_scenes_job_list_rv);
            previewTv = itemView.findViewById(R.id.item_mesh_scenes_preview_tv);
            progressTv = itemView.findViewById(R.id.item_mesh_scenes_preview_progress);
            addJobPropertyTv = itemView.findViewById(R.id.item_mesh_scenes_job_add_property_tv);
            tvHasDeviceUpdateHint = itemView.findViewById(R.id.tv_has_device_update_hint);
            emptyJobView = itemView.findViewById(R.id.item_mesh_scenes_empty_view);
            taskProperyRootView = itemView.findViewById(R.id.item_mesh_scenes_job_list_root_view);
            // Each holder keeps its own nested property adapter, created empty and refilled on
            // every bind.
            taskPropertyRV.setLayoutManager(new LinearLayoutManager(mContext));
            properAdapter =new MeshScenesTaskProperAdapter(null,mContext);
            taskPropertyRV.setAdapter(properAdapter);
        }

        @Override
        public void onBindViewHolder(int position) {
            MeshScenesTaskData taskData = meshScenesTaskDataList.get(position);
            // Task numbers are the position minus one: position 2 shows 1, position 3 shows 2.
            taskNameTv.setText(String.format(Locale.CHINA,AApplication.getInstance().getString(R.string.mesh_scenes_job_name), (position -1)));
            // A task with no device data shows only the empty prompt; otherwise devices are shown,
            // and the property part depends on whether the property list is empty.
            if(isEmptyJob(taskData)){
                emptyViewShow(position);
            }else {
                deviceDataShow(taskData);
                if(isEmptyPropery(taskData)){
                    emptyProperShow();
                }else {
                    jobProperShow(taskData);
                }
            }
            bindListener(position);
        }

        /**
         * Listeners capture the bind position, which is passed on to the callback, while task ids
         * are read at click time from the adapter position via taskIdGet.
         */
        private void bindListener(int position){
            // The property item listener is set only when the nested adapter holds items, so it
            // must run after jobProperShow or emptyProperShow has filled or cleared that adapter.
            if(properAdapter != null && properAdapter .getItemCount() > 0){
                properAdapter.setItemClickListener(data -> onTaskProperyChengeClick(position,data));
            }
            delTaskBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDelTaskClick(position,v);
                }
            });
            previewTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPreviewTaskClick(position,v);
                }
            });
            deviceRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAddTaskDeviceClick(position,v);
                }
            });
            emptyJobView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //列表是空添加设备
                    onAddEmptyTaskDeviceClick(position,v);
                }
            });
            addJobPropertyTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAddOrChangeTaskProperyClick(position,v);
                }
            });
        }

        //有设备需要更新时显示提示
        public void setHasDeviceUpdateHintVisible(boolean isVisible) {
            // Uses GONE rather than INVISIBLE, so the hint takes no space when hidden.
            tvHasDeviceUpdateHint.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }

        /**
         * Fills the device part and decides the update hint, which is shown when any listed device
         * has a status other than HAS_UPDATE_DEVICE_TAG.
         */
        private void deviceDataShow(MeshScenesTaskData taskData){
            emptyJobView.setVisibility(View.GONE);
            deviceRootView.setVisibility(View.VISIBLE);
            delTaskBtn.setVisibility(View.VISIBLE);
            deviceNameTv.setText(taskData.getProductName());
            // The count is passed as a string, so the format resource's placeholder receives text;
            // for example, 3 devices become "3".
            deviceCountTv.setText(String.format(AApplication.getInstance().getString(R.string.mesh_scenes_job_device_count),taskData.getDeviceCount()+""));
            Glide.with(mContext).load(taskData.getTaskIconUrl()).into(deviceIconIv);
            List<DisplayDeviceItemBean> displayDeviceInfos = taskData.getDisplayDeviceInfos();

            // A task with no direct display devices falls back to the devices of each related
            // object. If that list is null too, the hint is hidden and the method returns.
            if(displayDeviceInfos == null || displayDeviceInfos.size() == 0){
                List<ObjRelDetailItemBean> objRelDetailItemBeans = taskData.getObjRelDetailList();
                if(objRelDetailItemBeans==null){
                    setHasDeviceUpdateHintVisible(false);
                    return;
                }
                // Example: two related objects whose device statuses are [normal] and [normal,
                // other] set hasUpdate on the second object's second device; an object whose
                // device list is null is skipped.
                boolean hasUpdate = false;
                for (ObjRelDetailItemBean objRelDetailItemBean : objRelDetailItemBeans) {
                    List<DisplayDeviceItemBean> displayDeviceItemBeans = objRelDetailItemBean.getDisplayDeviceInfos();
                    if (displayDeviceItemBeans == null) {
                        continue;
                    }
                    for (DisplayDeviceItemBean displayDeviceItemBean : displayDeviceItemBeans) {
                        if (!HAS_UPDATE_DEVICE_TAG.equals(displayDeviceItemBean.getStatus())) {
                            hasUpdate = true;
                            // This break leaves only the current object's device loop; the outer
                            // loop keeps going, but hasUpdate stays true once set.
                            break;
                        }
                    }
                }
                setHasDeviceUpdateHintVisible(hasUpdate);
            }else{
                // Here the task's own device list is checked, and the first device whose status
                // differs from the tag ends the loop.
                boolean hasUpdate = false;
                for (DisplayDeviceItemBean displayDeviceItemBean : displayDeviceInfos) {
                    if (!HAS_UPDATE_DEVICE_TAG.equals(displayDeviceItemBean.getStatus())) {
                        hasUpdate = true;
                        break;
                    }
                }
                setHasDeviceUpdateHintVisible(hasUpdate);
            }

        }

        /**
         * Hides every device and property view, so a reused holder keeps nothing from a previous
         * task.
         */
        private void emptyViewShow(int position){
            emptyJobView.setVisibility(View.VISIBLE);
            setHasDeviceUpdateHintVisible(false);
            taskProperyRootView.setVisibility(View.GONE);
            // The delete button is hidden when the adapter holds exactly three rows and shown for
            // any other count.
            delTaskBtn.setVisibility(meshScenesTaskDataList.size() == 3 ? View.GONE : View.VISIBLE);
            deviceRootView.setVisibility(View.GONE);
            previewTv.setVisibility(View.GONE);
            progressTv.setVisibility(View.GONE);
            addJobPropertyTv.setVisibility(View.GONE);
        }

        /**
         * True for a null task or for a missing or empty device data list; this list decides
         * emptiness, not getDeviceCount.
         */
        private boolean isEmptyJob(MeshScenesTaskData taskData){
            if(taskData == null || taskData.getDeviceDataList() == null || taskData.getDeviceDataList().size() == 0){
                return true;
            }

            return false;
        }

        /**
         * Same test as isEmptyJob, applied to the property list.
         */
        private boolean isEmptyPropery(MeshScenesTaskData taskData){
            if(taskData == null || taskData.getProperDataList() == null || taskData.getProperDataList().size() == 0){
                return true;
            }
            return false;
        }

        /**
         * Preview and progress appear only when the task has at least one device. The nested
         * adapter then gets either a single switch property or the whole list.
         */
        private void jobProperShow(MeshScenesTaskData taskData){
            previewTv.setVisibility(taskData.getDeviceCount()>0 ? View.VISIBLE : View.GONE);
            progressTv.setVisibility(taskData.getDeviceCount()>0 ? View.VISIBLE : View.GONE);
            addJobPropertyTv.setVisibility(View.GONE);
            taskProperyRootView.setVisibility(View.VISIBLE);
            List<MeshScenesTaskProperData>  meshScenesTaskProperDataList = taskData.getProperDataList();
            List<MeshScenesTaskProperData> meSceTaProData = new ArrayList<MeshScenesTaskProperData>(3);
            // Finds the first property whose key is in the switch list and whose value prints as
            // "0"; only that property is shown, and the method returns. Example: [switch=0,
            // brightness=50] shows just switch=0, while [switch=1, brightness=50] shows both. A
            // null value prints as "null", so it never matches.
            for (int i = 0; i < meshScenesTaskProperDataList.size(); i++) {
                if(SwitchManager.getSwitchList().contains(meshScenesTaskProperDataList.get(i).getProperKey()) &&
                        String.valueOf(meshScenesTaskProperDataList.get(i).getProperValue()).equals("0")){
                    meSceTaProData.add(meshScenesTaskProperDataList.get(i));
                    properAdapter.updataPropers(meSceTaProData);
                    return;
                }
            }
            // No switch property with value "0" was found, so all properties are shown.
            properAdapter.updataPropers(meshScenesTaskProperDataList);
        }

        private void emptyProperShow(){
            // Clears the nested list only when it has items, which skips the update for an adapter
            // that is already empty.
            if(properAdapter != null && properAdapter.getItemCount() > 0){
                properAdapter.updataPropers(null);
            }
            addJobPropertyTv.setVisibility(View.VISIBLE);
            taskProperyRootView.setVisibility(View.GONE);
            progressTv.setVisibility(View.GONE);
            previewTv.setVisibility(View.GONE);
        }

        /**
         * 删除任务
         */
        private void onDelTaskClick(int position ,View view){
            // Each click handler returns early when no callback is set, and skips the call when
            // taskIdGet returns "-1", which marks a row with no data at its current adapter
            // position.
            if(clickCallBack == null){return ;}
            String taskId = taskIdGet();
            if("-1".equals(taskId)){
                return;
            }
            ALog.d("MeshScenes","onDelTask taskId:" + taskId);
            clickCallBack.onDelTask(position,taskId);
        }

        /**
         * The task id comes from the row's current data, and the property key from the tapped
         * property item.
         */
        private void onTaskProperyChengeClick(int position ,MeshScenesTaskProperData data){
            if(clickCallBack == null){return ;}
            MeshScenesTaskData taskData = itemDataGet();
            if(taskData == null){
                return;
            }
            String taskId = taskData.getTaskId();
            String properKey = data.getProperKey();
            ALog.d("MeshScenes","onTaskProperyChenge taskId:" + taskId + " properKey:" + properKey);
            clickCallBack.onTaskProperyChenge(position,taskId,properKey);
        }

        private void onAddOrChangeTaskProperyClick(int position ,View view){
            if(clickCallBack == null){return ;}
            String taskId = taskIdGet();
            if("-1".equals(taskId)){
                return;
            }
            ALog.d("MeshScenes","onAddOrChengeTaskPropery taskId:" + taskId);
            clickCallBack.onAddOrChengeTaskPropery(position,taskId);
        }

        /**
         * Same as onAddTaskDeviceClick, but reports addType 1 for the empty-task prompt.
         */
        private void onAddEmptyTaskDeviceClick(int position ,View view){
            if(clickCallBack == null){return ;}
            String taskId = taskIdGet();
            if("-1".equals(taskId)){
                return;
            }
            ALog.d("MeshScenes","onAddTaskDevice taskId:" + taskId);
            clickCallBack.onAddTaskDevice(position,taskId ,1);
        }

        private void onAddTaskDeviceClick(int position ,View view){
            if(clickCallBack == null){return ;}
            String taskId = taskIdGet();
            if("-1".equals(taskId)){
                return;
            }
            ALog.d("MeshScenes","onAddTaskDevice taskId:" + taskId);
            clickCallBack.onAddTaskDevice(position,taskId ,0);
        }

        private void onPreviewTaskClick(int position ,View view){
            if(clickCallBack == null){return ;}
            String taskId = taskIdGet();
            if("-1".equals(taskId)){
                return;
            }
            ALog.d("MeshScenes","onPreviewTask taskId:" + taskId);
            // The task name is rebuilt with the same resource and numbering as the row title, the
            // position minus one.
            clickCallBack.onPreviewTask(position, String.format(AApplication.getInstance().getString(R.string.mesh_scenes_job_name), (position -1)) ,taskId);
            // Started after the callback, so the animation runs whatever the callback does.
            progress(progressTv);
        }

        /**
         * Animates the progress view from 10 to 100 in steps of 10, one step every 100 ms starting
         * at once, then resets it to 0 on the eleventh tick and cancels the timer, about one
         * second in all. A new preview on the same holder cancels the old timer and restarts the
         * count at 0.
         */
        private void progress(final CustomProgressView view){
            final Timer timer = new Timer();
            synchronized (this) {
                if(progressTimer != null){
                    progressTimer.cancel();
                }
                progressTimer = timer;
                count = 0;
            }
            // The TimerTask runs on the timer's own background thread, not on the main thread.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Ticks from a replaced timer return without touching count or the view; this
                    // covers a tick that was already running when cancel was called.
                    synchronized (SceneTaskItemHolder.this) {
                        if(progressTimer != timer){
                            return;
                        }
                        count=count+10;
                        if(count<=100){
                            view.setCurrentCount(count);
                        }else{
                            view.setCurrentCount(0);
                            timer.cancel();
                        }
                    }
                }
            }, 0, 100);
        }
    }

    /**
     * Base holder for all three row types; its helpers resolve data from the adapter position at
     * call time, not from the position given to the bind.
     */
    public abstract class BaseViewHolder extends RecyclerView.ViewHolder{
        public BaseViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public abstract void onBindViewHolder(int position);

        /**
         * Returns null when the holder has no adapter position (getAdapterPosition gives -1, for
         * example while a layout is pending) or when the index is past the end of the list.
         */
        public MeshScenesTaskData itemDataGet(){
            int index = getAdapterPosition();
            MeshScenesTaskData meshScenesTaskData = null;
            if(index >= 0 && index < meshScenesTaskDataList.size()){
                meshScenesTaskData = meshScenesTaskDataList.get(index);
            }
            return meshScenesTaskData;
        }

        /**
         * Returns "-1" when itemDataGet finds no data; a task whose own id is null is returned as
         * null.
         */
        public String taskIdGet(){
            String taskId = "-1";
            MeshScenesTaskData taskData = itemDataGet();
            if(taskData != null){
                taskId = taskData.getTaskId();
            }

            ALog.d("MeshScenes","taskIdGet:" + taskId);
            return taskId;
        }
    }


    /**
     * Replaces the rows: a non-null list is copied in after clearing, and a null list empties the
     * adapter. The field is public and not final, so it can be null here; that case gets a new
     * list.
     */
    public void updateList(List<MeshScenesTaskData> meshScenesTaskDataList){
        if(meshScenesTaskDataList != null){
            //update数据前先删除
            if(this.meshScenesTaskDataList != null && this.meshScenesTaskDataList.size() > 0){
                this.meshScenesTaskDataList.clear();
            }
            else if(this.meshScenesTaskDataList == null){
                this.meshScenesTaskDataList = new ArrayList<>();
            }
            this.meshScenesTaskDataList.addAll(meshScenesTaskDataList);
        }else {
            if(this.meshScenesTaskDataList != null && this.meshScenesTaskDataList.size() > 0){
                this.meshScenesTaskDataList.clear();
            }
        }
        // Logs the size of the argument, which is 0 for null.
        ALog.i("MeshScenes","updateList size:" + (meshScenesTaskDataList == null ? 0 : meshScenesTaskDataList.size()));
        // Rebinds all visible rows, so each holder's listeners pick up their new positions.
        notifyDataSetChanged();
    }
}
