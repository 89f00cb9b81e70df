/*
 * Drives the paged picture list of one device's album: it queries the device's picture files page
 * by page through IPCManager, fills the list view, and handles edit-mode selection and batch
 * deletion. Every query goes through the single queryCallback, which reads and advances the shared
 * pageIndex and endReached, so their values when an answer arrives decide whether a result
 * replaces the list or is appended. List changes made from callbacks are posted through a
 * main-looper Handler. Deletes first ask the view to confirm, then call the device's batch delete;
 * on success the items are removed locally and the list is topped up or reloaded when too few
 * remain.
 */
package com.aliyun.iotx.linkvisual.page.ipc;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iotx.linkvisual.api.IPCManager;
import com.aliyun.iotx.linkvisual.page.ipc.bean.PicInfo;
import com.aliyun.iotx.linkvisual.page.ipc.config.IPCConfigManager;
import com.aliyun.iotx.linkvisual.page.ipc.view.empty.EmptyLayout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 相册处理器
 *
 */
public class AlbumPresenter extends PicListContract.PicListPresenter {

    private static final String TAG = "AlbumActivity";
    /**页码*/
    public int pageIndex;
    /**页容量*/
    public int pageSize = 21;

    /**
     * Upper bound of the query time range, fixed when the first page is loaded; later-page queries
     * from onViewAttached reuse it so every page is cut from the same window.
     */
    public long startTime;

    /**
     * Set once the server signals no more pictures: blank data, code 9561, an empty first page or
     * a page shorter than pageSize; within this class it is reset only by loadFirstPage.
     */
    public boolean endReached;
    public String deviceId;
    /**
     * Bound to the main looper; callback results that touch the list view are posted through it.
     */
    public Handler handler;
    public PicListContract.PicListView view;
    public PicListContract.PicActionListener listener;
    /**
     * One shared instance for every query, so it reads pageIndex when the answer arrives rather
     * than when the request was sent.
     */
    public IoTCallback queryCallback;

    public AlbumPresenter(PicListContract.PicListView view, PicListContract.PicActionListener listener, String deviceId) {

        this.deviceId = deviceId;
        this.view = view;
        this.listener = listener;
        this.pageIndex = 0;
        this.handler = new Handler(Looper.getMainLooper());

        // Must run before any query, since queryPictures hands over this field.
        initQueryCallback();

    }


    /**
     * 是否可加载更多
     *
     * @return true可加载更多，false不可
     */
    @Override
    public boolean canLoadMore() {
        // Returns true unconditionally; endReached is not consulted here.
        return true;
    }

    @Override
    public void loadFirstPage() {
        //初始化参数
        pageIndex = 0;
        endReached = false;
        startTime = System.currentTimeMillis();

        view.enableLoadMore();
        // Page 0 starts a fresh list: the callback increments pageIndex from 0 to 1, so the result
        // replaces the items instead of being appended.
        queryPictures(0, System.currentTimeMillis(), pageIndex, pageSize, 0);
    }

    @Override
    public void onViewAttached() {
        // Asks for the page numbered by pageIndex, which counts the pages already loaded, so this
        // fetches the next page within the same time window; removeAndRefresh uses it to top up
        // the list.
        queryPictures(0, startTime, pageIndex, pageSize, 0);
    }


    /**
     * Returns null for a null or empty list, but an empty list when items exist and none is
     * checked; callers must handle both.
     */
    private List<PicInfo> filterChecked(List<PicInfo> pics) {
        if (pics == null || pics.isEmpty())
            return null;

        List<PicInfo> checks = new LinkedList<PicInfo>();
        for (PicInfo p : pics) {
            if (p.isChecked()) {
                checks.add(p);
            }
        }

        return checks;
    }

    @Override
    public void onPicLongClicked(boolean editMode, PicInfo pic, int pos) {
        // A long press outside edit mode checks the pressed picture and switches to edit mode; in
        // edit mode it does nothing.
        if (!editMode) {
            pic.setChecked(true);
            view.enterEditMode();
        }
    }

