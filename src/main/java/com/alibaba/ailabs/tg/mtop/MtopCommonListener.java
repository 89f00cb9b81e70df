/*
 * Receives the SDK's three callback kinds for one request and reduces each to a success flag, an
 * error code, an error message and a trace id, then reports them on the main thread. A call counts
 * as success only when the API succeeded, a parsed output object exists, its data is present and
 * that data itself reports success. Before the caller's listener runs, the shared processor chain
 * sees the outcome and can consume it. The trace id travels as the single extra string, which only
 * extras-aware listeners behind the proxy receive.
 */
package com.alibaba.ailabs.tg.mtop;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.ailabs.tg.app.AbsApplication;
import com.alibaba.ailabs.tg.mtop.data.BaseDataBean;
import com.alibaba.ailabs.tg.thread.MainTaskHandler;
import com.alibaba.ailabs.tg.utils.ListUtils;
import com.alibaba.ailabs.tg.utils.LogUtils;
import com.alibaba.ailabs.tg.utils.StringUtils;
import com.taobao.tao.remotebusiness.IRemoteBaseListener;
import com.ut.mini.UTAnalytics;
import com.ut.mini.internal.UTOriginalCustomHitBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mtopsdk.mtop.domain.BaseOutDo;
import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

/**
 * mtop 请求数据接口回调，错误信息检查和处理
 */

public class MtopCommonListener implements IRemoteBaseListener {

    /**
     * Codes and messages used when the SDK reports API success but the output object or its data
     * is null.
     */
    public static final String MTOP_ERROR_CODE_NULL_BASEOUTDO = "BASE_OUTDO_NULL_ERROR";
    public static final String MTOP_ERROR_CODE_NULL_DATA = "NO_DATA";
    public static final String MTOP_ERROR_MSG_NULL_BASEOUTDO = "base outDo is null, maybe parse json ERROR";
    public static final String MTOP_ERROR_MSG_NULL_DATA = "data is null";

    public final IMTOPDataObject request;
    public final Class<?> outClass;
    public final OnResponseListener listener;

    public MtopCommonListener(@NonNull IMTOPDataObject request, @NonNull Class<?> outClass, OnResponseListener listener) {
        this.request = request;
        this.outClass = outClass;
        this.listener = listener;
    }

    @Nullable
    private String getTraceId(MtopResponse mtopResponse) {
        if (mtopResponse == null) {
            return "";
        }
        if (mtopResponse.getHeaderFields() != null) {
            List<String> values = mtopResponse.getHeaderFields().get("eagleeye-traceid");
            if (!ListUtils.isEmpty(values)) {
                return values.get(0);
            }
        }
        return "";
    }

    /**
     * 在主线程回调 listener
     *
     * @param handled   表示请求成功还是失败
     */
    private void runOnUiThread(final IMTOPDataObject request, final Class<?> outClass, final OnResponseListener listener,
                               final int userFlag, final boolean handled, final BaseOutDo baseOutDo,
                               final String errorCode, final String errorMsg, final String... extras) {
        // With no listener nothing is posted, so the after-processors are skipped too.
        if (listener == null) {
            LogUtils.w("not set listener, do nothing and return !!!");
            return;
        }
        MainTaskHandler.post(new Runnable() {
            @Override
            public void run() {
                // After-processors run first on the main thread; if any returns false, the
                // listener gets no callback.
                boolean result = MtopProcessorManager.getInstance()
                        .handleAfterRequestProcessors(request, outClass, listener, userFlag, handled, baseOutDo,
                                errorCode, errorMsg, extras);
                if (!result) {
                    return;
                }
                if (handled) {
                    // A proxy receives both the plain callback and the extras variant, so an
                    // AbstractOnResponseListener behind the proxy gets two calls per outcome.
                    listener.onResponseSuccess(baseOutDo, userFlag);
                    if (listener instanceof OnResponseListenerProxy) {
                        ((OnResponseListenerProxy) listener).onResponseSuccess(baseOutDo, userFlag, extras);
                    }
                } else {
                    listener.onResponseFailed(userFlag, errorCode, errorMsg);
                    if (listener instanceof OnResponseListenerProxy) {
                        ((OnResponseListenerProxy) listener).onResponseFailed(userFlag, errorCode, errorMsg, extras);
                    }
                }
            }
        });
    }

