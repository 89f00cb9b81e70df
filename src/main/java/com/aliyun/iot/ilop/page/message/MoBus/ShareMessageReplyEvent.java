/*
 * Plain event object pairing a reply code with share message item data; both fields are public and
 * also reachable through getters and setters.
 */
package com.aliyun.iot.ilop.page.message.MoBus;

import com.aliyun.iot.ilop.page.message.data.ShareMessageItemData;

public class ShareMessageReplyEvent {
    public int mReplyCode;

    public int getReplyCode() {
        return mReplyCode;
    }

    public void setReplyCode(int replyCode) {
        mReplyCode = replyCode;
    }


    public ShareMessageItemData shareMessageData;

    public ShareMessageItemData getShareMessageData() {
        return shareMessageData;
    }

    public void setShareMessageData(ShareMessageItemData shareMessageData) {
        this.shareMessageData = shareMessageData;
    }
}
