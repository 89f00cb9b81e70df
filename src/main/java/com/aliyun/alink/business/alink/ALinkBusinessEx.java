package com.aliyun.alink.business.alink;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryRequest;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse;
import com.taobao.tao.remotebusiness.IRemoteListener;
import com.taobao.tao.remotebusiness.MtopBusiness;

import mtopsdk.mtop.domain.BaseOutDo;
import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;

/**
 * Sends a pass-through request (its method is the gateway API's name, its params the API's data)
 * to the mtop gateway. The answer's data comes back as JSON text; a refusal or a network error as
 * an AError (code: the HTTP status, msg: the gateway's code, subMsg: its message).
 */
public class ALinkBusinessEx {
    public static final String API_VERSION = "1.0";

    public interface IListener {
        void onSuccess(TransitoryRequest request, TransitoryResponse response);

        void onFailed(TransitoryRequest request, AError error);
    }

    public void request(final TransitoryRequest request, final IListener listener) {
        MtopRequest mtopRequest = new MtopRequest();
        mtopRequest.setApiName(request.getMethod());
        mtopRequest.setVersion(API_VERSION);
        mtopRequest.setNeedSession(true);
        mtopRequest.setData(JSON.toJSONString(request.getParams()));
        MtopBusiness.build(mtopRequest, null).registerListener(new IRemoteListener() {
            @Override
            public void onSuccess(int requestType, MtopResponse response, BaseOutDo outDo, Object requestContext) {
                TransitoryResponse answer = new TransitoryResponse();
                answer.setData(response.getDataJsonObject() == null ? null : response.getDataJsonObject().toString());
                if (listener != null) {
                    listener.onSuccess(request, answer);
                }
            }

            @Override
            public void onError(int requestType, MtopResponse response, Object requestContext) {
                AError error = new AError();
                error.setCode(response.getResponseCode());
                error.setMsg(response.getRetCode());
                error.setSubMsg(response.getRetMsg());
                if (listener != null) {
                    listener.onFailed(request, error);
                }
            }
        }).startRequest();
    }
}
