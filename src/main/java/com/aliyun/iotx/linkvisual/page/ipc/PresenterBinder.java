/*
 * Lets a view receive the presenter that drives it.
 */
package com.aliyun.iotx.linkvisual.page.ipc;

public interface PresenterBinder<Presenter extends Presentable> {
	void setPresenter(Presenter presenter);
}
