/*
 * Mtop before-filter that rewrites each request's API name to match the app's current environment
 * before the request is sent. In TEST it appends ".pre1" when that suffix is missing. In PREPARE
 * and ONLINE it strips the suffix, but in debug builds it throws instead, so a hard-coded suffix
 * shows up early. Other environments and empty names pass through unchanged.
 */
package com.alibaba.ailabs.tg.mtop;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.ailabs.tg.app.AbsApplication;
import com.alibaba.ailabs.tg.app.IAppInfo;
import com.alibaba.ailabs.tg.utils.LogUtils;

import mtopsdk.framework.domain.MtopContext;
import mtopsdk.framework.filter.IBeforeFilter;
import mtopsdk.mtop.domain.MtopRequest;

/**
 * Description: Mtop 请求的时候 检查 apiname 的 环境
 *              测试环境下补上 .pre1 后缀，预发和正式环境下去掉 .pre1 后缀
 */

public class CheckRequestApiName implements IBeforeFilter{
    public static final String APINAME_PRE1_SUFFIX = ".pre1";
    @Override
    public String doBefore(MtopContext mtopContext) {
        // A null context returns "STOP"; every other path returns "CONTINUE".
        if (mtopContext == null) {
            return "STOP";
        }
        final MtopRequest request = mtopContext.mtopRequest;
        String apiName = request.getApiName();
        if (!TextUtils.isEmpty(apiName)) {
            // The environment is read from the app info on each request rather than cached in the
            // filter.
            IAppInfo.EnvMode envMode = AbsApplication.getAppInfo().getEnv();
            if (envMode == IAppInfo.EnvMode.TEST) {
                if (!apiName.endsWith(APINAME_PRE1_SUFFIX)) {
                    request.setApiName(apiName + APINAME_PRE1_SUFFIX);
                }
                LogUtils.i(request.getApiName());
            } else if (envMode == IAppInfo.EnvMode.PREPARE || envMode == IAppInfo.EnvMode.ONLINE) {
                if (apiName.endsWith(APINAME_PRE1_SUFFIX) && AbsApplication.isDebug()) {
                    throw new RuntimeException("mtop api name should not hard code end with .pre1 " + apiName);
                }
                // The suffix is stripped only when something remains. "mtop.a.get.pre1" (15 chars)
                // gives length 10 and becomes "mtop.a.get". A name that is exactly ".pre1" gives 0
                // and is left as is.
                int length = apiName.length() - APINAME_PRE1_SUFFIX.length();
                if (length > 0 && apiName.endsWith(APINAME_PRE1_SUFFIX)) {
                    request.setApiName(apiName.substring(0, length));
                }
            }
        }
        return "CONTINUE";
    }

    @NonNull
    @Override
    public String getName() {
        return "CheckRequestApiName";
    }

}
