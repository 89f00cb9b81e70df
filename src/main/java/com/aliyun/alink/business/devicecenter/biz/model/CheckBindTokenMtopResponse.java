/*
 * Models a bind-token check reply: the data field holds a Data object whose model is a list of
 * CheckBindTokenResponse entries, read and written through plain getters and setters.
 */
package com.aliyun.alink.business.devicecenter.biz.model;

import com.alibaba.ailabs.tg.mtop.data.BaseDataBean;

import java.io.Serializable;
import java.util.List;

import mtopsdk.mtop.domain.BaseOutDo;

public class CheckBindTokenMtopResponse extends BaseOutDo implements Serializable {
    /**
     * Data is a non-static inner class, so creating it needs an enclosing instance, as in
     * response.new Data().
     */
    public class Data extends BaseDataBean implements Serializable {
        public List<CheckBindTokenResponse> model;

        public List<CheckBindTokenResponse> getModel() {
            return model;
        }

        public void setModel(List<CheckBindTokenResponse> model) {
            this.model = model;
        }

        @Override
        public String toString() {
            // The model list prints through its own toString, or as null when unset.
            return "CheckTokenResponseData{" +
                    "model=" + model +
                    '}';
        }
    }

    public void setData(Data data) {
        this.data = data;
    }

    public Data getData() {
        return data;
    }

    public Data data;


}
