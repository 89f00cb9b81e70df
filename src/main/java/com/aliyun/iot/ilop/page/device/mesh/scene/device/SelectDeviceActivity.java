/*
 * Lets the user choose devices, rooms or device groups of one category for a scene task, and
 * returns the choice to the caller as an activity result. onCreate reads the task, category and
 * already chosen devices from the Intent, and picks the starting tab from objRelType. It then asks
 * the presenter to load rows for that tab, and the presenter answers through
 * loadDataSuccessForDeviceList or loadDataSuccessForOther. Item taps, select-all, the count label
 * and the save button all read selection state from mAdapter, which is rebuilt on every tab
 * change. save packs the selected rows, the count and the tab type into the Intent and finishes
 * with RESULT_OK.
 */
package com.aliyun.iot.ilop.page.device.mesh.scene.device;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.ilop.BaseActivity;
import com.aliyun.iot.ilop.page.device.R;
import com.aliyun.iot.ilop.page.device.mesh.MeshScenesLocalDataManage;
import com.aliyun.iot.ilop.page.device.mesh.data.MeshScenesDeviceData;
import com.aliyun.iot.ilop.page.device.mesh.data.SelectDeviceData;
import com.aliyun.iot.link.ui.component.LinkAlertDialog;
import com.aliyun.iot.link.ui.component.LinkBottomDialog;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iot.link.ui.component.LoadingCompact;
import com.aliyun.iot.link.ui.component.nav.UINavigationBar;

import java.util.ArrayList;
import java.util.List;

public class SelectDeviceActivity extends BaseActivity implements SelectDeviceContract.View{

    /**
     * Upper limit on what one task may select. On the device tab each row counts as one; on room
     * and group tabs a row's device count is added instead.
     */
    public static final int MAX_DEVICE_LIMIT = 200 ;
    public LinkBottomDialog dialog;

    public UINavigationBar topbar;
    public RecyclerView recyclerView;

    public View loadingLayout ;
    public LinearLayout emptyDeviceLayout ;
    public TextView emptyMessageTv ;

    public View allChlickView ;
    public TextView countTv ;
    public TextView tipsTv ;
    public View popView ;
    public View chengeDataView ;
    public ImageView arrowIv ;
    public ImageView allCheckIv ;

    /**
     * tabTvs and tabids are index-aligned: 0 is all devices, 1 is rooms, 2 is groups. nowTabIndex
     * and every switch in this class use the same indexes.
     */
    public TextView[] tabTvs = new TextView[3];
    public int[] tabids = {R.id.select_device_tab_all,R.id.select_device_tab_room, R.id.select_device_tab_gouup};
    //默认为设备
    public int nowTabIndex = 0 ;
    public TextView tabNameTv ;
    public UINavigationBar.UIBarButtonItem selectOrNextStep ;

    public int currentChooseTaskPosition = 0 ; //当前选择的任务索引
    public String categoryKey ; //设备品类id
    public String categoryImage ; //设备品类图片
    public String sightId ; //场景id
    public String taskId ; //任务id
    public List<MeshScenesDeviceData> selectedMeshScenesDeviceDataList ; //已选设备列表
    public SelectDeviceContract.Presenter presenter ;

    public BaseDeviceSelectAdapter<SelectDeviceData> mAdapter ;

