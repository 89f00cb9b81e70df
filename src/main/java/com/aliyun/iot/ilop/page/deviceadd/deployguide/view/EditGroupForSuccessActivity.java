/*
 * Lets the user edit a device group before returning it, in a bottom-anchored window showing the
 * group name and two device lists, one for devices in the group and one for devices left out. Both
 * lists and the name come from the starting Intent. Tapping a row moves that device to the other
 * list, and the select-all row moves every device at once. Long-press dragging reorders the
 * in-group list, and after each change the adapter is refreshed through notifyData and the count
 * label is redrawn. The two lists are shared mutable state used by the drag callback, the adapter
 * listeners and the confirm handler. Confirming needs at least two devices and a non-empty name,
 * then returns name and lists with result code 200.
 */
package com.aliyun.iot.ilop.page.deviceadd.deployguide.view;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.ilop.BaseActivity;
import com.aliyun.iot.ilop.page.device.add.qrcode.R;
import com.aliyun.iot.ilop.page.deviceadd.deployguide.api.DeviceInfoQueryApi;
import com.aliyun.iot.ilop.page.deviceadd.deployguide.view.adapter.DeviceCreateGroupAdapter;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iot.utils.EditInputHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EditGroupForSuccessActivity extends BaseActivity implements View.OnClickListener {

    public DeviceCreateGroupAdapter mDeviceCreateGroupAdapter;
    public ImageView mCancleImg;
    public ImageView mOkImg;
    public EditText mEditDeviceGroup;
    public RecyclerView mRefreshLayout;
    public ImageView mSelectImg;
    public String mDeviceGroupName;
    public View mDragView;
    public TextView mTvPercent;

    /**
     * These empty lists are replaced in onCreate by the lists read from the Intent extras.
     */
    public List<DeviceInfoQueryApi.Response> mAddDeviceDataList = new ArrayList<>();
    public List<DeviceInfoQueryApi.Response> mNotAddDeviceDataList = new ArrayList<>();
    public LinearLayout mSelectAllCheckBoxContainer;
    /**
     * The same three keys are used to read the incoming extras and to write the result Intent.
     */
    public static final String GROUPNAME = "GROUPNAME";
    public static final String ADDDEVICEDATALIST = "ADDDEVICEDATALIST";
    public static final String NOTADDDEVICEDATALIST = "NOTADDDEVICEDATALIST";
    /**
     * Handles drag reordering: only up and down drags, no swipe directions.
     */
    public ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
        @Override
        public boolean isItemViewSwipeEnabled() {
            return super.isItemViewSwipeEnabled();
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return super.isLongPressDragEnabled();
        }

        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            // Rows whose adapter position is at or past the in-group list's size, and every row
            // while that list is empty, get no movement flags, so only the first addSize positions
            // can be dragged.
            if (viewHolder == null || mAddDeviceDataList.size() <= 0 || viewHolder.getAdapterPosition() < 0 || viewHolder.getAdapterPosition() >= mAddDeviceDataList.size()) {
                return makeMovementFlags(0, 0);
            }
            // 拖拽方向
            int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            // 最终动作标识
            return makeMovementFlags(dragFlags, 0);
        }

        // Swipe flags are zero in getMovementFlags, so no swipe is started and nothing is needed
        // here.
        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {

        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder viewHolder1) {
            int fromPosition = viewHolder.getAdapterPosition();
            int toPosition = viewHolder1.getAdapterPosition();
            // Refuses any move whose source or target falls outside the in-group index range, so a
            // drag cannot carry a row into the out-of-group part.
            if (mAddDeviceDataList.size() <= 0 || fromPosition < 0 || fromPosition >= mAddDeviceDataList.size() || toPosition < 0 || toPosition >= mAddDeviceDataList.size()) {
                return false;
            }
            // Adjacent swaps shift every item between the two positions by one. For example,
            // moving from 1 to 3 swaps (1,2) then (2,3): the dragged item ends at 3 and the former
            // items 2 and 3 end at 1 and 2, which matches notifyItemMoved.
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    // 改变实际数据集
                    Collections.swap(mAddDeviceDataList, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(mAddDeviceDataList, i, i - 1);
                }
            }
            // Only the moved row is animated here; both lists are fully rebound when the drag ends
            // in onSelectedChanged.
            mDeviceCreateGroupAdapter.notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        @Override
        public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // Lets the row undo the look it took in onItemSelected.
            if (viewHolder instanceof DeviceCreateGroupAdapter.RoomAddDeviceViewHolder){
                ((DeviceCreateGroupAdapter.RoomAddDeviceViewHolder)viewHolder).onItemClear();
            }
        }

        /**
         * 拖拽状态变化时的处理
         */
        @Override
        public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            // 不在闲置状态
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                // 若为拖拽状态
                Vibrator vibrator = (Vibrator) EditGroupForSuccessActivity.this.getSystemService(VIBRATOR_SERVICE);
                // Swipe is disabled, so any non-idle state here is a drag, and the phone vibrates
                // for 70 ms as the drag starts.
                vibrator.vibrate(70);
                if (viewHolder instanceof DeviceCreateGroupAdapter.RoomAddDeviceViewHolder){
                    ((DeviceCreateGroupAdapter.RoomAddDeviceViewHolder)viewHolder).onItemSelected();
                }
            }
            // On drop, both lists are pushed back to the adapter so every row is rebound to its
            // new order.
            if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                // 回到闲置状态时刷新数据
                mDeviceCreateGroupAdapter.notifyData(mAddDeviceDataList,mNotAddDeviceDataList);
            }
        }

    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the window full width, 93% of the display height and bottom-aligned. On a 2000 px
        // display the height is (int)(2000 * 0.93) = 1860.
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = (int) (getWindowManager().getDefaultDisplay().getHeight() * 0.93);
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        setContentView(R.layout.device_add_sdk_create_group_activity);
        setAppBarColorWhite();
        mCancleImg = findViewById(R.id.iv_cancle);
        mOkImg = findViewById(R.id.iv_ok);
        mEditDeviceGroup = findViewById(R.id.ed_device_group_name);
        mRefreshLayout = findViewById(R.id.refresh_layout);
        mDragView = findViewById(R.id.view_drag);
        mTvPercent = findViewById(R.id.tv_percent);
        mSelectImg = (ImageView) findViewById(R.id.check_box_img);
        mSelectAllCheckBoxContainer = (LinearLayout) findViewById(R.id.check_box_container);
        mSelectAllCheckBoxContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The enabled state of mSelectImg doubles as the select-all flag. Enabled means
                // every device is in the group, so a tap moves all out and clears it. Otherwise a
                // tap moves all in and sets it.
                if (mSelectImg.isEnabled()) {
                    deleteAllItem();
                    mSelectImg.setEnabled(false);
                } else {
                    addAllItem();
                    mSelectImg.setEnabled(true);
                }
            }
        });
        // setImageTintList exists only from API 21, so older devices keep the untinted icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mOkImg.setImageTintList(ColorStateList.valueOf(AApplication.getInstance().getResources().getColor(R.color.color_custom_action)));
        }

        // The starting Intent must carry both list extras, because their sizes are read right
        // below.
        mAddDeviceDataList = getIntent().getExtras().getParcelableArrayList(ADDDEVICEDATALIST);
        mNotAddDeviceDataList = getIntent().getExtras().getParcelableArrayList(NOTADDDEVICEDATALIST);
        mDeviceGroupName = getIntent().getExtras().getString(GROUPNAME);

        // Same rule as setPercent: 3 in and 2 out shows "3/5", and two empty lists show a blank
        // label.
        int addSize = mAddDeviceDataList.size();
        int notAddSize = mNotAddDeviceDataList.size();
        int total = addSize+notAddSize;
        if (total<=0){
            mTvPercent.setText("");
        }else {
            mTvPercent.setText(addSize + "/" + (total));
        }

        mCancleImg.setOnClickListener(this);
        mOkImg.setOnClickListener(this);
        // Puts the cursor after the preset name so typing appends to it.
        if (!TextUtils.isEmpty(mDeviceGroupName)) {
            mEditDeviceGroup.setText(mDeviceGroupName);
            mEditDeviceGroup.setSelection(mDeviceGroupName.length());
        }
        // Attaching the drag helper makes long-press reordering follow getMovementFlags and onMove
        // above.
        itemTouchHelper.attachToRecyclerView(mRefreshLayout);
        EditInputHelper.setProhibitEmoji(mEditDeviceGroup);
        // canScrollVertically always returns true, so the list scrolls vertically whatever the
        // layout manager would otherwise decide.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return true;
            }
        };
        mRefreshLayout.setLayoutManager(linearLayoutManager);

        // The adapter is built from the two lists and refreshed through notifyData after each
        // change below.
        mDeviceCreateGroupAdapter = new DeviceCreateGroupAdapter(mAddDeviceDataList, mNotAddDeviceDataList);
        mRefreshLayout.setAdapter(mDeviceCreateGroupAdapter);
        mDeviceCreateGroupAdapter.setOnItemClickListener(new DeviceCreateGroupAdapter.OnItemClickListener() {
            @Override
            public void onRoomNameListener(View view) {

            }

            @Override
            public void onDeleteItem(View view, int position) {
                // Here position indexes the in-group list. The device goes to the front of the
                // out-of-group list, and the select-all flag is cleared because at least one
                // device is now out.
                if (position > -1) {
                    DeviceInfoQueryApi.Response dragRoomDeviceModuleSimpleEntity = mAddDeviceDataList.get(position);
                    mAddDeviceDataList.remove(dragRoomDeviceModuleSimpleEntity);
                    mNotAddDeviceDataList.add(0, dragRoomDeviceModuleSimpleEntity);
                    mDeviceCreateGroupAdapter.notifyData(mAddDeviceDataList, mNotAddDeviceDataList);
                    mSelectImg.setEnabled(false);
                    setPercent();
                }
            }

            @Override
            public void addItemListener(View view, int position) {
                // Here position indexes the out-of-group list. The device is appended to the end
                // of the in-group list, and the select-all flag is set only once nothing is left
                // out.
                if (position > -1) {
                    DeviceInfoQueryApi.Response dragRoomDeviceModuleSimpleEntity = mNotAddDeviceDataList.get(position);
                    mNotAddDeviceDataList.remove(dragRoomDeviceModuleSimpleEntity);
                    mAddDeviceDataList.add(dragRoomDeviceModuleSimpleEntity);
                    mDeviceCreateGroupAdapter.notifyData(mAddDeviceDataList, mNotAddDeviceDataList);
                    if (mNotAddDeviceDataList.isEmpty()) {
                        mSelectImg.setEnabled(true);
                    }
                    setPercent();
                }

            }
        });
        // The drag handle is drawn darker while the name field has focus and lighter when it loses
        // focus.
        mEditDeviceGroup.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus){
                    mDragView.setBackgroundColor(getResources().getColor(R.color.component_color_666666));
                }else {
                    mDragView.setBackgroundColor(getResources().getColor(R.color.component_color_1A666666));
                }
            }
        });

    }

    /**
     * Appends every out-of-group device after the current members in their existing order, then
     * empties the other list.
     */
    private void addAllItem() {
        mAddDeviceDataList.addAll(mNotAddDeviceDataList);
        mNotAddDeviceDataList.clear();
        mDeviceCreateGroupAdapter.notifyData(mAddDeviceDataList, mNotAddDeviceDataList);
        setPercent();
    }

    /**
     * Appends every member after the devices already left out, so the previous group order is kept
     * at the tail of that list.
     */
    private void deleteAllItem() {
        mNotAddDeviceDataList.addAll(mAddDeviceDataList);
        mAddDeviceDataList.clear();
        mDeviceCreateGroupAdapter.notifyData(mAddDeviceDataList, mNotAddDeviceDataList);
        setPercent();
    }

    /**
     * Shows members over total, e.g. "2/7". It shows a blank when both lists are empty, so a 0/0
     * label never appears.
     */
    private void setPercent(){
        int addSize = mAddDeviceDataList.size();
        int notAddSize = mNotAddDeviceDataList.size();
        int total = addSize+notAddSize;
        if (total<=0){
            mTvPercent.setText("");
        }else {
            mTvPercent.setText(addSize + "/" + (total));
        }
    }

    @Override
    public void onClick(View view) {
        // Finishing without setResult leaves the caller with the default cancelled result.
        if (view.getId() == R.id.iv_cancle) {
            finish();
        } else if (view.getId() == R.id.iv_ok) {
            // A group needs at least two devices; with fewer, a toast is shown and the screen
            // stays open.
            if (mAddDeviceDataList == null || mAddDeviceDataList.size()<2) {
                LinkToast.makeText(this, getResources().getString(R.string.device_group_addatleast)).setGravity(Gravity.CENTER).show();
                return;
            }
            String groupName = mEditDeviceGroup.getText().toString();
            // Only an empty name is rejected; a name made only of spaces passes.
            if (TextUtils.isEmpty(groupName)){
                LinkToast.makeText(this,getResources().getString(R.string.scene_input_cannot_be_empty)).setGravity(Gravity.CENTER).show();
                return;
            }
            Intent intent = new Intent();
            intent.putExtra(GROUPNAME, groupName);
            // The casts hold because both fields are ArrayLists, either from their initializers or
            // from getParcelableArrayList.
            intent.putParcelableArrayListExtra(ADDDEVICEDATALIST, (ArrayList<? extends Parcelable>) mAddDeviceDataList);
            intent.putParcelableArrayListExtra(NOTADDDEVICEDATALIST, (ArrayList<? extends Parcelable>) mNotAddDeviceDataList);
            // The caller must test for result code 200 instead of RESULT_OK.
            setResult(200, intent);
            finish();
        }
    }



}
