/*
 * Sends an MTOP request through MtopHelper and wraps the caller's OnAppResponseListener in the
 * library's listener type. Each wrapper callback forwards to the caller and then removes the
 * caller's entry from the shared static listenerCache. That entry holds the wrapper from the send
 * until a callback or a send failure. When MtopHelper returns null, the caller is told of the
 * failure at once with code -90000, and the entry is removed.
 */
package com.aliyun.alink.linksdk.tmp.app.mtop;

import androidx.annotation.NonNull;

import com.alibaba.ailabs.tg.mtop.AbstractOnResponseListener;
import com.alibaba.ailabs.tg.mtop.OnResponseListener;
import com.alibaba.ailabs.tg.network.mtop.inner.MtopHelper;
import com.taobao.tao.remotebusiness.MtopBusiness;

import java.util.HashMap;

import mtopsdk.mtop.domain.BaseOutDo;
import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * 需要封装一层
 */

public class TMPMtopHelp {
    /**
     * The caller's listener is the key, so reusing one listener for two pending requests leaves a
     * single entry, removed by whichever callback comes first.
     */
    public static HashMap<Object, Object> listenerCache = new HashMap<>();

    /**
     * 异步发送请求，回调完成后从缓存中移除监听
     *
     * @param baseRequest            request参数
     * @param l           回调
     * @return 请求失败时返回null
     */
    public static MtopBusiness asyncRequestApi(@NonNull IMTOPDataObject baseRequest, @NonNull Class<?> cls, OnAppResponseListener l, int requestType) {
        OnResponseListener responseListener;
        // Abstract listeners get the variadic callbacks with the extra strings passed through; any
        // other listener gets the fixed-argument ones.
        if (l instanceof AbstractOnAppResponseListener) {
            responseListener = new AbstractOnResponseListener() {
                @Override
                public void onResponseSuccess(BaseOutDo baseOutDo, int requestContent, String... strings) {
                    ((AbstractOnAppResponseListener) l).onResponseSuccess(baseOutDo, requestContent, strings);
                    listenerCache.remove(l);
                }

                @Override
                public void onResponseFailed(int errorType, String errorCode, String errorMsg, String... cancelled) {
                    ((AbstractOnAppResponseListener) l).onResponseFailed(errorType, errorCode, errorMsg, cancelled);
                    listenerCache.remove(l);
                }
            };
        } else {
            responseListener = new OnResponseListener() {
                @Override
                public void onResponseSuccess(BaseOutDo baseOutDo, int requestContent) {
                    l.onResponseSuccess(baseOutDo, requestContent);
                    listenerCache.remove(l);
                }

                @Override
                public void onResponseFailed(int errorType, String errorCode, String errorMsg) {
                    l.onResponseFailed(errorType, errorCode, errorMsg);
                    listenerCache.remove(l);
                }
            };
        }
        // The entry is stored before sending, so the wrapper stays referenced while the request is
        // pending.
        listenerCache.put(l, responseListener);
        MtopBusiness mtopBusiness = MtopHelper.getInstance().asyncRequestApi(baseRequest, cls, responseListener, requestType);
        if (mtopBusiness == null) {
            // The failure is reported on the calling thread before null is returned, with the same
            // text as both error code and message.
            if(l instanceof AbstractOnAppResponseListener){
                ((AbstractOnAppResponseListener)l).onResponseFailed(-90000,"发送请求失败","发送请求失败",null);
            }else {
                l.onResponseFailed(-90000, "发送请求失败", "发送请求失败");
            }
            listenerCache.remove(l);
        }
        return mtopBusiness;
    }
    
}
