package com.aliyun.iot.ilop.page.scene.widget;

/**
 * Hears a long press on a row of a scene's conditions or actions; true when it is handled.
 */
public interface SceneRecyclerViewItemLongClickListener {
    boolean onItemLongClick(int position);
}
