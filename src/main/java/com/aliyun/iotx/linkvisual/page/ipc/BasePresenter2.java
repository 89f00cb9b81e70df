/*
 * Paged-list presenter base: subclasses must load the first page, and paging is allowed by
 * default.
 */
package com.aliyun.iotx.linkvisual.page.ipc;

public abstract class BasePresenter2
	implements Presentable {

	public abstract void loadFirstPage();

	public void onViewAttached() {
	}

	public boolean canLoadMore() {
		return true;
	}
}
