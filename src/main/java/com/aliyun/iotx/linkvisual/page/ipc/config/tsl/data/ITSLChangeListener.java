/*
 * Receives the new Func after TSLDataManager replaces a stored value with an unequal one.
 */
package com.aliyun.iotx.linkvisual.page.ipc.config.tsl.data;

import com.aliyun.iotx.linkvisual.page.ipc.config.tsl.bean.inter.Func;

public  interface ITSLChangeListener {

    void onChanged(Func func);
}