    @Override
    public void onError(final int userFlag, MtopResponse mtopResponse, Object handler) {
        // Codes are normalized through checkNoNull, and the request passed on is null. The trace
        // id defaults to an empty string, unlike the null used in the other two callbacks when
        // there is no response.
        String traceId = "";
        String errorCode = null;
        String errorMsg = null;
        if (mtopResponse != null) {
            errorCode = StringUtils.checkNoNull(mtopResponse.getRetCode());
            errorMsg = StringUtils.checkNoNull(mtopResponse.getRetMsg());
            traceId = getTraceId(mtopResponse);
            LogUtils.e("AsyncRequestApi[" + mtopResponse.getApi() + "] " + "errorCode: "
                    + mtopResponse.getRetCode() + ", errorMsg: " + mtopResponse.getRetMsg());
        }
        runOnUiThread(null, outClass, listener, userFlag, false, null, errorCode, errorMsg, traceId);
    }

    @Override
    public void onSuccess(int userFlag, MtopResponse mtopResponse, final BaseOutDo baseOutDo, Object handler) {
        boolean isSuccess = false;
        String errorCode = null;
        String errorMsg = null;
        String traceId = null;
        if (mtopResponse != null) {
            traceId = getTraceId(mtopResponse);
            if (AbsApplication.isDebug()) {
                LogUtils.i("[Async Response] traceId:" + traceId + " " + new String(mtopResponse.getBytedata()));
            }
            if (mtopResponse.isApiSuccess()) {
                if (baseOutDo != null) {
                    // The cast assumes the output data class extends BaseDataBean. The bean's own
                    // success flag, code and message decide the result even though the transport
                    // succeeded.
                    final BaseDataBean dataClass = (BaseDataBean) baseOutDo.getData();
                    if (dataClass != null) {
                        isSuccess = dataClass.isSuccess();
                        errorCode = dataClass.getMsgCode();
                        errorMsg = dataClass.getMsgInfo();
                    } else {
                        errorCode = MTOP_ERROR_CODE_NULL_DATA;
                        errorMsg = MTOP_ERROR_MSG_NULL_DATA;
                    }
                } else {
                    // A null output object on API success is treated as a parse failure and
                    // recorded as a tracking event carrying the response text.
                    Map<String, String> params = new HashMap<>(2);
                    params.put("mtopResponse", mtopResponse.toString());
                    UTOriginalCustomHitBuilder builder
                            = new UTOriginalCustomHitBuilder("Page_home_recommend", 19999, "mtop_response_parse_error", null, null, params);
                    builder.setProperty("spm", "a21156.11622424");
                    UTAnalytics.getInstance().getDefaultTracker().send(builder.build());

                    errorCode = MTOP_ERROR_CODE_NULL_BASEOUTDO;
                    errorMsg = MTOP_ERROR_MSG_NULL_BASEOUTDO;
                }
            } else {
                LogUtils.e("AsyncRequestApi[" + mtopResponse.getApi() + "] " + "errorCode: "
                        + mtopResponse.getRetCode() + ", errorMsg: " + mtopResponse.getRetMsg());
                // API-level failures pass the SDK's code and message through unchanged, without
                // the checkNoNull used in onError and onSystemError.
                errorCode = mtopResponse.getRetCode();
                errorMsg = mtopResponse.getRetMsg();
            }
        }
        // Example: an API success whose data reports isSuccess false yields handled false with the
        // bean's code and message. A null response yields handled false with null code, message
        // and trace id.
        runOnUiThread(request, outClass, listener, userFlag, isSuccess, baseOutDo, errorCode, errorMsg, traceId);
    }

    @Override
    public void onSystemError(int userFlag, MtopResponse mtopResponse, Object handler) {
        String errorCode = null;
        String errorMsg = null;
        String traceId = null;
        if (mtopResponse != null) {
            errorCode = StringUtils.checkNoNull(mtopResponse.getRetCode());
            errorMsg = StringUtils.checkNoNull(mtopResponse.getRetMsg());
            traceId = getTraceId(mtopResponse);
            // The log adds session, server and SDK error flags to tell the failure kind apart; the
            // listener still gets only the code and message.
            LogUtils.e("AsyncRequestApi[" + mtopResponse.getApi() + "] " + "errorCode: "
                    + mtopResponse.getRetCode() + ", errorMsg: " + mtopResponse.getRetMsg()
                    + String.format(" isSessionInvalid: %b isMtopServerError: %b isMtopSdkError: %b",
                    mtopResponse.isSessionInvalid(), mtopResponse.isMtopServerError(),
                    mtopResponse.isMtopSdkError()));
        }
        // As in onError, the request is not passed to the after-processors.
        runOnUiThread(null, outClass, listener, userFlag, false, null, errorCode, errorMsg, traceId);
    }
}
