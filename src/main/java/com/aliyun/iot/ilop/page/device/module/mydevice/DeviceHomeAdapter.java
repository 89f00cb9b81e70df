/*
 * Feeds a pager one DeviceListFragment per device group, titling each tab with the name of the
 * group at the same index. The constructor and updateData both swap in a new fragment list and
 * group list together and then notify the pager, which rebuilds every page because getItemPosition
 * always reports POSITION_NONE. The two lists must stay aligned by position.
 */
package com.aliyun.iot.ilop.page.device.module.mydevice;

import android.os.Parcelable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.aliyun.iot.ilop.page.device.bean.response.ListDevicesResponse;
import com.aliyun.iot.ilop.page.device.module.mydevice.view.DeviceListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理设备分组页面
 */
public class DeviceHomeAdapter extends FragmentStatePagerAdapter {

    /**
     * Parallel to mFragments: entry i supplies the tab title for fragment i.
     */
    public List<ListDevicesResponse.DeviceGroup> deviceGroupList;
    public FragmentManager                       fm;
    public List<DeviceListFragment>              mFragments = new ArrayList<>();

    public DeviceHomeAdapter(FragmentManager fm, List<DeviceListFragment> mFragments, List<ListDevicesResponse.DeviceGroup> groups
            , List<ListDevicesResponse.Device> listData) {
        super(fm);
        this.fm = fm;
        updateData(mFragments, groups);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Indexes the group list by pager position, so it needs at least as many groups as
        // fragments, in the same order.
        return deviceGroupList.get(position).groupName;
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes notifyDataSetChanged drop and re-create all pages
        // from the current fragment list instead of keeping stale ones.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment f = (Fragment) super.instantiateItem(container, position);
        return f;
    }

    @Override
    public Parcelable saveState() {
        // Returning null gives the pager no saved fragment states, so pages come back from
        // mFragments rather than from stored state.
        return null;
    }

    public void updateData(List<DeviceListFragment> fragmentList, List<ListDevicesResponse.DeviceGroup> deviceGroupList) {
        // A null fragment list leaves both the fragments and the groups unchanged, even when a
        // group list is passed.
        if (null == fragmentList) return;

        // The adapter's own list is cleared and refilled rather than replaced, so the caller's
        // list is copied element by element and later edits to it do not reach the pager.
        mFragments.clear();
        mFragments.addAll(fragmentList);
        this.deviceGroupList = deviceGroupList;
        notifyDataSetChanged();
    }
}