    @Override
    public void onPicClicked(boolean editMode, PicInfo picObj, int position) {

        if (editMode) {
            // When everything was selected, a tap deselects only the tapped picture, leaving all
            // others checked, and drops the view's select-all state instead of toggling.
            if (view.isAllSelected()) {
                selectOnly(picObj);
                view.clearSelectAll();
            } else {
                picObj.setChecked(!picObj.isChecked());
            }

            view.updateCheckedItem(position);
        } else {
            List<PicInfo> pics = view.getItems();

            // 进入查看图片界面
            view.openViewer((ArrayList<PicInfo>) pics, position, deviceId);
        }
    }

    @Override
    public void clearChecks() {

        clearChecked(view.getItems());

        view.onChecksCleared();
    }

    private void clearChecked(List<PicInfo> pics) {
        if (pics == null || pics.isEmpty())
            return;

        for (PicInfo p : pics) {
            p.setChecked(false);
        }
    }

    @Override
    public void removePics(List<PicInfo> pics) {
        if (pics == null || pics.isEmpty())
            return;

        // Removes locally only, without a server call; reload true makes the view redraw fully.
        removeAndRefresh(pics, true);
    }

    /**
     * 将指定图片取消选中，其余图片设为选中
     *
     * @param pic
     */
    private void selectOnly(PicInfo pic) {
        // Matches by reference, not equals, so pic must be the same object held in the view's
        // list.
        List<PicInfo> pics = view.getItems();
        for (PicInfo p : pics) {
            if (pic == p)
                p.setChecked(false);
            else
                p.setChecked(true);
        }
    }


    @Override
    public void clearChecksAndRedraw() {
        clearChecked(view.getItems());
        view.onListChanged();
    }


    @Override
    public void requestDelete(boolean allSelected) {
        List<PicInfo> pics;
        // Select-all takes every loaded item without looking at check flags; otherwise only items
        // with isChecked set.
        if(allSelected){
            pics = view.getItems();
        }else{
            pics = filterChecked(view.getItems());
        }

        // An empty selection only shows a toast; nothing reaches confirmDelete.
        if(pics == null || pics.isEmpty()){
            view.showToastText(IPCConfigManager.getInstance().getAppContext().getString(R.string.ipc_album_no_select_pic));
        }else{
            view.confirmDelete(pics);
        }


    }

    @Override
    public void deletePics(List<PicInfo> pics) {
        // Loading is hidden in both delete callbacks, success or failure.
        view.showLoading(R.string.ipc_album_deleting);
        deletePictures(pics);
    }

    /**
     * 查询图片列表
     *
     * @param startTime 时间范围起始参数
     * @param endTime   时间范围截至参数
     * @param pageStart 页码
     * @param pageSize  每页数量
     * @param eventId   事件id
     */
    private void queryPictures(long startTime, long endTime, int pageStart, int pageSize, int eventId) {
        ALog.d(TAG, "getPictureLst  startTime:" + startTime + "  endTime:" + endTime + "  pageStart:" + pageStart + "  pageSize:" + pageSize);

        // Starts an asynchronous query; the result is handled by queryCallback, not returned.
        IPCManager.getInstance().getDevice(deviceId).queryDevPictureFileList(startTime, endTime, pageStart, pageSize, 0, eventId, queryCallback);

    }

