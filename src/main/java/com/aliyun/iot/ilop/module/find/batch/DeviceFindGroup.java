/*
 * Holds a group of found devices whose equality and hash depend only on the first entry, so groups
 * led by an equal device count as one in sets and map keys.
 */
package com.aliyun.iot.ilop.module.find.batch;

import androidx.annotation.Nullable;

import com.aliyun.iot.data.find.DeviceFindData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class DeviceFindGroup {
    public List<DeviceFindData> dataList;
    public int gropType;

    public DeviceFindGroup(List<DeviceFindData> dataList) {
        // Copies the caller's list, so later changes to it don't reach the group; a null argument
        // throws.
        this.dataList = new ArrayList<>(dataList);
    }

    public DeviceFindGroup(DeviceFindData deviceFindData) {
        // The single-element list is immutable, so adding to it later throws.
        dataList = Collections.singletonList(deviceFindData);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj instanceof DeviceFindGroup) {
            DeviceFindGroup deviceFindGroup = (DeviceFindGroup) obj;
            // Groups with null or empty lists both have a null first() and so compare equal.
            if (Objects.equals(first(), deviceFindGroup.first()))
                return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(first());
    }

    public DeviceFindData first() {
        if (dataList != null && dataList.size() > 0)
            return dataList.get(0);
        return null;
    }

    public List<DeviceFindData> getDataList(){
        return dataList;
    }

    public void setDataList(List<DeviceFindData> dataList){
        this.dataList=dataList;
    }


    public int getGropType() {
        return gropType;
    }

    public void setGropType(int gropType) {
        this.gropType = gropType;
    }
}
