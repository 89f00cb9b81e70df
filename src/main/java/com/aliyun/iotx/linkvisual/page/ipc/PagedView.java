/*
 * View side of a paged list, through which the presenter replaces or appends items and switches
 * the loading indicators.
 */
package com.aliyun.iotx.linkvisual.page.ipc;

import java.util.List;

/**
 * 分页展示模型View接口
 */
public interface PagedView<Presenter extends BasePresenter2, M> extends PresenterBinder<Presenter> {

	List<M> getItems();

	void setItems(List<M> items);

	void addItems(List<M> items);

	void showLoadMore();

	void showRefreshed();

	void hideLoadingState();

	int getItemCount();
}
