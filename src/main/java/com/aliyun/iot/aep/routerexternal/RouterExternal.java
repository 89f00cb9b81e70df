package com.aliyun.iot.aep.routerexternal;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.aliyun.iot.aep.component.router.IUrlHandler;
import com.aliyun.iot.aep.component.router.Router;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Native pages for the router: a short code (such as "page/scan") stands for the full url of a
 * page, and a handler serves a list of urls.
 */
public class RouterExternal {

    public final Map<String, String> codeUrls = new HashMap<>();

    public static final class SINGLETON {
        public static final RouterExternal INSTANCE = new RouterExternal();
    }

    public static RouterExternal getInstance() {
        return SINGLETON.INSTANCE;
    }

    /**
     * Routing to the code opens the url, with the same extras and result request.
     */
    public void registerNativeCodeUrl(String code, final String url) {
        if (code == null || url == null || code.equals(url)) {
            return;
        }
        codeUrls.put(code, url);
        Router.getInstance().registerModuleUrlHandler(Collections.singletonList(code), new IUrlHandler() {
            @Override
            public void onUrlHandle(Context context, String s, Bundle bundle, boolean forResult, int requestCode) {
                if (forResult && context instanceof Activity) {
                    Router.getInstance().toUrlForResult((Activity) context, url, requestCode, bundle);
                } else {
                    Router.getInstance().toUrl(context, url, bundle);
                }
            }
        });
    }

    public String getNativeCodeUrl(String code) {
        return codeUrls.get(code);
    }

    public void registerNativePages(List<String> urls, IUrlHandler handler) {
        if (urls == null || urls.isEmpty() || handler == null) {
            return;
        }
        Router.getInstance().registerModuleUrlHandler(new ArrayList<>(urls), handler);
    }
}
