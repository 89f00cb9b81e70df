/*
 * Base RecyclerView holder that looks up its child views once in the constructor through initView.
 * It later fills them from a typed item through bindItemData whenever updateItemData is called,
 * and keeps the channel id given at creation.
 */
package com.aliyun.iot.ilop.page.message.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.ilop.ILog;

/**
 * 需要复用的item，公共基类
 */

public abstract class BaseItemHolder<T> extends RecyclerView.ViewHolder {
    public final static String TAG="BaseItemHolder";
    public T itemData;
    public int channelId;

    public int getChannelId() {
        return channelId;
    }

    public T getItemData() {
        return itemData;
    }

    public void updateItemData(T itemData) {

        this.itemData = itemData;
        // A null item is still stored, but binding is skipped, so a reused holder keeps showing
        // the previous item's views.
        if (itemData == null) {
            ILog.e(TAG, "the data which will use for the itemview is null! check...");
            return;
        }
        // Exceptions thrown while binding are caught and logged, so they do not propagate out of
        // updateItemData.
        try {
            bindItemData(itemData);
        } catch (Exception e) {
            e.printStackTrace();
            ILog.e(TAG, "something is wrong when bind itemdata to the itemview");
        }

    }

    public BaseItemHolder(View itemView, int channelId1) {
        super(itemView);


        /**
         * 只有在创建item的时候才去拿到item各个view的实例
         */
        initView(itemView);
        // This is assigned after initView, so getChannelId returns 0 while initView is running.
        channelId=channelId1;
    }

    public abstract void initView(View itemView);

    /**
     * 把item的数据填充到各个View
     */
    public abstract void bindItemData(T itemData);


}
