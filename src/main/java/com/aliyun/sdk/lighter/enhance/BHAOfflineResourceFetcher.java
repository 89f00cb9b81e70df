/*
 * Fetches offline assets through a host-supplied handler. The constructor creates the class
 * registered in BHAGlobal through its no-argument constructor and keeps the object only if it
 * implements IBHAAssetsHandler, passing it the context. requestRemoteResource delegates to that
 * handler.
 */
package com.aliyun.sdk.lighter.enhance;

import android.content.Context;

import com.aliyun.sdk.lighter.context.BHAGlobal;
import com.aliyun.sdk.lighter.protocol.IBHAAssetsHandler;

import java.util.Map;

public class BHAOfflineResourceFetcher {
    private IBHAAssetsHandler assetsHandler = null;

    public BHAOfflineResourceFetcher(Context context){
        Class assetsHandlerClazz = BHAGlobal.instance().assetsHandlerClazz();
        Object assetsHandlerObj = null;
        try {
            // Only IllegalAccessException and InstantiationException are caught; either one leaves
            // assetsHandler null, as does a class that does not implement IBHAAssetsHandler.
            assetsHandlerObj = assetsHandlerClazz.newInstance();
            if (assetsHandlerObj instanceof IBHAAssetsHandler) {
                assetsHandler = (IBHAAssetsHandler)assetsHandlerObj;
                assetsHandler.setContext(context);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过资源处理器获取资源，未设置处理器时返回null
     * @param key 资源键
     * @param args 请求参数
     */
    public String requestRemoteResource(String key,  Map<String, String> args) {
        if(assetsHandler != null){
            return assetsHandler.getAsset(key, args);
        }
        return null;
    }
}
