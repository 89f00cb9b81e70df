package com.aliyun.iotx.linkvisual.page.ipc.bean;

import java.io.Serializable;

/**
 * One picture of a camera's album, as the cloud lists it under "pictureList"; checked marks it in the
 * album's edit mode.
 */
public class PicInfo implements Serializable {
    private String pictureId;
    private String pictureUrl;
    private String thumbUrl;
    private String pictureTime;
    private boolean checked;

    public String getPictureId() {
        return pictureId;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getPictureTime() {
        return pictureTime;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
