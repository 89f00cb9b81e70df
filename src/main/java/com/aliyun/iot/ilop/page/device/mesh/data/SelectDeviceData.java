package com.aliyun.iot.ilop.page.device.mesh.data;

import com.aliyun.iot.meshscene.bean.DisplayDeviceItemBean;
import java.util.List;

/**
 * A device, room or group on the page that picks those of a mesh scene task: the number of devices it holds,
 * whether it is picked, and the other task it is in already (taskName, or none).
 */
public class SelectDeviceData {
    private String id;
    private String name;
    private String iconUrl;
    private String status;
    private int count;
    private boolean select;
    private String taskName;
    private List<DisplayDeviceItemBean> displayDeviceInfoList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public List<DisplayDeviceItemBean> getDisplayDeviceInfoList() {
        return displayDeviceInfoList;
    }

    public void setDisplayDeviceInfoList(List<DisplayDeviceItemBean> displayDeviceInfoList) {
        this.displayDeviceInfoList = displayDeviceInfoList;
    }

    /**
     * Whether another task of the scene is set on it already.
     */
    public boolean isUse() {
        return taskName != null && !taskName.isEmpty();
    }
}