    private void initQueryCallback() {
        queryCallback = new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                ALog.d(TAG, "queryDevPictureFileList onFailure:" + e.toString());
                // Only a first-page failure notifies the listener; hideLoading runs for every
                // failure.
                if (pageIndex == 0) {
                    listener.showListState(EmptyLayout.NETWORK_ERROR);
                }
                listener.hideLoading();
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                ALog.d(TAG, "queryDevPictureFileList ToC onResponse:" + response.getCode() + "  msg:" + response.getLocalizedMsg() + "  ID:" + response.getId() + "  Data:" + response.getData());
                final int code = response.getCode();

                if (200 == code) {
                    // A 200 answer with missing or blank data means no pictures for this request:
                    // the list ends, and only a first-page miss shows the no-data state.
                    if (response.getData() == null || "".equals(response.getData().toString().trim())) {
                        //返回数据为空
                        endReached = true;
                        if (pageIndex == 0) {
                            listener.showListState(EmptyLayout.NODATA);
                        }
                    } else {
                        String dataStr = String.valueOf(response.getData());
                        JSONObject json = JSON.parseObject(dataStr);
                        // The data is JSON whose pictureList array becomes PicInfo objects.
                        List<PicInfo> pics = json.getJSONArray("pictureList").toJavaList(PicInfo.class);

                        // Incremented on the callback thread before posting, so the runnable sees
                        // 1 for the first page: a first answer moves 0 to 1 and replaces the list,
                        // a second moves 1 to 2 and appends.
                        pageIndex++;

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (1 == pageIndex) {
                                    view.setItems(pics);
                                    listener.showList();
                                    if (pics.size() == 0) {
                                        listener.showListState(EmptyLayout.NODATA);
                                        endReached = true;
                                        // An empty first page rolls pageIndex back to 0 so the
                                        // next query asks for page 0 again.
                                        pageIndex--;
                                    }
                                } else {
                                    view.addItems(pics);
                                }
                                // A short page ends loading: with pageSize 21, a page of 15 marks
                                // the end, while a full 21 shows the load-more footer.
                                if (pics.size() < pageSize) {
                                    view.showRefreshed();
                                    endReached = true;
                                } else {
                                    view.showLoadMore();
                                    view.hideLoadingState();
                                }
                            }
                        });
                    }
                } else if (9561 == code) {
                    //查询后续页码，暂无数据
                    endReached = true;
                    // Code 9561 is handled as end of data: the no-data state on the first page,
                    // otherwise the list is only marked as refreshed.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (pageIndex == 0) {
                                listener.showListState(EmptyLayout.NODATA);
                            } else {
                                view.showRefreshed();
                            }
                        }
                    });
                } else {
                    //异常
                    if (pageIndex == 0) {
                        // Any other code leaves pageIndex and endReached untouched, so a later
                        // load asks for the same page again.
                        listener.showListState(EmptyLayout.NETWORK_ERROR);
                    }
                }
                // Runs for every response, synchronously, so it may fire before the posted list
                // update.
                listener.hideLoading();
            }
        };
    }

    /**
     * 批量删除图片
     *
     * @param pics
     */
    private void deletePictures(final List<PicInfo> pics) {
        // IDs are sent in the same order as pics.
        List<String> objs = new ArrayList<>(pics.size());
        for (PicInfo p : pics) {
            objs.add(p.getPictureId());
        }
        IPCManager.getInstance().getDevice(deviceId).batchDeleteDevPictureFile(objs, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {

                ALog.d(TAG, "batchDeleteDevPictureFile ToC onFailure:" + e.toString());
                view.hideLoading();
                view.showToastText(IPCConfigManager.getInstance().getAppContext().getString(R.string.ipc_album_hint_del_fail));

            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                ALog.d(TAG, "batchDeleteDevPictureFile ToC onResponse:" + response.getCode() +
                        "  ID:" + response.getId() + "   msg:" + response.getLocalizedMsg());

                // The server result decides whether the items are removed locally.
                handleDeleteResult(response, pics);

            }
        });
    }

    private void handleDeleteResult(IoTResponse response, List<PicInfo> pics) {

        // Success needs code 200 and non-blank data; anything else, including 200 with blank data,
        // is reported as failure and keeps the items.
        if (response.getCode() == 200 && response.getData() != null && !"".equals(response.getData().toString().trim())) {

            view.showToastText(IPCConfigManager.getInstance().getAppContext().getString(R.string.ipc_album_hint_del_success));
            // reload false tells the view the list changed instead of forcing a full redraw.
            removeAndRefresh(pics, false);
        } else {
            view.showToastText(IPCConfigManager.getInstance().getAppContext().getString(R.string.ipc_album_hint_del_fail));
        }

        view.hideLoading();
    }

    private void removeAndRefresh(final List<PicInfo> pics, final boolean reload) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Removes on the main thread, as the delete answers on the network's; matching
                // relies on PicInfo equality.
                view.getItems().removeAll(pics);
                if (reload) {
                    view.redraw();
                } else {
                    view.onListChanged();
                }

                // The remaining count decides the follow-up: 21 loaded and 5 deleted leaves 16,
                // below 18, so the next page is fetched; 0 left with more on the server restarts
                // from page 0; 0 left at the end shows no data; otherwise nothing happens.
                int cnt = view.getItemCount();
                if (!endReached && cnt == 0) {
                    listener.showListState(EmptyLayout.NETWORK_LOADING);
                    loadFirstPage();
                } else if (!endReached && cnt < 18) {
                    onViewAttached();
                } else if (endReached && cnt == 0) {
                    listener.showListState(EmptyLayout.NODATA);
                }

            }
        });
    }
}
