/*
 * View contract for the group editor screen, adding nothing to IBaseView.
 */
package com.aliyun.iot.ilop.page.device.module.groupediter.view;

import com.aliyun.iot.ilop.page.device.module.base.IBaseView;

public interface IGroupEditerView extends IBaseView {


}