    /**
     * Mirrors whether popView is visible, so the show and hide helpers act only on a real change.
     */
    public boolean popViewShow ;
    public boolean isUpdateChoose = false ;//是否修改过选择
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_device_layout);
        setAppBarColorWhite();
        topbar = (UINavigationBar) findViewById(R.id.top_bar);
        recyclerView = (RecyclerView) findViewById(R.id.devlce_rv);
        loadingLayout = findViewById(R.id.ly_loading) ;
        emptyDeviceLayout = (LinearLayout) findViewById(R.id.empty_device_layout);
        emptyMessageTv = (TextView) findViewById(R.id.empty_device_message_tv);

        allChlickView = findViewById(R.id.select_device_all_root_view);
        countTv = (TextView) findViewById(R.id.select_device_device_count_tv) ;
        tipsTv = (TextView) findViewById(R.id.select_device_device_category_tv) ;
        popView = findViewById(R.id.select_device_chenge_view) ;
        chengeDataView = findViewById(R.id.select_device_list_tab_view) ;
        tabNameTv = (TextView) findViewById(R.id.select_device_tab_name_tv) ;

        // The task position is later passed to the local data manager when loaded rows are
        // rebuilt.
        currentChooseTaskPosition = getIntent().getIntExtra("taskposition",0) ;
        categoryKey = getIntent().getStringExtra("categoryKey");
        categoryImage = getIntent().getStringExtra("CategoryImage");
        // sightId comes from the shared local scene manager, not from the Intent, so a current
        // scene must already be set there before this screen opens.
        sightId = MeshScenesLocalDataManage.getInstance().getSightBean().getSceneid() ;
        taskId = getIntent().getStringExtra("taskId") ;
        // Devices already chosen for this task, sent as a JSON array. The load callbacks use their
        // ids to pre-mark rows, and both callbacks check for null before reading it.
        selectedMeshScenesDeviceDataList = JSON.parseArray( getIntent().getStringExtra("MeshScenesDeviceDataList"),MeshScenesDeviceData.class);
        // Must run before the tab loop below, so the tab that matches the Intent's objRelType
        // starts highlighted.
        initTabIndex();
        for (int i=0;i<tabids.length;i++) {
            tabTvs[i] = findViewById(tabids[i]) ;
            tabTvs[i].setOnClickListener(view -> onTabViewClick(view));
            tabTvs[i].setSelected(nowTabIndex == i);
        }
        arrowIv = (ImageView) findViewById(R.id.select_device_arrow_iv);
        allCheckIv = (ImageView) findViewById(R.id.select_device_all_check_iv) ;
        topbar.setNavigationBackAction(v -> onBackButtonClick(v));

        // The save button is created once here but is only placed in the bar by showSaveBtn when
        // at least one item is selected.
        selectOrNextStep = new UINavigationBar.UIBarButtonItem(getString(R.string.component_save), v -> onSaveButtonClick(v));

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);
        // Builds a device-list adapter so mAdapter exists for setCount below. tabChenge builds
        // another one for the starting tab.
        initAdapterAndListener(true);
        allChlickView.setOnClickListener(v -> onSelectAllClick(v));
        setCount();
        tipsTv.setText(String.format(AApplication.getInstance().getString(R.string.mesh_scenes_select_device_catergory_tips),getIntent().getStringExtra("CategoryName")));
        chengeDataView.setOnClickListener(v -> onChangeTabClick(v));
        // The presenter must exist before tabChenge, which skips loading when it is null.
        presenter = new SelectDevicePresenter(this) ;
        tabChenge();
        tabNameTv.setText(tabTvs[nowTabIndex].getText().toString());
    }

    /**
     * 按当前tab加载数据
     */
    private void tabChenge() {
        // The default case loads devices, like tab 0. After the load request, a new empty adapter
        // is installed: the device kind for tab 0, the other kind for rooms and groups.
        if(null != presenter) {
            switch (nowTabIndex) {
                case 0 : {
                    presenter.loadDevice(categoryImage,categoryKey,sightId,taskId);
                    break;
                }
                case 1 : {
                    presenter.loadRoom(categoryImage,categoryKey,sightId,taskId);
                    break;
                }
                case 2 : {
                    presenter.loadGroup(categoryImage,categoryKey,sightId,taskId);
                    break;
                }
                default:{
                    presenter.loadDevice(categoryImage,categoryKey,sightId,taskId);
                    break;
                }
            }
        }
        initAdapterAndListener(nowTabIndex == 0 ? true:false);
    }

    /**
     * 返回当前tab对应的类型
     */
    private String getObjRelType() {
        // These strings match the ones initTabIndex reads from the Intent. save returns this
        // value, so the two mappings must stay in step for a reopened task to land on the same
        // tab.
        String objRelType ;
        switch (nowTabIndex) {
            case 0 : {
                objRelType = "DEVICE";
                break;
            }
            case 1 : {
                objRelType = "ROOM";
                break;
            }
            case 2 : {
                objRelType = "DEVICE_CONTROL_GROUP";
                break;
            }
            default:{
                objRelType = "DEVICE";
                break;
            }
        }
        return objRelType ;
    }

    /**
     * 设置adapter/设置条目点击事件
     */
    private void initAdapterAndListener(boolean device) {
        // Each call drops the previous adapter and all its selections. The check icon and count
        // are refreshed only when the next data arrives.
        if (device) {
            mAdapter = new SelectDeviceForDeviceListAdapter(null) ;
        }else {
            mAdapter = new SelectDeviceForOtherAdapter(null) ;
        }
        recyclerView.setAdapter(mAdapter);
        // The value the adapter passes back is the tapped row's position, which goes on to
        // onDeviceItemSelect.
        mAdapter.setItemClick(view -> {
            onDeviceItemSelect(view);
        });
    }
    /**
     * 初始化tab的位置
     */
    private void initTabIndex() {

        // Any value other than the three known types starts on the device tab.
        String objRelType = getIntent().getStringExtra("objRelType") ;
        int type ;
        switch (objRelType) {
            case "DEVICE" : {
                type = 0;
                break;
            }
            case "ROOM" : {
                type = 1;
                break;
            }
            case "DEVICE_CONTROL_GROUP" : {
                type = 2;
                break;
            }
            default:{
                type = 0;
                break;
            }
        }
        nowTabIndex = type ;
    }

    /**
     * 显示加载动画
     */
    @Override
    public void showLoading() {
        // No loading overlay is shown once the activity is finishing.
        if(isFinishing()) {
            return;
        }
        LoadingCompact.showLoading(this, ContextCompat.getColor(AApplication.getInstance(),R.color.color_custom_action));
    }

    /**
     * 隐藏加载动画
     */
    @Override
    public void dismissLoading() {
        LoadingCompact.dismissLoading(this);
    }

    /**
     * 返回
     */
    @Override
    public void onBackPressed() {
        back();
    }

    private void onBackButtonClick(View view) {
        back() ;
    }
    /**
     * If nothing was changed, back closes without a result. Otherwise a bottom dialog offers
     * save-and-back, discard or cancel. The dialog is built on first use and reused after that.
     */
    private void back(){
        if (!isUpdateChoose) {
            finish() ;
            return;
        }
        if (dialog == null) {
            dialog = new LinkBottomDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.scene_create_scene_back_title_tips))
                    .addItem(getResources().getString(R.string.scene_create_scene_back_save_back), ContextCompat.getColor(this, R.color.color_custom_action)
                            , (dialog, label, which) -> onSaveAndBackAction(dialog, label, which))
                    .addItem(getString(R.string.scene_create_scene_back_back), ContextCompat.getColor(this, R.color.color_red)
                            , (dialog, label, which) -> onDiscardAction(dialog, label, which))
                    .setPositiveButtonColor(getResources().getColor(R.color.color_custom_action))
                    .setNegativeButton(getString(R.string.component_cancel), dialog -> onCancelAction(dialog))
                    .setNegativeButtonColor(ContextCompat.getColor(this, R.color.color_custom_action)).create();
        }
        dialog.show();
    }

    /**
     * 保存
     */
    private void onSaveButtonClick(View view) {
        save() ;
    }

    /**
     * Toggles against the adapter's current state: if every row is selected it clears them all,
     * otherwise it selects them all.
     */
    private void onSelectAllClick(View view) {
        isUpdateChoose = true;
        boolean select = mAdapter.isSelectAll() ;
        // Only selecting all is limited, and it compares the devices of all rows: one a row on
        // the device tab, the summed counts on the room and group tabs. Clearing all is always
        // allowed.
        int totalCount = 0 ;
        for (SelectDeviceData data : mAdapter.getList()) {
            totalCount += nowTabIndex == 0 ? 1 : data.getCount() ;
        }
        // Example on the room tab: rows holding 120 and 90 devices sum to 210, which is over 200,
        // so select-all is refused and a toast is shown.
        if ( totalCount > MAX_DEVICE_LIMIT && !select) {
            showToast(getString(R.string.mesh_scenes_device_count_max_tips));
            return;
        }
        // The adapter is updated first, because the check icon, the count label and the save
        // button all read its new state.
        mAdapter.clickAll(!select);
        allCheckIv.setSelected(!select);
        setCount();
        showSaveBtn();
    }

    /**
     * 隐藏切换tab弹窗
     */
    private void goneChengeTabPopView() {
        if (null != popView && popViewShow) {
            popViewShow = false ;
            popView.setVisibility(View.GONE);
            arrowIv.setImageResource(R.drawable.mesh_scenes_select_device_down_arrow_icon);
        }
    }

    /**
     * 展示切换tab弹窗
     */
    private void showChengeTabPopView() {
        if (null != popView && !popViewShow) {
            popViewShow = true ;
            popView.setVisibility(View.VISIBLE);
            arrowIv.setImageResource(R.drawable.mesh_scenes_select_device_up_arrow_icon);
        }
    }

    private void onChangeTabClick(View view) {
        if (!popViewShow) {
            showChengeTabPopView();
        }else {
            goneChengeTabPopView();
        }
    }

    /**
     * An id that matches no tab maps to index 0. Tapping the tab that is already active changes
     * nothing and does not reload.
     */
    private void tabClick(int id) {
        int index = 0 ;
        for (int i=0;i<tabids.length;i++){
            if(tabids[i] == id) {
                index = i ;
                break;
            }
        }
        if (nowTabIndex != index) {
            nowTabIndex = index ;
            tabNameTv.setText(tabTvs[index].getText().toString());
            tabSelectChenge() ;
            // Clearing the passed-in choices stops the new tab's load from pre-marking rows whose
            // ids match devices chosen under the old type.
            if(null != selectedMeshScenesDeviceDataList) {
                selectedMeshScenesDeviceDataList.clear();
            }
            tabChenge();
        }
    }
    private void onTabViewClick(View view) {
        onPopItemClick(view);
    }

    /**
     * Any tab tap marks the screen as changed, even on the current tab. If anything is selected, a
     * confirm dialog runs before the switch, because switching drops the selection.
     */
    private void onPopItemClick(View view) {
        isUpdateChoose = true;
        int count = getSelectCount() ;
        goneChengeTabPopView();
        if(count > 0) { //如果集合中有数据就提示是否切换
            showTipDialog(view.getId());
        }else {
            tabClick(view.getId());
        }
    }

    /**
     * 保存
     */
    private void save() {
        // The launching Intent is reused as the result, so its original extras go back along with
        // the new ones.
        Intent intent = getIntent();
        List<MeshScenesDeviceData> list = new ArrayList<>();
        List<SelectDeviceData> dataList = mAdapter.getList();
        // Only selected rows are kept. Each is turned into a device entry with its icon, name and
        // id, whatever the tab type.
        for (SelectDeviceData data:dataList) {
            if(data.isSelect()) {
                MeshScenesDeviceData deviceData = new MeshScenesDeviceData();
                deviceData.setDeviceIconUrl(data.getIconUrl());
                deviceData.setDeviceAlias(data.getName());
                deviceData.setDeviceid(data.getId());
                list.add(deviceData);
            }
        }
        intent.putExtra("deviceList", JSON.toJSONString(list));
        // The count comes from the adapter, not from the size of the list built above.
        intent.putExtra("chooseDeviceCount",getSelectCount());
        intent.putExtra("objRelType",getObjRelType());
        setResult(RESULT_OK,intent);
        finish();
    }
    /**
     * 返回已比选择的条目数量
     */
    private int getSelectCount() {
        return mAdapter.getSelectCount() ;
    }

    /**
     * 设置已经选择了的数量
     */
    private void setCount() {
        // Colours and bolds the first place where the number appears in the formatted text.
        // Example: with 3 selected, the span covers the first "3" found. If the number is not
        // found, indexOf gives -1 and setSpan throws, so the catch sets the plain formatted text
        // instead.
        if (countTv != null) {
            try {
                String str = String.format(AApplication.getInstance().getString(R.string.mesh_scenes_select_device_count),"" + getSelectCount());
                String count = ("" + getSelectCount());
                SpannableStringBuilder spannableString = new SpannableStringBuilder(str);
                ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#0079FF"));
                int index = str.indexOf(count);
                //文字改色
                spannableString.setSpan(span,index,index+count.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) ;
                //加粗
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), index, count.length() + index,  Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                countTv.setText(spannableString);
            }catch (Exception e) {
                e.printStackTrace();
                countTv.setText(String.format(AApplication.getInstance().getString(R.string.mesh_scenes_select_device_count),"" + getSelectCount()));
            }
        }
    }

    /**
     * 设备条目点击事件
     */
    private void onDeviceItemSelect(int position) {
        // Any tap marks the screen as changed. A row already used by another task cannot be
        // toggled; a toast names its type and that task instead.
        isUpdateChoose = true;
        if(!mAdapter.isUse(position)) { //该设备没有被使用

            //选择了当前设备后的个数
            int nowAllCount = mAdapter.getList().get(position).getCount() + getSelectCount() ;

            // Only a new selection is limited, and deselecting is always allowed. Example: a row
            // with 5 devices while 197 are selected gives 202, which is over 200, so it is
            // refused.
            if (!mAdapter.getList().get(position).isSelect() && nowAllCount > MAX_DEVICE_LIMIT) { //最大可选数量
                showToast(getString(R.string.mesh_scenes_device_count_max_tips));
                return;
            }

            mAdapter.selectItem(position);
            allCheckIv.setSelected(mAdapter.isSelectAll());
            setCount();
            showSaveBtn();
        }else { //该设备被使用了
            showDeviceInTaskTips(position);
        }
    }

    /**
     * 当该设备被使用时提示
     * @param position
     */
    private void showDeviceInTaskTips(int position) {
        // Fills the tip template with the current tab's type name and the name of the task that
        // already uses the row.
        String tips = AApplication.getInstance().getString(R.string.mesh_scenes_select_device_in_task_tips) ;
        String type ;
        switch (nowTabIndex) {
            case 0 : {
                type = AApplication.getInstance().getString(R.string.ilop_laucher_tab_device) ;
                break;
            }
            case 1 : {
                type = AApplication.getInstance().getString(R.string.room) ;
                break;
            }
            case 2 : {
                type = AApplication.getInstance().getString(R.string.device_group) ;
                break;
            }
            default:{
                type = AApplication.getInstance().getString(R.string.ilop_laucher_tab_device) ;
                break;
            }

        }
        String taskName = mAdapter.getList().get(position).getTaskName();
        showToast(String.format(tips,type,taskName));
    }


    /**
     * Finishes without setting a result, so the caller keeps its earlier selection.
     */
    private void onDiscardAction(LinkBottomDialog linkBottomDialog, String s, int i) {
        //取消编辑
        dialog.dismiss();
        finish();
    }

    /**
     * Dismisses first, then save sets RESULT_OK and finishes.
     */
    private void onSaveAndBackAction(LinkBottomDialog linkBottomDialog, String s, int i) {
        dialog.dismiss();
        save(); //保存并返回
    }

    private void onCancelAction(LinkBottomDialog linkBottomDialog) {
        //关闭dialog
        dialog.dismiss();
    }

    /**
     * 设置数据后初始化UI
     * @param list
     */
    @Override
    public void loadDataSuccessForOther(List<SelectDeviceData> list) {
        // A null or empty list shows the current tab's empty message. Otherwise, each row whose id
        // equals a chosen device id is marked selected, and the list is replaced by what the local
        // data manager returns for this task position. Either way the list goes to the adapter,
        // and the check icon, count and save button are then refreshed from it.
        loadingLayout.setVisibility(View.GONE);
        dismissLoading();
        if(list == null || list.size() == 0) {
            emptyDeviceLayout.setVisibility(View.VISIBLE);
            String message ;
            switch (nowTabIndex) {
                case 0 : {
                    message = AApplication.getInstance().getString(R.string.scene_no_support_device) ;
                    break;
                }
                case 1 : {
                    message = AApplication.getInstance().getString(R.string.mesh_scenes_select_device_no_room) ;
                    break;
                }
                case 2 : {
                    message = AApplication.getInstance().getString(R.string.device_group_no_grouping) ;
                    break;
                }
                default:{
                    message = AApplication.getInstance().getString(R.string.scene_no_support_device);
                    break;
                }
            }
            emptyMessageTv.setText(message);
        }else {
            emptyDeviceLayout.setVisibility(View.GONE);
            if (null != selectedMeshScenesDeviceDataList ) {
                for (int i =0;i<list.size();i++){
                    for (int j=0; j < selectedMeshScenesDeviceDataList.size(); j++) {
                        if(list.get(i).getId().equals(selectedMeshScenesDeviceDataList.get(j).getDeviceid())) {
                            list.get(i).setSelect(true);
                        }
                    }
                }
            }
            // The pre-marking must happen before this call, so the rebuilt list carries those
            // selections.
            list = MeshScenesLocalDataManage.getInstance().getNewList(currentChooseTaskPosition,list);
        }
        mAdapter.updataList(list);
        allCheckIv.setSelected(mAdapter.isSelectAll());
        setCount();
        showSaveBtn();
    }

    /**
     * Confirms a tab switch that would drop the current selection. Only the button labelled as the
     * switch action calls tabClick; the other one just closes the dialog.
     */
    private void showTipDialog(int id) {
        new LinkAlertDialog.Builder(this).setType(1)
                .setMessage(AApplication.getInstance().getString(R.string.mesh_scenes_switch_classification_tip))
                .setTitle(AApplication.getInstance().getString(R.string.mesh_scenes_chenge_scene_tips_title))
                .setPositiveButton(AApplication.getInstance().getString(R.string.component_cancel), ContextCompat.getColor(this,R.color.color_custom_action),
                        new LinkAlertDialog.OnClickListener() {
                            @Override
                            public void onClick(LinkAlertDialog dialog) {
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(AApplication.getInstance().getString(R.string.mesh_scenes_chenge_scene_tips_negative), ContextCompat.getColor(this,R.color.color_custom_action),
                        new LinkAlertDialog.OnClickListener() {
                            @Override
                            public void onClick(LinkAlertDialog dialog) {
                                dialog.dismiss();
                                tabClick(id); //切换tab
                            }
                        })
                .create()
                .show();
    }

    /**
     * 设置数据后初始化UI
     * @param list
     */
    @Override
    public void loadDataSuccessForDeviceList(List<SelectDeviceData> list) {
        // Follows the same steps as loadDataSuccessForOther. Which one runs depends on the
        // presenter callback, while the adapter type was already chosen in initAdapterAndListener.
        loadingLayout.setVisibility(View.GONE);
        dismissLoading();
        if(list == null || list.size() == 0) {
            emptyDeviceLayout.setVisibility(View.VISIBLE);
            String message ;
            switch (nowTabIndex) {
                case 0 : {
                    message = AApplication.getInstance().getString(R.string.scene_no_support_device) ;
                    break;
                }
                case 1 : {
                    message = AApplication.getInstance().getString(R.string.mesh_scenes_select_device_no_room) ;
                    break;
                }
                case 2 : {
                    message = AApplication.getInstance().getString(R.string.device_group_no_grouping) ;
                    break;
                }
                default:{
                    message = AApplication.getInstance().getString(R.string.scene_no_support_device);
                    break;
                }
            }
            emptyMessageTv.setText(message);
        }else {
            emptyDeviceLayout.setVisibility(View.GONE);
            if (null != selectedMeshScenesDeviceDataList ) {
                for (int i =0;i<list.size();i++){
                    for (int j=0; j < selectedMeshScenesDeviceDataList.size(); j++) {
                        if(list.get(i).getId().equals(selectedMeshScenesDeviceDataList.get(j).getDeviceid())) {
                            list.get(i).setSelect(true);
                        }
                    }
                }
            }
            list = MeshScenesLocalDataManage.getInstance().getNewList(currentChooseTaskPosition,list);
        }
        mAdapter.updataList(list);
        allCheckIv.setSelected(mAdapter.isSelectAll());
        setCount();
        showSaveBtn();
    }

    /**
     * The save button is shown in slot 0 while at least one item is selected, and removed when
     * none is.
     */
    private void showSaveBtn() {
        if (getSelectCount() > 0) {
            topbar.setItem(selectOrNextStep, 0);
        }else {
            topbar.removeItem(selectOrNextStep);
        }
    }

    @Override
    public void showToast(String message) {
        LinkToast.makeText(SelectDeviceActivity.this,message).setGravity(Gravity.CENTER).show();
    }

    /**
     * Highlights only the tab at nowTabIndex and clears the others.
     */
    private void tabSelectChenge() {
        for (int i =0;i<tabids.length;i++) {
            if(nowTabIndex == i) {
                tabTvs[i].setSelected(true);
            }else {
                tabTvs[i].setSelected(false);
            }
        }
    }
}
