/*
 * Contract for an album screen that can enter and leave edit mode.
 */
package com.aliyun.iotx.linkvisual.page.ipc;

/**
 * 相册列表界面
 *
 */

public interface AlbumView {

    void startEditing();

    void finishEditing();
}
