/*
 * Keeps a home's device list as one flat list of rows that the view mirrors: per section a header
 * row followed by its devices, shared devices under SHARED, all others under DEVICE. A row's
 * section comes from its header name or, for a device, from whether its role is SHARED. Row
 * changes look a device up by iot id and tell the view either the changed position or, after a
 * removal, the whole list. The view is held weakly and cleared on detach, so each call to it
 * checks it first.
 */
package com.aliyun.iot.ilop.page.device.home.device;

import android.text.TextUtils;

import com.aliyun.iot.ilop.page.device.bean.DeviceData;
import com.aliyun.iot.ilop.page.device.device.DeviceDataCenter;
import com.aliyun.iot.ilop.page.device.home.data.HomeDeviceSectionData;
import com.aliyun.iot.modules.api.model.BaseDevicePropertyModel;
import com.aliyun.iot.utils.UserHomeCachHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The rows of a home's device list in sections ("SHARED": shared with the account, first; "DEVICE": the
 * home's own), a page at a time; a device's status, properties and local state change its row in place.
 */
public abstract class AbsDevicePresenter<V extends HomeDeviceContract.View> implements HomeDeviceContract.Presenter<V> {
    public static final String SECTION_SHARED = "SHARED";
    public static final String SECTION_DEVICE = "DEVICE";

    /**
     * Weak, so the presenter does not keep a destroyed fragment alive; detachView clears it.
     */
    public WeakReference<V> view;
    public String homeID;
    /**
     * The very list passed to view.loadDeviceList; the adapter keeps its own copy of it.
     */
    public final List<HomeDeviceSectionData> homeDeviceList = new ArrayList<>();
    /**
     * Paging starts at page 1 with 20 devices per page.
     */
    public int pageNo = 1;
    public int pageSize = 20;
    public boolean loadMoreDoing;
    /** What the next page is of: 0 the shared devices, 1 the home's own. */
    public int loadMoreType;
    /**
     * Section totals; removeDevice lowers them by one and never below 0.
     */
    public int shareTotleCount;
    public int homeDeviceTotleCount;
    public boolean isDevcieHeaderBuild;
    public boolean isShareHeaderBuild;

    public AbsDevicePresenter(V view) {
        this.view = new WeakReference<>(view);
    }

    @Override
    public void upDataHomeId(String homeId) {
        this.homeID = homeId;
    }

    @Override
    public String userSelectHomeIdGet() {
        return UserHomeCachHelper.userSelectHomeId();
    }

    @Override
    public void detachView() {
        view.clear();
    }

    /**
     * A device row is SHARED only when its role equals SHARED exactly; a null device or any other
     * role, null included, counts as DEVICE.
     */
    private static String sectionOf(HomeDeviceSectionData row) {
        if (row.isHeader) {
            return row.header;
        }
        return row.t != null && SECTION_SHARED.equals(row.t.getMyRole()) ? SECTION_SHARED : SECTION_DEVICE;
    }

    /**
     * Drops the rows of a section before its first page comes again: 1 the shared devices, 2 the home's own.
     */
    public void initOrCleanList(int type) {
        // Any type other than 1 means the home's own section, and its header goes too, since
        // sectionOf gives a header its own name.
        String section = type == 1 ? SECTION_SHARED : SECTION_DEVICE;
        Iterator<HomeDeviceSectionData> iterator = homeDeviceList.iterator();
        while (iterator.hasNext()) {
            // Removing through the iterator avoids a ConcurrentModificationException while walking
            // the list.
            if (section.equals(sectionOf(iterator.next()))) {
                iterator.remove();
            }
        }
    }

    public void showNullView() {
        // The rows are dropped even when no view is attached any more.
        homeDeviceList.clear();
        if (view != null && view.get() != null) {
            view.get().showNullView();
        }
    }

    /**
     * Gives the rows of the section (itemTitle) the local state the device centre keeps for them; answer 1
     * the cloud answered, 2 it failed, 3 there is no network (the devices cannot be reached: offline).
     */
    public void localDeviceQuery(List<HomeDeviceSectionData> deviceList, int answer, String itemTitle) {
        if (deviceList == null) {
            return;
        }
        for (HomeDeviceSectionData row : deviceList) {
            // Only device rows of the named section are touched; headers, empty rows and other
            // sections are skipped.
            if (row.isHeader || row.t == null || !TextUtils.equals(itemTitle, sectionOf(row))) {
                continue;
            }
            DeviceData known = DeviceDataCenter.getDeviceDataCenter().getDevice(row.t.getIotId());
            // Copies only from a different object: when the centre holds this very row it is
            // already current.
            if (known != null && known != row.t) {
                row.t.setLocalOnline(known.isLocalOnline());
                row.t.setBleScan(known.isBleScan());
                row.t.setCombleDeviceType(known.getCombleDeviceType());
            }
            // No network overrides what the centre knew, e.g. a device the centre had local-online
            // shows offline after answer 3; answers 1 and 2 keep the centre's state.
            if (answer == 3) {
                row.t.setLocalOnline(false);
            }
        }
    }

