package com.aliyun.iot.ilop.page.scene.action.auto;

import com.aliyun.iot.ilop.page.scene.base.BasePresenter;
import com.aliyun.iot.ilop.page.scene.base.BaseView;
import com.aliyun.iot.modules.api.intelligence.response.Intelligence;

import java.util.List;

/**
 * The page that chooses an automation as a scene's task, and its presenter. The first page goes to
 * showAutoList, later pages to appendAutoList.
 */
public class ChooseAutoContract {

    public interface View extends BaseView {
        void showAutoList(List<Intelligence> intelligences);

        void appendAutoList(List<Intelligence> intelligences);

        void getAutoListError(Exception e);

        void allLoaded();
    }

    public interface Presenter extends BasePresenter {
        void getAutoList();

        void loadMore();
    }
}
