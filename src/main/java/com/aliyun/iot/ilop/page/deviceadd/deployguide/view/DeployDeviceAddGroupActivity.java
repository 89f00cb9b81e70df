/*
 * Shows a bottom-anchored panel where the user names a device group and picks its members from two
 * lists passed in the launching intent: devices already in the group and devices not yet in it.
 * Taps on adapter rows move a device between the two lists. Long-press drag reorders only the rows
 * inside the added list, and onMove rotates that list before telling the adapter about the move.
 * The adapter callbacks, the ItemTouchHelper callback and onClick all share both lists, and
 * confirming hands the name and the two lists back to the caller with result code 200.
 */
package com.aliyun.iot.ilop.page.deviceadd.deployguide.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.Vibrator;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.ilop.BaseActivity;
import com.aliyun.iot.ilop.page.device.add.qrcode.R;
import com.aliyun.iot.ilop.page.deviceadd.deployguide.api.DeviceInfoQueryApi.Response;
import com.aliyun.iot.ilop.page.deviceadd.deployguide.view.adapter.DeviceCreateGroupAdapter;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iot.utils.EditInputHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Handles clicks on the cancel and confirm icons only; all other interaction is wired up in
 * onCreate through the adapter listener, the focus listener and itemTouchHelper.
 */
public class DeployDeviceAddGroupActivity extends BaseActivity implements View.OnClickListener{

    public ImageView mCancleImg;
    public ImageView mOkImg;
    public EditText mEditDeviceGroup;
    public RecyclerView mRefreshLayout;
    public View mDragView;
    public DeviceCreateGroupAdapter mDeviceCreateGroupAdapter;

    /**
     * These keys are used both to read the launching intent's extras in onCreate and to write the
     * result intent in onClick.
     */
    public static final String ADDDEVICEDATALIST = "ADDDEVICEDATALIST";
    public static final String NOTADDDEVICEDATALIST = "NOTADDDEVICEDATALIST";
    public static final String GROUPNAME = "GROUPNAME";

    /**
     * Devices in the group, in display order. onCreate replaces these empty lists with the ones
     * from the intent, and the adapter callbacks, drag callbacks and onClick all read or change
     * these same list objects.
     */
    public List<Response> mAddDeviceDataList = new ArrayList<>();
    public List<Response> mNotAddDeviceDataList = new ArrayList<>();

    public String mDeviceGroupName;

    /**
     * Set whenever a device moves between the lists or the added list is reordered; nothing in
     * this class resets it.
     */
    public boolean mUpdate = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Makes the window full width and 93% of the display height, anchored at the bottom. On a
        // 2000 px tall display the panel is 1860 px high, leaving a 140 px strip above it.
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
        // setImageTintList exists only from API 21, so older devices show the confirm icon
        // untinted.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            mOkImg.setImageTintList(ColorStateList.valueOf(AApplication.getInstance().getResources().getColor(R.color.color_custom_action)));

        // The adapter below is built from these two list objects, so changes made to them later
        // are what it renders after notifyData.
        mAddDeviceDataList = getIntent().getExtras().getParcelableArrayList(ADDDEVICEDATALIST);
        mNotAddDeviceDataList = getIntent().getExtras().getParcelableArrayList(NOTADDDEVICEDATALIST);
        mDeviceGroupName = getIntent().getExtras().getString(GROUPNAME);