    public void addDeviceCenter(List<HomeDeviceSectionData> deviceList) {
        List<DeviceData> devices = new ArrayList<>();
        for (HomeDeviceSectionData row : deviceList) {
            if (!row.isHeader && row.t != null) {
                devices.add(row.t);
            }
        }
        DeviceDataCenter.getDeviceDataCenter().addDevices(devices);
    }

    /**
     * Matches iot ids case-insensitively over device rows; the first match wins, and -1 comes back
     * when none matches or iotId is null.
     */
    private int indexOf(String iotId) {
        for (int i = 0; i < homeDeviceList.size(); i++) {
            HomeDeviceSectionData row = homeDeviceList.get(i);
            if (!row.isHeader && row.t != null && row.t.getIotId() != null && row.t.getIotId().equalsIgnoreCase(iotId)) {
                return i;
            }
        }
        return -1;
    }

    private void updateItem(int index) {
        if (index != -1 && view != null && view.get() != null) {
            view.get().updateDeviceItem(index);
        }
    }

    @Override
    public void removeDevice(DeviceData deviceData) {
        // A device no longer in the list is ignored, so a second success for the same delete
        // changes nothing.
        int index = indexOf(deviceData.getIotId());
        if (index == -1) {
            return;
        }
        DeviceData removed = homeDeviceList.remove(index).t;
        // The caller's room and role are filled from the removed row when missing, so
        // delUpdateCatch receives them.
        if (deviceData.getRoomId() == null) {
            deviceData.roomId = removed.getRoomId();
        }
        if (deviceData.getMyRole() == null) {
            deviceData.myRole = removed.getMyRole();
        }
        String section = SECTION_SHARED.equals(removed.getMyRole()) ? SECTION_SHARED : SECTION_DEVICE;
        boolean sectionEmpty = true;
        HomeDeviceSectionData header = null;
        // Walks what is left of the section, finding its header and whether any device remains.
        for (HomeDeviceSectionData row : homeDeviceList) {
            if (!section.equals(sectionOf(row))) {
                continue;
            }
            if (row.isHeader) {
                header = row;
            } else {
                sectionEmpty = false;
            }
        }
        if (header != null) {
            // The last device gone removes the header too; otherwise its count drops by one, not
            // below 0, e.g. a SHARED header showing 3 then shows 2.
            if (sectionEmpty) {
                homeDeviceList.remove(header);
            } else {
                header.setDeviceCnt(Math.max(0, header.getDeviceCnt() - 1));
            }
        }
        if (SECTION_SHARED.equals(section)) {
            shareTotleCount = Math.max(0, shareTotleCount - 1);
        } else {
            homeDeviceTotleCount = Math.max(0, homeDeviceTotleCount - 1);
        }
        delUpdateCatch(deviceData);
        if (view != null && view.get() != null) {
            // An emptied list switches the view to its empty state; otherwise the whole list is
            // handed over again.
            if (homeDeviceList.isEmpty()) {
                view.get().showNullView();
            } else {
                view.get().loadDeviceList(homeDeviceList);
            }
        }
    }

    @Override
    public void upDataDeviceNickName(DeviceData deviceData, String nickName) {
        int index = indexOf(deviceData.getIotId());
        if (index != -1) {
            homeDeviceList.get(index).t.nickName = nickName;
            updateItem(index);
        }
    }

    @Override
    public void updateDeviceStatus(String iotId, int status) {
        int index = indexOf(iotId);
        // Only a real change redraws, so repeated reports of the same status cost nothing.
        if (index != -1 && homeDeviceList.get(index).t.getStatus() != status) {
            homeDeviceList.get(index).t.status = status;
            updateItem(index);
        }
    }

    @Override
    public void updateDeviceSwitchValue(String iotId, List<BaseDevicePropertyModel> propertyList) {
        int index = indexOf(iotId);
        if (index == -1 || propertyList == null) {
            return;
        }
        DeviceData row = homeDeviceList.get(index).t;
        // With no properties yet the row takes a copy of the incoming list. Otherwise each
        // incoming property updates every existing one with its identifier, and is appended when
        // none matches, e.g. existing [A] plus incoming [A, B] updates A and adds B.
        if (row.getPropertyList() == null) {
            row.propertyList = new ArrayList<>(propertyList);
        } else {
            for (BaseDevicePropertyModel changed : propertyList) {
                boolean found = false;
                for (BaseDevicePropertyModel property : row.getPropertyList()) {
                    if (TextUtils.equals(property.getIdentifier(), changed.getIdentifier())) {
                        property.value = changed.getValue();
                        property.latestUpdateMillis = changed.getLatestUpdateMillis();
                        found = true;
                    }
                }
                if (!found) {
                    // The incoming object itself is appended, not a copy.
                    row.getPropertyList().add(changed);
                }
            }
        }
        // Redraws even when the incoming list was empty.
        updateItem(index);
    }

    @Override
    public void updateDeviceLocalStatus(DeviceData deviceData) {
        if (deviceData == null) {
            return;
        }
        int index = indexOf(deviceData.getIotId());
        if (index != -1) {
            // Only the local-online flag is taken from the given device; its other fields are left
            // alone.
            homeDeviceList.get(index).t.setLocalOnline(deviceData.isLocalOnline());
            updateItem(index);
        }
    }
}
