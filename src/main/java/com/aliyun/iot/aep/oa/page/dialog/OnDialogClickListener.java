/*
 * Callbacks for a tapped cancel and for the slider reaching its maximum.
 */
package com.aliyun.iot.aep.oa.page.dialog;

public interface OnDialogClickListener {
    void onCancelClick();
    void onProgressChangedSuccess();

}
