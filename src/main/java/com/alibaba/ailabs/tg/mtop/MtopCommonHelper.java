/*
 * Builds and sends Mtop requests and turns their results into listener callbacks. initMtop must
 * run first: it configures the SDK, stores the instance in the mtop field, installs the API-name
 * filter once and selects the server environment. asyncRequestApi then lets the processor chain
 * veto the call, wraps the listener in a weak proxy and hands parsing and dispatch to
 * MtopCommonListener. The deprecated asyncComRequest instead delivers raw JSON strings through
 * OnComResponseListener on the main thread.
 */
package com.alibaba.ailabs.tg.mtop;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.ailabs.tg.app.AbsApplication;
import com.alibaba.ailabs.tg.app.IAppInfo;
import com.alibaba.ailabs.tg.thread.MainTaskHandler;
import com.alibaba.ailabs.tg.utils.AppUtils;
import com.alibaba.ailabs.tg.utils.LogUtils;
import com.alibaba.ailabs.tg.utils.ObjectOutputFormatUtils;
import com.taobao.tao.remotebusiness.IRemoteBaseListener;
import com.taobao.tao.remotebusiness.MtopBusiness;
import com.taobao.tao.remotebusiness.RemoteBusiness;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import mtopsdk.mtop.domain.BaseOutDo;
import mtopsdk.mtop.domain.EnvModeEnum;
import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.domain.ProtocolEnum;
import mtopsdk.mtop.global.MtopConfig;
import mtopsdk.mtop.intf.Mtop;
import mtopsdk.mtop.intf.MtopSetting;

import org.json.JSONObject;

public class MtopCommonHelper {

	public interface OnComResponseListener {
		void onSuccess(String json);
		void onFailure(String errorMsg);
	}

    /**
     * Hook that maps a list of parameter names to values; here it is only stored and returned.
     */
    public interface RequireCommonParams {
        Map<String, String> get(List<String> params);
    }

    /**
     * Set by initMtop and read by addApiNameChecker, so the checker must not run before initMtop.
     */
    public Mtop mtop;

    public RequireCommonParams mRequireCommonParams;

    /**
     * Guards against registering the filter twice if initMtop is called more than once on this
     * helper.
     */
    public AtomicBoolean mIsAddFilter = new AtomicBoolean(false);

    private void addApiNameChecker() {
        MtopConfig config = mtop.getMtopConfig();
        // If the config or filter manager is missing, the flag stays false, so a later call can
        // still add the filter.
        if (config == null || config.filterManager == null) {
            LogUtils.e("MtopConfig or filterManager is null");
            return;
        }

        if (mIsAddFilter.compareAndSet(false, true)) {
            config.filterManager.addBefore(new CheckRequestApiName());
        }
    }

