/*
 * Lets the user edit a device group's name, membership and order in a bottom-anchored screen that
 * takes 93% of the display height. onCreate reads the home id, group id, PK and name from the
 * intent extras and asks the presenter for the group's devices. The presenter answers through
 * showDeviceList, which fills two lists: devices in the group and devices that can be added. One
 * RecyclerView shows a name header at position 0, then the added devices, then the rest. Taps move
 * devices between the two lists, and drag reorders only the added part. Saving, from the check
 * button or the exit dialog, sends the name and ordered iotIds to the presenter, whose success
 * callback posts an update event and closes the screen.
 */
package com.aliyun.iot.ilop.page.device.home.tab.group;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.component.comblo.utils.CombloAndBleQuerUtils;
import com.aliyun.iot.component.find.ui.DeviceFindUISDKHelper;
import com.aliyun.iot.ilop.BaseActivity;
import com.aliyun.iot.ilop.page.device.R;
import com.aliyun.iot.ilop.page.device.bean.ControlGroupDeviceData;
import com.aliyun.iot.ilop.page.device.group.data.UpdateGroupMessage;
import com.aliyun.iot.ilop.page.device.home.tab.group.adapter.DeviceCreateGroupAdapter;
import com.aliyun.iot.ilop.page.device.home.tab.group.contract.EditDeviceGroupPresenter;
import com.aliyun.iot.ilop.page.device.home.tab.group.contract.IDeviceEditGroupContract;
import com.aliyun.iot.link.ui.component.LinkBottomDialog;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iot.link.ui.component.LoadingCompact;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Serves as the view side of the edit-group contract: it starts the load with getGroupDevices and
 * the save with updateDeviceGroupDevices, and receives results through showLoading, showToast,
 * showDeviceList and updateDeviceSuccess.
 */
