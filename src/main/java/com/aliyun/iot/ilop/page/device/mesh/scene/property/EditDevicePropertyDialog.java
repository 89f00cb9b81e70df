/*
 * Bottom-sheet dialog for picking values of a device's properties: a left list shows each property
 * with its current value label, and the right pane holds an editor for the selected one. Three
 * lists run in parallel by index: propertyList as given, leftDataList built from it for display,
 * and properDatas holding each chosen value and label. Most methods read or write at the shared
 * index selectItem. A left-row tap swaps the editor; an enum/bool choice or a slider move writes
 * into properDatas and the row label; OK hands properDatas to the listener. Callers may call
 * setProperDatas after construction to restore saved values, and a switch property at 0 blocks
 * editing of the other rows.
 */
package com.aliyun.iot.ilop.page.device.mesh.scene.property;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.SwitchManager;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.ilop.page.device.R;
import com.aliyun.iot.ilop.page.device.mesh.data.EditDeviceProperLeftData;
import com.aliyun.iot.ilop.page.device.mesh.data.MeshScenesTaskProperData;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iot.meshscene.bean.DataSpecsBean;
import com.aliyun.iot.meshscene.bean.DataSpecsListBean;
import com.aliyun.iot.meshscene.bean.TaskTaskactionBean;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EditDevicePropertyDialog extends Dialog {

    /**
     * Host for the right-pane editor; addInContentView keeps only one child in it at a time.
     */
    public FrameLayout content;
    public List<TaskTaskactionBean> propertyList;
    /**
     * One entry per property, aligned by index with propertyList and leftDataList; updateProperty,
     * onEnumItemSelected and the OK callback all depend on that alignment.
     */
    public List<MeshScenesTaskProperData> properDatas = new ArrayList<>();

    /**
     * Index of the row being edited; initLeft starts it at the switch row, and setProperDatas
     * moves it to the position passed in.
     */
    public int selectItem = 0;
    public RecyclerView leftView;
    public EditDevicePropertyLeftAdapter leftAdapter;
    public List<EditDeviceProperLeftData> leftDataList;
    public String selectIdentifier;
    public OnDialogButtonClickListener mListener;
    /**
     * Index of the first property whose identifier is in SwitchManager's switch list, or 0 when
     * none is.
     */
    public int switchPosition;

    public EditDevicePropertyDialog(@NonNull Context context, List<TaskTaskactionBean> propertyList) {
        super(context);
        this.propertyList = propertyList;
        // The title feature has to be requested before setContentView below, or the framework
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        final Window window = getWindow();
        window.setBackgroundDrawableResource(R.color.transparent);
        window.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.BOTTOM;
        // Fixed 397dp tall sheet anchored to the bottom at full width; applyDimension turns dp
        // into pixels for this screen's density.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 397, getContext().getResources().getDisplayMetrics());
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = height;
        window.setAttributes(attributes);

        window.setWindowAnimations(R.style.DialogFromBottom);
        setContentView(R.layout.dialog_edit_device_property_layout);
        setCancelable(false);
        // setDefault has to run before initView, since building the right pane reads properDatas
        // at selectItem.
        setDefault();
        setCanceledOnTouchOutside(false);
        initView();

    }

    private void initView() {
        findViewById(R.id.edit_device_property_back).setOnClickListener(this::onBackClicked);
        findViewById(R.id.edit_device_property_ok).setOnClickListener(this::onOkClicked);
        leftView = findViewById(R.id.edit_device_property_left);
        content = findViewById(R.id.edit_device_property_contnet);
        // With a null or empty list no rows or editor are built and leftDataList stays null;
        // initData must come before initLeft, which reads leftDataList.
        if (propertyList != null && propertyList.size() != 0) {
            initData();
            initLeft();
            initOrUpdataRight(leftDataList.get(selectItem));
        }
    }

    private void onOkClicked(View view) {
        editOk();
    }

    private void onBackClicked(View view) {
        dismiss();
    }

    private void initLeft() {
        // The dialog opens on the switch row, labelled with its first spec entry's name, so that
        // property needs a non-empty dataSpecsList.
        selectItem = getSwitchPosition();
        leftView.setLayoutManager(new LinearLayoutManager(getContext()));
        List<DataSpecsListBean> dataSpecsList = propertyList.get(selectItem).getDataSpecsList();
        leftDataList.get(selectItem).setSelectValueName(dataSpecsList.get(0).getName());
        leftDataList.get(selectItem).setItemSelet(true);
        leftAdapter = new EditDevicePropertyLeftAdapter(getContext(), leftDataList);
        leftView.setAdapter(leftAdapter);
        leftAdapter.setItemClick(this::leftItemClickImp);
    }

    private void leftItemClickImp(int position) {
        // The switch row is always selectable; any other row is refused with a toast while some
        // switch entry holds a value whose string form is "0", such as Integer 0 or the String
        // "0".
        if (switchPosition == position){
            leftItemSelect(position);
            return;
        }
        for (int i = 0; i < properDatas.size(); i++){
            if (SwitchManager.getSwitchList().contains(properDatas.get(i).getProperKey()) && String.valueOf(properDatas.get(i).getProperValue()).equals("0")){
                LinkToast.makeText(getContext(), AApplication.getInstance().getString(R.string.mesh_scenes_power_off_tips)).setGravity(Gravity.CENTER).show();
                return;
            }
        }
        leftItemSelect(position);
    }

    private void leftItemSelect(int position) {
        // The old flag is cleared before selectItem moves, so only one row stays highlighted; the
        // right pane is then rebuilt for the new row.
        leftDataList.get(selectItem).setItemSelet(false);
        selectItem = position;
        leftDataList.get(selectItem).setItemSelet(true);
        leftAdapter.notifyDataSetChanged();
        initOrUpdataRight(leftDataList.get(selectItem));
    }

    private void buildEnumView(EditDeviceProperLeftData data) {
        RecyclerView enumView = new RecyclerView(getContext());
        List<String> names = new ArrayList<>();
        List<String> values = new ArrayList<>();
        List<DataSpecsListBean> dataSpecsList = data.getDataSpecsList();
        // names and values are filled in the same order, so an index clicked in the list maps to
        // both.
        for (DataSpecsListBean bean : dataSpecsList) {
            names.add(bean.getName());
            values.add(bean.getValue() + "");
        }

        enumView.setLayoutManager(new LinearLayoutManager(getContext()));
        int propertySeletV = 0;

        // The stored value may be an Integer or a numeric String; an unparseable String is logged
        // and leaves 0, and any other type, such as a Float, also gives 0.
        if (properDatas.get(selectItem).getProperValue() instanceof Integer) {
            propertySeletV = ((Integer) properDatas.get(selectItem).getProperValue()).intValue();
        } else if (properDatas.get(selectItem).getProperValue() instanceof String) {
            try {
                propertySeletV = Integer.parseInt(properDatas.get(selectItem).getProperValue().toString());
            } catch (Exception e) {
                e.printStackTrace();
                ALog.e("BaseActivity", "properValue error ProperKey:" + properDatas.get(selectItem).getProperKey() + " ProperValue:" + properDatas.get(selectItem).getProperValue());
            }
        }

        EditDevicePropertyEnumAdapter editDevicePropertyEnumAdapter = new EditDevicePropertyEnumAdapter(getContext(), names, propertySeletV);
        enumView.setAdapter(editDevicePropertyEnumAdapter);
        editDevicePropertyEnumAdapter.setItemClick(index -> onEnumItemSelected(names, values, editDevicePropertyEnumAdapter, index));
        // The list is 171dp wide, centred in the content pane, and as tall as its rows.
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 171, getContext().getResources().getDisplayMetrics());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        addInContentView(enumView, params);
    }

    private boolean onFloatValueChanged(String unit, float current, View v) {
        Number showV = null;
        String showVS = null;
        // int types show a truncated whole number, so 37.8 with unit "%" is stored as 37 and shown
        // as "37%"; other types keep two decimals, "37.80%".
        if (leftDataList.get(selectItem).getDataType().toLowerCase().equals("int")) {
            showV = (int) current;
            showVS = String.format(Locale.CHINA, "%d%s", showV, unit);
        } else {
            DecimalFormat decimal = new DecimalFormat("#.00");
            showV = current;
            showVS = String.format(Locale.CHINA, "%s%s", decimal.format(current), unit);
        }
        leftDataList.get(selectItem).setSelectValueName(showVS);
        // Only the edited row's label changes, so a single-item refresh is enough before the value
        // is written to properDatas.
        leftAdapter.notifyItemChanged(selectItem);
        ALog.d("MeshScenes", "current:" + current);
        updateProperty(showV, showVS);
        return true;
    }

    private void buildFloatView(EditDeviceProperLeftData data) {
        DataSpecsBean dataSpecs = data.getDataSpecs();
        float min = dataSpecs.getMin();
        float max = dataSpecs.getMax();
        final String unit = dataSpecs.getUnit();
        float step = dataSpecs.getStep();
        PropertyFloatView propertyFloatView = new PropertyFloatView(getContext());

        final String dataType = dataSpecs.getDataType().toLowerCase();
        int showV = 0;
        switch (dataType) {
            case "int":

                // An Integer is used as is; any other value goes through toString, where "25.6" is
                // rounded to 26 and "25" is parsed directly.
                if (properDatas.get(selectItem).getProperValue() instanceof Integer) {
                    showV = (Integer) properDatas.get(selectItem).getProperValue();
                } else {
                    String show = properDatas.get(selectItem).getProperValue().toString();
                    if (show.indexOf(".") != -1) {
                        showV = Math.round(Float.parseFloat(show));
                    } else
                        showV = Integer.parseInt(show);
                }
                propertyFloatView.dataInit(min, max, step, unit, propertyList.get(selectItem).getName(), showV);
                break;
            default:
                float showVS = 0.0f;
                // For non-int types a String is parsed as a float; any other value must be a
                // Number, or the cast throws.
                if (properDatas.get(selectItem).getProperValue() instanceof String) {
                    String s = properDatas.get(selectItem).getProperValue().toString();
                    showVS = Float.parseFloat(s);
                } else {
                    showVS = ((Number) properDatas.get(selectItem).getProperValue()).floatValue();
                }
                propertyFloatView.dataInit(min, max, step, unit, propertyList.get(selectItem).getName(), showVS);
                break;
        }
        propertyFloatView.setListener((current, v) -> onFloatValueChanged(unit, current, v));
        // The slider area is 80dp wide and 243dp tall, centred in the content pane.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 243, getContext().getResources().getDisplayMetrics());
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getContext().getResources().getDisplayMetrics());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.gravity = Gravity.CENTER;
        addInContentView(propertyFloatView, params);
    }

    private void buildUnSupportValue() {

    }

    private void addInContentView(View view, FrameLayout.LayoutParams Params) {
        if (content != null) {
            // Removing the old views first keeps one editor at a time; if the content view was not
            // found, nothing is shown.
            content.removeAllViews();
            content.addView(view, Params);
        }
    }

    private void initOrUpdataRight(EditDeviceProperLeftData data) {
        // Type names are matched case-insensitively: enum and bool share the list editor, and
        // double, int and float share the slider.
        String dataType = data.getDataType().toLowerCase();
        switch (dataType) {
            case "enum":
            case "bool":
                buildEnumView(data);
                break;
            case "double":
            case "int":
            case "float":
                buildFloatView(data);
                break;
            default:
                buildUnSupportValue();
                break;
        }
    }

    private void initData() {
        if (propertyList != null && propertyList.size() > 0) {
            leftDataList = new ArrayList<>();
            // Beans are copied in order, so leftDataList index i describes propertyList index i.
            for (TaskTaskactionBean bean : propertyList) {
                EditDeviceProperLeftData editDeviceProperLeftData = new EditDeviceProperLeftData();
                editDeviceProperLeftData.setName(bean.getName());
                editDeviceProperLeftData.setIdentifier(bean.getIdentifier());
                editDeviceProperLeftData.setDataType(bean.getDataType());
                editDeviceProperLeftData.setDataSpecsList(bean.getDataSpecsList());
                editDeviceProperLeftData.setDataSpecs(bean.getDataSpecs());
                leftDataList.add(editDeviceProperLeftData);
            }
        }
    }

    /**
     * Builds one entry per property, all starting at value 0. Entries follow propertyList order,
     * so their indices match leftDataList.
     */
    private void setDefault() {
        properDatas.clear();
        for (int i = 0; i < propertyList.size(); i++) {
            MeshScenesTaskProperData properData = new MeshScenesTaskProperData();
            properData.setProperValue(0);
            // Switch entries keep their position in propertyList like the others.
            if (SwitchManager.getSwitchList().contains(propertyList.get(i).getIdentifier())) {
                // A switch entry's label starts as its first spec entry's name even though its
                // value is 0; other entries get the "nothing" label.
                properData.setProperValueName(propertyList.get(i).getDataSpecsList().get(0).getName());
                properData.setProperKey(propertyList.get(i).getIdentifier());
                properData.setProperName(propertyList.get(i).getName());
                properDatas.add(properData);
            } else {
                properData.setProperValueName(AApplication.getInstance().getString(R.string.mesh_scenes_edit_device_property_nothing));
                properData.setProperKey(propertyList.get(i).getIdentifier());
                properData.setProperName(propertyList.get(i).getName());
                properDatas.add(properData);
            }
        }
    }

    private void updateProperty(Object propValue, String name) {
        // Writes at selectItem, relying on properDatas being index-aligned with leftDataList.
        MeshScenesTaskProperData mesh = properDatas.get(selectItem);
        if (mesh != null) {
            mesh.setProperValue(propValue);
            mesh.setProperValueName(name);
        }
    }

    /**
     * A chosen value of exactly "0" counts as switching off.
     * Every non-switch property is then reset to 0 with the "nothing" label. Any other value gives
     * each non-switch property a default taken from its range.
     */
    private void onEnumItemSelected(List<String> names, List<String> values, EditDevicePropertyEnumAdapter editDevicePropertyEnumAdapter, int index) {
        String name = names.get(index);
        String value = values.get(index);

        if (value.equals("0")) {
            for (int i = 0; i < properDatas.size(); i++){
                if (SwitchManager.getSwitchList().contains(properDatas.get(i).getProperKey()))//关闭开关，其他不关闭的属性重置为未选择
                    continue;
                // The row is found by identifier so its label is reset along with the stored
                // value.
                for (int j = 0; j < leftDataList.size(); j++) {
                    if (leftDataList.get(j).getIdentifier().equals(properDatas.get(i).getProperKey())){
                        properDatas.get(i).setProperValue(0);
                        properDatas.get(i).setProperValueName(AApplication.getInstance().getString(R.string.mesh_scenes_edit_device_property_nothing));
                        leftDataList.get(j).setSelectValueName(AApplication.getInstance().getString(R.string.mesh_scenes_edit_device_property_nothing));
                    }
                }
            }
        } else {
            for (int i = 0; i < leftDataList.size(); i++) {
                if (!SwitchManager.getSwitchList().contains(leftDataList.get(i).getIdentifier())){//开关如果是开或其他属性才自动置为空取中间值
                    TaskTaskactionBean taskActionBean = leftDataList.get(i);
                    DataSpecsBean dataSpecs = taskActionBean.getDataSpecs();
                    float min = dataSpecs.getMin();
                    float max = dataSpecs.getMax();
                    String unit = dataSpecs.getUnit();
                    // The default is the middle of the range, e.g. min 0 and max 100 give 50;
                    // colorTemperature uses 60% of the range instead, e.g. 2700 to 6500 gives
                    // 4980.
                    float defaultValue = (max - min) / 2 + min;
                    float defaultValue1 = (max - min) * 0.6f + min;
                    String s;
                    if (TextUtils.equals(taskActionBean.getIdentifier(),"colorTemperature")){
                        defaultValue=defaultValue1;
                    }
                    // "#" rounds half-even to a whole number, so 0 to 255 gives 127.5 and then
                    // "128"; other types keep two decimals, so 16 to 30 gives "23.00". properDatas
                    // is written at the same index i as leftDataList.
                    if (dataSpecs.getDataType().toLowerCase().equals("int")) {
                        DecimalFormat decimal = new DecimalFormat("#");
                        String format = decimal.format(defaultValue);
                        properDatas.get(i).setProperValue(Integer.parseInt(format));
                        s = String.format(Locale.CHINA, "%s%s", format, unit);
                    } else {
                        DecimalFormat decimal = new DecimalFormat("#.00");
                        String format = decimal.format(defaultValue);
                        properDatas.get(i).setProperValue(Float.parseFloat(format));
                        s = String.format(Locale.CHINA, "%s%s", format, unit);
                    }
                    properDatas.get(i).setProperValueName(s);
                    leftDataList.get(i).setSelectValueName(s);
                }
            }
        }
        // The picked value is written last, so the selected row ends with it whatever the loops
        // set; every enum value string must parse as an int or parseInt throws. All rows are
        // refreshed because the loops may have relabelled several.
        editDevicePropertyEnumAdapter.updataIndex(index);
        leftDataList.get(selectItem).setSelectValueName(name);
        leftAdapter.notifyDataSetChanged();
        updateProperty(Integer.parseInt(value), name);
    }

    public void setListener(OnDialogButtonClickListener listener) {
        mListener = listener;
    }

    //点击确定按钮回调
    public interface OnDialogButtonClickListener {
        void sureProperty(List<MeshScenesTaskProperData> properDatas);
    }

    private void editOk() {
        // Dismisses first, then hands the dialog's own properDatas list to the listener; with no
        // listener set, the choices go nowhere.
        dismiss();
        if (mListener != null) {
            mListener.sureProperty(properDatas);
        }
    }

    private int getSwitchPosition(){
        // Stops at the first match; if none matches, switchPosition keeps its previous value,
        // which is 0 on the first call.
        for (int i = 0; i < propertyList.size(); i++){
            if (SwitchManager.getSwitchList().contains(propertyList.get(i).getIdentifier())){
                switchPosition = i;
                break;
            }
        }
        return switchPosition;
    }
    /**
     * Restores saved values by matching identifiers, walking in leftDataList order so entries keep
     * that order. position must be a valid index into leftDataList.
     */
    public void setProperDatas(List<MeshScenesTaskProperData> properDatas1, int position) {
        // Needs the dialog to have been built with a non-empty list, since leftDataList is null
        // otherwise.
        selectItem = position;
        // A null argument leaves the current properDatas in place; any other list replaces them.
        if (properDatas1 == null){
            properDatas1 = new ArrayList<>();
        }else {
            properDatas.clear();
        }
        // For each row the first saved entry with the same identifier is taken; saved entries
        // whose identifier matches no row are dropped.
        for (int i = 0; i < leftDataList.size(); i++){
            for (int j = 0; j < properDatas1.size();j++){
                if (leftDataList.get(i).getIdentifier().equals(properDatas1.get(j).getProperKey())){
                    if (SwitchManager.getSwitchList().contains(leftDataList.get(i).getIdentifier())){
                        properDatas.add(properDatas1.get(j));
                    }else {
                        properDatas.add(properDatas1.get(j));
                    }
                    break;
                }
            }
        }
        for (int i = 0; i < leftDataList.size(); i++) {
            leftDataList.get(i).setItemSelet(false);
        }
        leftDataList.get(position).setItemSelet(true);
        // A row without a saved entry gets a default inserted at index r; earlier rows are already
        // aligned, so the insert pushes later matches into place, e.g. rows A, B, C with saved A
        // and C give [A, C] and then [A, B, C].
        for (int r = 0; r < leftDataList.size(); r++) {
            boolean isHaveCfg = false;
            for (int p = 0; p < properDatas.size(); p++) {
                if (leftDataList.get(r).getIdentifier().equals(properDatas.get(p).getProperKey())) {
                    leftDataList.get(r).setSelectValueName(properDatas.get(p).getProperValueName());
                    isHaveCfg = true;
                }
            }
            if (!isHaveCfg) {
                MeshScenesTaskProperData defData = new MeshScenesTaskProperData();
                defData.setProperKey(leftDataList.get(r).getIdentifier());
                defData.setProperName(leftDataList.get(r).getName());
                defData.setProperValue(0);
                properDatas.add(r, defData);//属性值默认为0（整型）
                leftDataList.get(r).setSeletValue(0);
                leftDataList.get(r).setSelectValueName(AApplication.getInstance().getString(R.string.mesh_scenes_edit_device_property_nothing));
            }
        }
        leftAdapter.notifyDataSetChanged();
        // The editor is rebuilt for the chosen row only after every label has been refreshed.
        initOrUpdataRight(leftDataList.get(selectItem));
    }
}