	@Deprecated
	public void asyncComRequest(MtopRequest request, String method, final OnComResponseListener listener) {
		RemoteBusiness remoteBusiness = RemoteBusiness.build(request, AbsApplication.getAppInfo().getTtid());
        remoteBusiness.protocol(ProtocolEnum.HTTPSECURE);
        // Method matching here ignores case; anything other than "post" sends a GET.
        if ("post".equalsIgnoreCase(method)) {
            remoteBusiness.reqMethod(MethodEnum.POST);
        } else {
            remoteBusiness.reqMethod(MethodEnum.GET);
        }
        remoteBusiness.registerListener(new IRemoteBaseListener() {
            @Override
            public void onSuccess(int i, MtopResponse mtopResponse, BaseOutDo baseOutDo, Object o) {
                // SDK callbacks are moved to the main thread before the listener runs. An API
                // success with no data object reports an empty string, not null.
                MainTaskHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mtopResponse != null) {
                            if (mtopResponse.isApiSuccess()) {
                                JSONObject jsonObject = mtopResponse.getDataJsonObject();
                                listener.onSuccess(jsonObject == null ? "" : jsonObject.toString());
                            } else {
                                listener.onFailure(mtopResponse.getRetMsg());
                            }
                        } else {
                            listener.onFailure("unknown exception");
                        }
                    }
                });
            }

            @Override
            public void onError(final int i, final MtopResponse mtopResponse, Object o) {
                MainTaskHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mtopResponse != null) {
                            listener.onFailure(mtopResponse.getRetMsg());
                        } else {
                            listener.onFailure("unknown error");
                        }
                    }
                });
            }

            @Override
            public void onSystemError(int i, final MtopResponse mtopResponse, Object o) {
                MainTaskHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mtopResponse != null) {
                            listener.onFailure(mtopResponse.getRetMsg());
                        } else {
                            listener.onFailure("unknown system error");
                        }
                    }
                });
            }
        });
		remoteBusiness.startRequest();
	}

    /**
     * 请求 mtop 数据，使用 GET 请求
     * @param userFlag 每次请求设置的一个标识
     */
    public MtopBusiness asyncRequestApi(@NonNull final IMTOPDataObject request,
                                  @NonNull final Class<?> outClass,
                                  final OnResponseListener listener, int userFlag) {
        // Delegates with "GET", so this overload never issues a POST.
        return asyncRequestApi(request, outClass, "GET", listener, userFlag);
    }

    /**
     * 初始化 mtop
     */
    public void initMtop(Context context, IAppInfo.EnvMode env) {
        MtopSetting.setAppKeyIndex(0, 1);
        MtopSetting.setAppVersion(AppUtils.getAppVersionName(context.getApplicationContext()));


        mtop = Mtop.instance(context.getApplicationContext());

        if (mtop.getMtopConfig() != null) {
            mtop.getMtopConfig().ttid = AbsApplication.getAppInfo().getTtid();
        }
        // The filter is added before the environment switch below. It reads the environment from
        // the app info at request time, not from the env argument.
        addApiNameChecker();

		// DAILY maps to the SDK's TEST mode and ONLINE to ONLINE. Any other value, including null,
		// maps to PREPARE.
		if (env == IAppInfo.EnvMode.ONLINE) {
            mtop.switchEnvMode(EnvModeEnum.ONLINE);
        } else if (env == IAppInfo.EnvMode.DAILY) {
			mtop.switchEnvMode(EnvModeEnum.TEST);
		} else {
			mtop.switchEnvMode(EnvModeEnum.PREPARE);
		}
	}

    public RequireCommonParams getRequireCommonParams() {
        return mRequireCommonParams;
    }

    public void setRequireCommonParams(RequireCommonParams requireCommonParams) {
        mRequireCommonParams = requireCommonParams;
    }

    /**
     * 内部支持 get 和 post 请求
     * @param userFlag 用户标示
     */
    public MtopBusiness asyncRequestApi(@NonNull final IMTOPDataObject request,
                                  @NonNull final Class<?> outClass,
                                  @NonNull String method, final OnResponseListener listener, int userFlag) {
        // These parameters are annotated non-null but are still checked at run time. A null
        // listener is allowed and simply means no callback.
        if (request == null || outClass == null) {
            LogUtils.e("[asyncRequestApi] request or outClass or listener is null, throw Exception !!!");
            throw new IllegalArgumentException("request or outClass or listener can not be null !!!");
        }

        if (LogUtils.isEnable()) {
            LogUtils.i("[Async Request] " + ObjectOutputFormatUtils.getString(request, request.getClass()));
        }

        // The listener is held through a weak reference, so a caller with no other references can
        // be collected while the request is in flight; its callbacks are then dropped.
        OnResponseListenerProxy proxy = null;
        if (listener != null) {
            proxy = new OnResponseListenerProxy(listener);
        }

        // Every registered processor runs in order before sending. If any returns false, no
        // request is built and null is returned instead of a business object.
        boolean result = MtopProcessorManager.getInstance()
                .handleBeforeRequestProcessors(request, outClass, proxy, userFlag);
        if (!result) {
            return null;
        }

        MtopBusiness business = MtopBusiness.build(request, AbsApplication.getAppInfo().getTtid());
        business.protocol(ProtocolEnum.HTTPSECURE);
        // Unlike asyncComRequest, this match is case-sensitive: only "POST" sends a POST, so
        // "post" goes out as GET.
        if ("POST".equals(method)) {
            business.reqMethod(MethodEnum.POST);
        } else {
            business.reqMethod(MethodEnum.GET);
        }

        IAppInfo.EnvMode env = AbsApplication.getAppInfo().getEnv();
        // An environment with a non-empty scm value adds that value as a query parameter on the
        // request.
        if (env != null && !TextUtils.isEmpty(env.getScm())) {
            business.addHttpQueryParameter("tb_eagleeyex_scm_project", env.getScm());
        }

        business.registerListener(new MtopCommonListener(request, outClass, proxy));
        // userFlag is passed to the SDK and comes back in each callback, so one listener can tell
        // concurrent requests apart.
        business.startRequest(userFlag, outClass);
        return business;
    }

}