public class DeployDeviceAddGroupActivity extends BaseActivity implements View.OnClickListener, IDeviceEditGroupContract.IDeviceEditGroupView {
    /**
     * Keys for the intent extras read in onCreate; the device list loads only when the home id,
     * group id and PK are all present.
     */
    public static final String GROUPNAME = "GROUPNAME";
    public static final String CONTROLGROUID = "CONTROLGROUID";
    public static final String HOMEID = "HOMEID";
    public static final String PK = "PK";
    public ImageView mCancleImg;
    public ImageView mOkImg;
    public RecyclerView mRefreshLayout;
    /**
     * Devices already in the group, in save order; the adapter shows them at positions 1 to size,
     * right after the header, so list index equals adapter position minus 1.
     */
    public List<ControlGroupDeviceData> mAddDeviceDataList = new ArrayList<>();
    /**
     * Devices offered for adding; the adapter shows them after the added ones.
     */
    public List<ControlGroupDeviceData> mNotAddDeviceDataList = new ArrayList<>();
    public String mHomeId;
    public String mDeviceGroupName;
    public String mControlGroupId;
    public IDeviceEditGroupContract.IDeviceEditGroupPresenter mEditGroupPresenter;
    public EditText mEditDeviceGroup;
    public String mPK;
    public DeviceCreateGroupAdapter mDeviceCreateGroupAdapter;
    /**
     * Set by any add, remove or move; together with a changed name it decides whether cancel asks
     * before leaving. Nothing here sets it back to false.
     */
    public boolean mUpdate = false;
    public View mDragView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Height is 93% of the display, truncated to int: a 2000 px display gives 1860 px,
        // anchored to the bottom by the gravity below.
        lp.height = (int) (getWindowManager().getDefaultDisplay().getHeight() * 0.93);
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);

        setContentView(R.layout.device_add_update_group_activity);
        setAppBarColorWhite();
        mCancleImg = findViewById(R.id.iv_cancle);
        mOkImg = findViewById(R.id.iv_ok);
        mRefreshLayout = findViewById(R.id.refresh_layout);
        // The group name may be absent, in which case the header field starts empty.
        mHomeId = getIntent().getExtras().getString(HOMEID);
        mControlGroupId = getIntent().getExtras().getString(CONTROLGROUID);
        mPK = getIntent().getExtras().getString(PK);
        mDeviceGroupName = getIntent().getExtras().getString(GROUPNAME);
        mEditGroupPresenter = new EditDeviceGroupPresenter(this);
        mEditGroupPresenter.setActivity(this);

        // Without all three ids nothing is requested, both lists stay empty and no loading
        // indicator appears.
        if (!TextUtils.isEmpty(mHomeId) && !TextUtils.isEmpty(mControlGroupId) && !TextUtils.isEmpty(mPK)) {
            showLoading();
            mEditGroupPresenter.getGroupDevices(mPK, mHomeId, mControlGroupId);
        }

        // setImageTintList exists only from API 21, so older devices keep the icon's own color.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mOkImg.setImageTintList(ColorStateList.valueOf(AApplication.getInstance().getResources().getColor(R.color.color_custom_action)));
        }


        mCancleImg.setOnClickListener(this);
        mOkImg.setOnClickListener(this);

        // Enables drag reordering through the callback defined in itemTouchHelper below;
        // getMovementFlags decides which rows may move.
        itemTouchHelper.attachToRecyclerView(mRefreshLayout);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return true;
            }
        };
        mRefreshLayout.setLayoutManager(linearLayoutManager);
        // The adapter starts with the two empty lists; real data reaches it later through
        // notifyData in showDeviceList.
        mDeviceCreateGroupAdapter = new DeviceCreateGroupAdapter(mAddDeviceDataList, mNotAddDeviceDataList);
        mRefreshLayout.setAdapter(mDeviceCreateGroupAdapter);
        // Passing a throwaway LinearLayout as parent lets the header's root layout params be
        // resolved, while attachToRoot false keeps it detached so the adapter can own it.
        View inflate = LayoutInflater.from(this).inflate(R.layout.device_group_create_header, new LinearLayout(DeployDeviceAddGroupActivity.this), false);
        mEditDeviceGroup = inflate.findViewById(R.id.ed_device_group_name);
        mDragView = inflate.findViewById(R.id.view_drag);
        // Prefills the existing name and places the cursor at its end.
        if (!TextUtils.isEmpty(mDeviceGroupName)) {
            mEditDeviceGroup.setText(mDeviceGroupName);
            if (mDeviceGroupName.length() != 0) {
                mEditDeviceGroup.setSelection(mDeviceGroupName.length());
            }
        }
        // The line under the name field turns darker while it has focus and returns to the
        // translucent color when focus leaves.
        mEditDeviceGroup.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    mDragView.setBackgroundColor(getResources().getColor(R.color.component_color_666666));
                } else {
                    mDragView.setBackgroundColor(getResources().getColor(R.color.component_color_1A666666));
                }
            }
        });
        // The header becomes adapter position 0, shifting every device row by one; onDeleteItem
        // and the touch callback subtract 1 to reach list indexes.
        mDeviceCreateGroupAdapter.addHeaderView(inflate);
        mDeviceCreateGroupAdapter.setOnItemClickListener(new DeviceCreateGroupAdapter.OnItemClickListener() {
            @Override
            public void addItemListener(View view, final int position) {
                // A negative position means there is no row to act on. Otherwise the device's
                // connection type is queried first, and the add happens only in the callbacks.
                if (position > -1) {
                    final ControlGroupDeviceData device = mNotAddDeviceDataList.get(position);
                    if ("NET_BT".equalsIgnoreCase(mNotAddDeviceDataList.get(position).getNetType())) {
                        "ble-mesh".equals(mNotAddDeviceDataList.get(position).getProtocol());
                    }
                    // Here position indexes mNotAddDeviceDataList directly, with no header offset,
                    // unlike onDeleteItem. The device is looked up again when the query answers.
                    CombloAndBleQuerUtils.getInstance().querDeviceIsComble(mNotAddDeviceDataList.get(position).getIotId(), new CombloAndBleQuerUtils.QuerDeviceCombleCallBack() {
                        @Override
                        public void querSuccess(final int combleType, final String iotID) {
                            ThreadTools.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The callback runs its work on the UI thread because it
                                    // touches the lists and the adapter. Type 2 only shows a toast
                                    // and type 1 opens the Wi-Fi settings alert for the device;
                                    // neither adds it. Any other type adds it.
                                    if (combleType == 2) {
                                        LinkToast.makeText(AApplication.getInstance(), AApplication.getInstance().getString(R.string.TheCurrentDevice)).show();

                                    } else if (combleType == 1) {
                                        DeviceFindUISDKHelper.getInstance().showWiFiSettingAlert(DeployDeviceAddGroupActivity.this, iotID);

                                    } else {
                                        // The device is found again by indexOf because the lists
                                        // may have changed or been replaced while the query ran;
                                        // if it is no longer offered, the tap is dropped.
                                        int index = mNotAddDeviceDataList.indexOf(device);
                                        if (index > -1) {
                                            doAddGroup(index);
                                        }
                                    }
                                }
                            });

                        }

                        @Override
                        public void querFail() {
                            ThreadTools.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    int index = mNotAddDeviceDataList.indexOf(device);
                                    if (index > -1) {
                                        doAddGroup(index);
                                    }
                                }
                            });
                        }
                    });

                }

            }

            @Override
            public void onRoomNameListener(View header) {
            }

            @Override
            public void onDeleteItem(View view, int position) {
                // Position 0 is the header and is ignored. Position 2 maps to index 1 of the added
                // list, and the removed device becomes the first offered entry, not the last.
                if (position - 1 > -1) {
                    ControlGroupDeviceData controlgroupDeviceData = mAddDeviceDataList.get(position - 1);
                    mAddDeviceDataList.remove(controlgroupDeviceData);
                    mNotAddDeviceDataList.add(0, controlgroupDeviceData);
                    mDeviceCreateGroupAdapter.notifyData(mAddDeviceDataList, mNotAddDeviceDataList);
                    mUpdate = true;
                }

            }
        });

    }

    /**
     * 排序
     */
    public ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
        @Override
        public boolean isLongPressDragEnabled() {
            return super.isLongPressDragEnabled();
        }

        // getMovementFlags never grants swipe flags, so onSwiped is never reached with work to do.
        @Override
        public boolean isItemViewSwipeEnabled() {
            return super.isItemViewSwipeEnabled();
        }

        @Override
        public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            // A non-idle state means a drag began: it gives a 70 ms vibration and lets the held
            // row show its selected look. Returning to idle rebinds the whole list from both
            // lists.
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                final Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(70);
                if (viewHolder instanceof DeviceCreateGroupAdapter.RoomAddDeviceViewHolder) {
                    ((DeviceCreateGroupAdapter.RoomAddDeviceViewHolder) viewHolder).onItemSelected();
                }
            } else if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                //放手时刷新
                mDeviceCreateGroupAdapter.notifyData(mAddDeviceDataList, mNotAddDeviceDataList);
            }
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
            // Adapter positions include the header, so a move is accepted only when both ends lie
            // in 1..size of the added list.
            int fromPosition = viewHolder.getAdapterPosition();
            int toPosition = target.getAdapterPosition();
            if (mAddDeviceDataList.size() > 0 && fromPosition > 0 && fromPosition <= mAddDeviceDataList.size()
                    && toPosition > 0 && toPosition <= mAddDeviceDataList.size()) {
                // Adjacent swaps carry the item step by step. Moving position 1 to 3 swaps indexes
                // 0 and 1, then 1 and 2, so the item at index 0 ends at 2 and the two it passed
                // move up by one.
                if (fromPosition < toPosition) {
                    for (int i = fromPosition - 1; i < toPosition - 1; i++) {
                        Collections.swap(mAddDeviceDataList, i, i + 1);
                    }

                } else {
                    // Moving up mirrors this: position 3 to 1 swaps indexes 2 and 1, then 1 and 0.
                    for (int i = fromPosition - 1; i > toPosition - 1; i--) {
                        Collections.swap(mAddDeviceDataList, i, i - 1);
                    }
                }
                // Only the moved row is animated now; the full rebind waits for release in
                // onSelectedChanged.
                mDeviceCreateGroupAdapter.notifyItemMoved(fromPosition, toPosition);
                mUpdate = true;
                return true;
            }
            // Returning false refuses a drop onto the header or onto an offered row.
            return false;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

        }

        @Override
        public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // Restores the row's normal look once the drag ends.
            if (viewHolder instanceof DeviceCreateGroupAdapter.RoomAddDeviceViewHolder) {
                ((DeviceCreateGroupAdapter.RoomAddDeviceViewHolder) viewHolder).onItemClear();
            }
        }

        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            // Rows that may not move get no flags: the header, rows without a position, offered
            // devices past the added range, and every row when nothing is added. With 3 added
            // devices, positions 1 to 3 drag up or down and position 4 cannot.
            if (viewHolder == null || (mAddDeviceDataList.size() <= 0) || viewHolder.getAdapterPosition() <= 0 || viewHolder.getAdapterPosition() > mAddDeviceDataList.size()) {
                int dragFlags = 0;
                int swipeFlags = 0;
                return makeMovementFlags(dragFlags, swipeFlags);
            }
            int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        }
    });

    @Override
    public void onClick(View v) {
        // The screen closes at once only when nothing changed: no add, remove or move, and the
        // text equals the original name. A null original name never equals the text, so then the
        // exit dialog appears.
        if (v.getId() == R.id.iv_cancle) {
            String editDeviceTxt = mEditDeviceGroup.getText().toString();
            if (!mUpdate && editDeviceTxt.equals(mDeviceGroupName)) {
                finish();
            } else {
                showExitDialog();
            }

        } else if (v.getId() == R.id.iv_ok) {
            String editDeviceTxt = mEditDeviceGroup.getText().toString();
            // Saving needs a non-empty name and at least two devices; each failed check shows a
            // centered toast and keeps the screen open.
            if (!TextUtils.isEmpty(editDeviceTxt)) {
                if (mAddDeviceDataList == null || mAddDeviceDataList.size() < 2) {
                    LinkToast.makeText(DeployDeviceAddGroupActivity.this, getResources().getString(R.string.device_group_addatleast)).setGravity(Gravity.CENTER).show();
                    return;
                }
                // iotIds follow the list order, so any drag reordering is saved.
                List<String> iotIds = new ArrayList<>();
                Iterator<ControlGroupDeviceData> iterator = mAddDeviceDataList.iterator();
                while (iterator.hasNext()) {
                    ControlGroupDeviceData next = iterator.next();
                    iotIds.add(next.getIotId());

                }
                // The new text is sent only when it differs from the original name; otherwise null
                // goes in its place.
                if (!editDeviceTxt.equals(mDeviceGroupName)) {
                    mEditGroupPresenter.updateDeviceGroupDevices(mHomeId, mControlGroupId, editDeviceTxt, iotIds);
                } else {
                    mEditGroupPresenter.updateDeviceGroupDevices(mHomeId, mControlGroupId, null, iotIds);
                }
            } else {
                LinkToast.makeText(DeployDeviceAddGroupActivity.this, getResources().getString(R.string.scene_input_cannot_be_empty)).setGravity(Gravity.CENTER).show();

            }
        }
    }

    @Override
    public void showLoading() {
        // The indicator uses the same action color as the tinted check icon.
        LoadingCompact.showLoading(this, AApplication.getInstance().getResources().getColor(R.color.color_custom_action));
    }

    @Override
    public void hideLoading() {
        LoadingCompact.dismissLoading(this, true);
    }

    @Override
    public void showToast(String errorMessage) {
        LinkToast.makeText(this, errorMessage).show();
    }

    @Override
    public void updateDeviceSuccess() {
        // After a successful save, subscribers to UpdateGroupMessage on the default EventBus get a
        // message of type "updata" before the screen closes.
        UpdateGroupMessage updateGroupMessage = new UpdateGroupMessage();
        updateGroupMessage.type = "updata";
        EventBus.getDefault().post(updateGroupMessage);
        finish();
    }


    @Override
    public void showDeviceList(List<ControlGroupDeviceData> notAddDeviceDataList, List<ControlGroupDeviceData> addDeviceDataList) {
        if (addDeviceDataList != null) {
            mAddDeviceDataList = addDeviceDataList;
        }
        if (notAddDeviceDataList != null) {
            mNotAddDeviceDataList = notAddDeviceDataList;
        }

        mDeviceCreateGroupAdapter.notifyData(mAddDeviceDataList, mNotAddDeviceDataList);
    }

    /**
     * Offers three choices: save and leave, leave without saving, or stay and keep editing.
     */
    public void showExitDialog() {
        LinkBottomDialog linkBottomDialog = new LinkBottomDialog.Builder(this)
                .setTitle(getResources().getString(R.string.scene_create_scene_back_title_tips))
                .addItem(getResources().getString(R.string.scene_create_scene_back_save_back), getResources().getColor(R.color.color_custom_action),
                        new LinkBottomDialog.OnItemClickListener() {
                            @Override
                            public void onItemClick(LinkBottomDialog dialog, String content, int position) {
                                // Repeats the check-button validation and request. The dialog is
                                // dismissed on every path, and the screen closes only through
                                // updateDeviceSuccess once the save succeeds.
                                String editDeviceTxt = mEditDeviceGroup.getText().toString();
                                if (!TextUtils.isEmpty(editDeviceTxt)) {
                                    if (mAddDeviceDataList == null || mAddDeviceDataList.size() < 2) {
                                        LinkToast.makeText(DeployDeviceAddGroupActivity.this, getResources().getString(R.string.device_group_addatleast)).setGravity(Gravity.CENTER).show();
                                        dialog.dismiss();
                                        return;
                                    }
                                    List<String> iotIds = new ArrayList<>();
                                    Iterator<ControlGroupDeviceData> iterator = mAddDeviceDataList.iterator();
                                    while (iterator.hasNext()) {
                                        ControlGroupDeviceData controlgroupDeviceData = iterator.next();
                                        iotIds.add(controlgroupDeviceData.getIotId());

                                    }
                                    if (!editDeviceTxt.equals(mDeviceGroupName)) {
                                        mEditGroupPresenter.updateDeviceGroupDevices(mHomeId, mControlGroupId, editDeviceTxt, iotIds);
                                    } else {
                                        mEditGroupPresenter.updateDeviceGroupDevices(mHomeId, mControlGroupId, null, iotIds);
                                    }
                                } else {
                                    LinkToast.makeText(DeployDeviceAddGroupActivity.this, getResources().getString(R.string.scene_input_cannot_be_empty)).setGravity(Gravity.CENTER).show();

                                }
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(getString(R.string.scene_create_scene_back_back), new LinkBottomDialog.OnClickListener() {
                    @Override
                    public void onClick(LinkBottomDialog dialog) {
                        // Discards all edits and closes the screen.
                        dialog.dismiss();
                        finish();
                    }
                })
                .setPositiveButtonColor(getResources().getColor(R.color.color_custom_action))
                .setNegativeButton(getString(R.string.component_cancel), new LinkBottomDialog.OnClickListener() {
                    @Override
                    public void onClick(LinkBottomDialog dialog) {
                        // Only closes the dialog; the edits stay in place.
                        dialog.dismiss();

                    }
                })
                .setNegativeButtonColor(getResources().getColor(R.color.color_custom_action))
                .create();
        linkBottomDialog.show();
    }

    /**
     * Moves the offered device at this index to the end of the added list, so it is saved last
     * unless dragged. The index must be valid for mNotAddDeviceDataList; both callers obtain it
     * from indexOf and skip -1.
     */
    private void doAddGroup(int position) {
        ControlGroupDeviceData controlgroupDeviceData = mNotAddDeviceDataList.get(position);
        mNotAddDeviceDataList.remove(controlgroupDeviceData);
        mAddDeviceDataList.add(controlgroupDeviceData);
        mDeviceCreateGroupAdapter.notifyData(mAddDeviceDataList, mNotAddDeviceDataList);
        mUpdate = true;
    }
}
