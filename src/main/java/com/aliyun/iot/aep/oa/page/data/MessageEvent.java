/*
 * Wraps one public boolean flag, given to the constructor and readable or replaceable afterwards
 * through its accessor pair.
 */
package com.aliyun.iot.aep.oa.page.data;

public class MessageEvent {

    public boolean isSetCodeActivity;

    public MessageEvent(boolean isSetCodeActivity) {
        this.isSetCodeActivity = isSetCodeActivity;
    }

    public boolean isSetCodeActivity() {
        return isSetCodeActivity;
    }

    public void setSetCodeActivity(boolean setCodeActivity) {
        isSetCodeActivity = setCodeActivity;
    }
}
