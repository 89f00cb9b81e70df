/*
 * Supplies the tab data for a PageIndicator header: each IndicatorTabData in tabDataList carries a
 * title, a tab ID, a selected flag and an unread count. The indicator asks this adapter for the
 * tab count, a style type per position, a holder per tab and the data to bind into it. Callers
 * change the shared list through the selection and count methods, which then call
 * notifyDataSetStateRefresh so the indicator redraws from the updated entries. The no-argument
 * constructor builds three tabs from resource arrays, and the other constructor takes a ready
 * list.
 */
package com.aliyun.iot.ilop.page.message.pagecontrol.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.ilop.page.message.R;
import com.aliyun.iot.ilop.page.message.base.viewcomponent.PageIndicator;
import com.aliyun.iot.ilop.page.message.data.IndicatorTabData;
import com.aliyun.iot.ilop.page.message.data.MessageCountData;
import com.aliyun.iot.ilop.page.message.viewholder.IndicatorTabViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面header通用布局TabAdapter
 */
public class IndicatorTabAdapter extends PageIndicator.TabAdapter {

    public List<IndicatorTabData> tabDataList;

    /**
     * Tab IDs that updateTabState(MessageCountData) matches against IndicatorTabData.tabID; tabs
     * whose ID is none of these keep their counts there.
     */
    public static final int tabid_devicemsg = 1;
    public static final int tabid_sharemsg = 2;
    public static final int tabid_notifymsg = 3;

    /**
     * Index of the selected tab, 0 until setCurrentSelectedTabPos runs; the field initializer runs
     * before the constructor body, so initData marks the first tab selected.
     */
    public int mCurrentPosition = 0;

    public IndicatorTabAdapter(){
        initData();
    }

    /**
     * 使用给定的tab数据创建
     */
    public IndicatorTabAdapter(int type, List<IndicatorTabData> datalist){
        // A fresh instance has no list yet, so a new list is created and filled with datalist's
        // entries; the list is the adapter's own, but the entry objects are shared with the
        // caller.
        if (tabDataList == null) {
            tabDataList = new ArrayList<>();
        } else {
            tabDataList.clear();
        }
        tabDataList.addAll(datalist);
    }

    private void initData() {
        Resources resource = AApplication.getInstance().getResources();
        String tabtitles[] = resource.getStringArray(R.array.message_page_tabtitle);
        int tabtypes[] = resource.getIntArray(R.array.message_page_tabtype);
        tabDataList = new ArrayList<>();
        // Exactly three tabs are built, so both resource arrays need at least three entries; the
        // title and the ID at the same index belong to the same tab.
        for (int i = 0; i < 3; ++i) {
            IndicatorTabData tabData = new IndicatorTabData();
            tabData.isSelected = i == mCurrentPosition;
            tabData.tabMessageNum = 0;
            tabData.tabTitle = tabtitles[i];
            tabData.tabID = tabtypes[i];
            tabDataList.add(tabData);
        }
    }

    @Override
    public int getTabCount() {
        return tabDataList == null ? 0 : tabDataList.size();
    }

    // 1: 第一个, 2: 中间, 3: 最后一个, 4: 仅有一个
    @Override
    public int getTabType(int position) {
        // Example: with three tabs, positions 0, 1 and 2 give 1, 2 and 3; with two tabs they give
        // 1 and 3; a single tab gives 4.
        if (tabDataList.size() == 1) {
            return 4;
        } else {
            if (position == 0) {
                return 1;
            } else if (position == tabDataList.size() - 1) {
                return 3;
            } else {
                return 2;
            }
        }
    }

    @Override
    public void onBindTabViewHolder(PageIndicator.BaseTabViewHolder holder, int position) {
        // A null entry at the position is passed on to the holder as null.
        if (tabDataList != null && tabDataList.get(position) != null) {
            holder.setTabData(tabDataList.get(position));
        } else {
            holder.setTabData(null);
        }
    }

    @Override
    public PageIndicator.BaseTabViewHolder onCreatTabViewHolder(Context context, ViewGroup parent, int position, int viewtype) {
        View view = LayoutInflater.from(context).inflate(R.layout.ilop_message_indicator_tabview, parent, false);
        PageIndicator.BaseTabViewHolder<IndicatorTabData> holder = new IndicatorTabViewHolder(view);
        holder.setType(viewtype);
        return holder;
    }

    /**
     * 清零tab上的消息数量
     */
    public void refreshTabItems(int position) {
        // position must be a valid index; only the count is cleared, and the selection stays as it
        // is.
        IndicatorTabData tabData = tabDataList.get(position);
        tabData.tabMessageNum = 0;
        notifyDataSetStateRefresh();
    }

    /**
     * 设为当前选中的tabitem
     */
    public void setCurrentSelectedTabPos(int position) {
        mCurrentPosition = position;
        if (tabDataList != null && tabDataList.size() > 0) {
            // Rewrites every flag so that only the tab at the new position is selected; a position
            // outside the list leaves no tab selected.
            for (int i = 0; i < tabDataList.size(); ++i) {
                tabDataList.get(i).isSelected = i == mCurrentPosition;
            }
        }
        notifyDataSetStateRefresh();
    }

    /**
     * 根据未读消息计数，更新tab上的未读数量显示
     */
    public void updateTabState(MessageCountData msgCount) {
        // msgCount must be non-null whenever the list has entries; with an empty list nothing
        // changes and no refresh is sent.
        if (tabDataList != null && tabDataList.size() > 0) {
            for (IndicatorTabData tabData : tabDataList) {
                // device works as a switch. Above -1, only the device tab takes its count; at
                // exactly -1, the share and notification tabs take share and announcement, and the
                // device tab is left alone. Example: device 5, share 2 sets the device tab to 5
                // and keeps the share tab; device -1, share 2, announcement 1 sets share to 2 and
                // notification to 1. Any value below -1 changes nothing.
                switch (tabData.tabID) {
                    case tabid_devicemsg:
                        if (msgCount.device > -1) {
                            tabData.tabMessageNum = msgCount.device;
                        }
                        break;
                    case tabid_sharemsg:
                        if (msgCount.device == -1) {
                            /*
                            msgCount.device == -1 的时候才去更新消息分享tab消息角标
                            msgCount.device > -1 时只更新设备消息tab的角标数字
                             */
                            tabData.tabMessageNum = msgCount.share;
                        }
                        break;
                    case tabid_notifymsg:
                        if (msgCount.device == -1) {
                            tabData.tabMessageNum = msgCount.announcement;
                        }
                        break;
                }
            }
            notifyDataSetStateRefresh();
        }
    }

    /**
     * 将指定tab上的消息未读计数清零
     */
    public void updateTabState(int tabid) {
        if (tabDataList != null && tabDataList.size() > 0) {
            for (IndicatorTabData tabData : tabDataList) {
                // Every tab with a matching ID is zeroed, so duplicates are all cleared; an
                // unknown ID changes nothing but still triggers the refresh.
                if (tabData.tabID == tabid) {
                    tabData.tabMessageNum = 0;
                }
            }
            notifyDataSetStateRefresh();
        }
    }
}