        mCancleImg.setOnClickListener(this);
        mOkImg.setOnClickListener(this);
        // Prefills an existing name with the cursor at its end; an empty or null name leaves the
        // field blank.
        if(!TextUtils.isEmpty(mDeviceGroupName)){
            mEditDeviceGroup.setText(mDeviceGroupName);
            mEditDeviceGroup.setSelection(mDeviceGroupName.length());
        }
        // itemTouchHelper is a field initialised before onCreate runs, so it can be attached here;
        // it supplies the long-press drag behaviour for this list.
        itemTouchHelper.attachToRecyclerView(mRefreshLayout);
        EditInputHelper.setProhibitEmoji(mEditDeviceGroup);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return true;
            }
        };
        mRefreshLayout.setLayoutManager(linearLayoutManager);

        mDeviceCreateGroupAdapter = new DeviceCreateGroupAdapter(mAddDeviceDataList, mNotAddDeviceDataList);
        mRefreshLayout.setAdapter(mDeviceCreateGroupAdapter);
        mDeviceCreateGroupAdapter.setOnItemClickListener(new DeviceCreateGroupAdapter.OnItemClickListener() {

            @Override
            public void addItemListener(View v, int position) {
                // -1 is RecyclerView's NO_POSITION, so taps on a row whose position is unknown are
                // ignored. A tapped not-added device is appended to the end of the added list.
                if(position > -1){
                    Response response = mNotAddDeviceDataList.get(position);
                    mNotAddDeviceDataList.remove(response);
                    mAddDeviceDataList.add(response);
                    mDeviceCreateGroupAdapter.notifyData(mAddDeviceDataList, mNotAddDeviceDataList);
                    mUpdate = true;
                }
            }

            @Override
            public void onDeleteItem(View v, int position) {
                // A removed device goes to the front of the not-added list, so it shows first
                // there. For example, removing position 2 from added [A,B,C] gives added [A,B] and
                // puts C at index 0 of the other list.
                if(position > -1){
                    Response response = mAddDeviceDataList.get(position);
                    mAddDeviceDataList.remove(response);
                    mNotAddDeviceDataList.add(0, response);
                    mDeviceCreateGroupAdapter.notifyData(mAddDeviceDataList, mNotAddDeviceDataList);
                    mUpdate = true;
                }
            }

            @Override
            public void onRoomNameListener(View v) {
            }
        });

        // The drag handle takes the solid grey colour while the name field has focus and the
        // translucent variant otherwise.
        mEditDeviceGroup.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    mDragView.setBackgroundColor(getResources().getColor(R.color.component_color_666666));

                }else{
                    mDragView.setBackgroundColor(getResources().getColor(R.color.component_color_1A666666));

                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Cancel closes the panel without setting a result.
        if(v.getId() == R.id.iv_cancle){
            finish();
        }else if(v.getId() == R.id.iv_ok){
            // A group needs at least two devices. With a null list, or with zero or one added
            // device, a toast is shown and nothing is returned.
            if(mAddDeviceDataList == null || mAddDeviceDataList.size() < 2) {

                LinkToast.makeText(this, getResources().getString(R.string.device_group_addatleast))
                        .setGravity(Gravity.CENTER)
                        .show();
                return;
            }
            // The name is only checked for being empty, so a name made only of spaces passes.
            String name = mEditDeviceGroup.getText().toString();
            if(!TextUtils.isEmpty(name)){
                Intent intent = new Intent();
                intent.putExtra(GROUPNAME, name);
                intent.putParcelableArrayListExtra(ADDDEVICEDATALIST, (ArrayList<? extends Parcelable>) mAddDeviceDataList);
                intent.putParcelableArrayListExtra(NOTADDDEVICEDATALIST, (ArrayList<? extends Parcelable>) mNotAddDeviceDataList);
                // The caller receives result code 200 with the name and both lists in their final
                // order, including any drag reordering.
                DeployDeviceAddGroupActivity.this.setResult(200,intent);
                finish();
            }else{
                LinkToast.makeText(this, getResources().getString(R.string.scene_input_cannot_be_empty))
                        .setGravity(Gravity.CENTER)
                        .show();
            }

        }
    }

    /**
     * Drag-only touch handling: rows move up and down, and the swipe flags are zero, so no row can
     * be swiped away.
     */
    public ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
        /**
         * 拖动结束后恢复 item 状态
         */
        @Override
        public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            if (viewHolder instanceof DeviceCreateGroupAdapter.RoomAddDeviceViewHolder) {
                ((DeviceCreateGroupAdapter.RoomAddDeviceViewHolder) viewHolder).onItemClear();
            }
        }

        /**
         * 拖动 item 时调用，需要告诉系统如何拖动
         */
        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            int dragFlag;
            // Only rows whose adapter position lies between 0 and size-1 of the added list can be
            // dragged. With three added devices, positions 0, 1 and 2 are draggable and any later
            // row gets no movement flags.
            if (viewHolder != null && mAddDeviceDataList.size() > 0 && viewHolder.getAdapterPosition() >= 0 && viewHolder.getAdapterPosition() < mAddDeviceDataList.size()) {
                dragFlag = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                return makeMovementFlags(dragFlag, 0);
            } else {
                //设置为不可移动，不可侧滑。
                dragFlag = 0;
                return makeMovementFlags(dragFlag, 0);
            }
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            // Both overrides keep the base behaviour. Because getMovementFlags gives zero swipe
            // flags, swiping never starts, while a long press can start a drag.
            return super.isItemViewSwipeEnabled();
        }

        /**
         * 是否开启长按拖动功能
         */
        @Override
        public boolean isLongPressDragEnabled() {
            return super.isLongPressDragEnabled();
        }

        /**
         * item 选中状态改变时被调用
         *
         * @param viewHolder
         * @param actionState
         */
        @Override
        public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
            // When a drag starts (any state other than idle), the device vibrates for 70 ms and
            // the picked row is highlighted. When the state returns to idle, the whole adapter is
            // refreshed through notifyData with both lists.
            super.onSelectedChanged(viewHolder, actionState);
            //不在闲置状态
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                //震动效果
                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                //保证手机震动
                vibrator.vibrate(70);

                if (viewHolder instanceof DeviceCreateGroupAdapter.RoomAddDeviceViewHolder) {
                    DeviceCreateGroupAdapter.RoomAddDeviceViewHolder roomAddDeviceViewHolder = (DeviceCreateGroupAdapter.RoomAddDeviceViewHolder) viewHolder;
                    //选择
                    roomAddDeviceViewHolder.onItemSelected();
                }
            } else if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                mDeviceCreateGroupAdapter.notifyData(mAddDeviceDataList, mNotAddDeviceDataList)   ;
            }
        }

        /**
         * 滑动删除 item 时被调用
         *
         * @param viewHolder
         * @param i
         */
        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {

        }

        /**
         * 拖动 item 交换位置时被调用，需要调用 notifyItemMoved 方法交互上下位置
         *
         * @param viewHolder  拖动的 ViewHolder
         * @param target 目标位置的 ViewHolder
         */
        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
            // Both positions must fall inside the added list. A target among the not-added rows
            // returns false, so the dragged row cannot cross into that section.
            int fromPosition = viewHolder.getAdapterPosition(); //得到拖动 ViewHolder 的position
            int toPosition = target.getAdapterPosition();//得到目标 ViewHolder 的position
            if (mAddDeviceDataList.size() > 0 && fromPosition >= 0 && fromPosition < mAddDeviceDataList.size() && toPosition >= 0 && toPosition < mAddDeviceDataList.size()) {
                //根据2个 ViewHolder 的位置，利用 Collections.swap 交换数据源中的数据
                if (fromPosition < toPosition) {
                    for (int i = fromPosition; i < toPosition; i++) {
                        Collections.swap(mAddDeviceDataList, i, i + 1);
                    }
                } else {
                    for (int i = fromPosition; i > toPosition; i--) {
                        Collections.swap(mAddDeviceDataList, i, i - 1);
                    }
                }
                //调用 adapter.notifyItemMoved(int, int) 方法
                mDeviceCreateGroupAdapter.notifyItemMoved(fromPosition, toPosition);
                mUpdate = true;
                return true;
            } else {
                return false;
            }
        }
    });
}
