/*
 * Enumerates the stages of a provisioning run, IDLE through FINISHED, each carrying a mutable
 * sub-state string and extra data object. Enum constants are single shared instances. Setting
 * subState or extraData on one therefore changes it for every holder of that constant until it is
 * reset.
 */
package com.aliyun.alink.business.devicecenter.config;

public enum ProvisionState {
    IDLE, PREPARING, PREPARED, STARTED, FINISHED;

    public String subState = null;

    public Object extraData = null;

    ProvisionState(String subState) {
        this.subState = subState;
    }

    ProvisionState() {
    }

    /**
     * 获取扩展数据
     *
     * @return 扩展数据
     */
    public Object getExtraData() {
        return extraData;
    }

    /**
     * 获取相关的子状态，用于细分出配网的具体过程<br>
     *
     * @return 子状态
     */
    public String getSubState() {
        return subState;
    }

    public void setExtraData(Object extraData) {
        this.extraData = extraData;
    }

    public void setSubState(String subState) {
        this.subState = subState;
    }

    /**
     * subState存在的情况下，详细显示如下：<br>
     * PREPARED[subState][extraData]<br>
     */
    @Override
    public String toString() {
        // PREPARED with subState "x" and extraData 5 prints "PREPARED[x][5]"; extraData is shown
        // only when subState is non-null.
        return super.toString() + ((subState != null) ? "[" + subState + "]" + ((extraData != null) ? "[" + extraData + "]" : "") : "");
    }
}
