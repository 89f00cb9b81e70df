/*
 * Loads the automations of the selected home page by page for ChooseAutoFragment. getAutoList
 * restarts at page 1 and loadMore moves to the next page; both go through fetchData. The callback
 * uses the page captured when the request left. It either replaces or appends the list, and
 * reports allLoaded once the total is covered. A failed later page rolls pageNum back so the next
 * loadMore asks for the same page again.
 */
package com.aliyun.iot.ilop.page.scene.action.auto;

import com.aliyun.iot.base.BaseModelAppHolder;
import com.aliyun.iot.data.ResponseModel;
import com.aliyun.iot.data.callback.IIntelligenceCallback;
import com.aliyun.iot.data.source.IntelligenceRepository;
import com.aliyun.iot.ilop.page.scene.base.BasePresenterImpl;
import com.aliyun.iot.modules.api.intelligence.response.Intelligence;
import com.aliyun.iot.modules.api.intelligence.response.IntelligenceList;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the automations (catalog "1") of the selected home page by page for ChooseAutoFragment.
 */
public class ChooseAutoPresenter extends BasePresenterImpl implements ChooseAutoContract.Presenter {
    /**
     * The page number starts at 1 and is shared by getAutoList, loadMore and the failure rollback.
     */
    public int pageNum = 1;
    public int pageSize = 20;
    /**
     * Held weakly so a pending request does not keep a closed fragment alive. Callbacks are
     * dropped once it is gone.
     */
    public WeakReference<ChooseAutoContract.View> mView;

    public ChooseAutoPresenter(ChooseAutoContract.View view) {
        mView = new WeakReference<>(view);
    }

    @Override
    public void getAutoList() {
        pageNum = 1;
        fetchData();
    }

    @Override
    public void loadMore() {
        pageNum++;
        fetchData();
    }

    private void fetchData() {
        // The callback must use the page this request asked for, even if pageNum has moved since.
        final int page = pageNum;
        IntelligenceRepository.getInstance().getSceneList(page, pageSize, "1", BaseModelAppHolder.getInstance().getSelectedHomeId(), null, new IIntelligenceCallback() {
            @Override
            public void onSuccess(ResponseModel responseModel) {
                ChooseAutoContract.View view = mView == null ? null : mView.get();
                if (isDestroyed() || view == null) {
                    return;
                }
                // Data of another type counts as an empty page and also triggers allLoaded below.
                IntelligenceList list = responseModel.data instanceof IntelligenceList ? (IntelligenceList) responseModel.data : null;
                List<Intelligence> automations = list == null || list.scenes == null ? new ArrayList<Intelligence>() : list.scenes;
                if (page > 1) {
                    view.appendAutoList(automations);
                } else {
                    view.showAutoList(automations);
                }
                // Example: total 45 with page size 20. Page 2 covers 40, so loading continues;
                // page 3 covers 60 ≥ 45, so allLoaded is called.
                if (list == null || list.total <= page * pageSize) {
                    view.allLoaded();
                }
            }

            @Override
            public void onFail(Exception e) {
                // Rolls back only when no newer request has moved pageNum. For example, a failed
                // page 3 sets pageNum back to 2. A page-1 failure leaves pageNum at 1. The
                // rollback happens even if the view is gone.
                if (page > 1 && pageNum == page) {
                    pageNum = page - 1;
                }
                ChooseAutoContract.View view = mView == null ? null : mView.get();
                if (!isDestroyed() && view != null) {
                    view.getAutoListError(e);
                }
            }
        });
    }
}
