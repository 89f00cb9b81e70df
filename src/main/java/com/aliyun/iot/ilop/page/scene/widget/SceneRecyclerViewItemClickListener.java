package com.aliyun.iot.ilop.page.scene.widget;

/**
 * Hears a tap on a row of a scene's conditions or actions.
 */
public interface SceneRecyclerViewItemClickListener {
    void onItemClick(int position);
}
