/*
 * Resolves a short router URL to a plugin URL, navigates there and reports each lookup through
 * Monitor events. onUrlHandle takes the last path segment as a plugin key and reads its local
 * plugin version from InitializationHelper.mPluginVersions. It then asks RouterManager for the
 * route. A cached pluginUrl is opened at once and refreshed in the background; otherwise the route
 * is fetched asynchronously and opened from the listener. openRouter may add a configId to the
 * state bundle, swaps in the local version and then signals the callback. injectDsl prefetches the
 * DSL and its background image.
 */
package com.aliyun.alink.page.rn.router;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.aliyun.alink.alirn.log.RNLogHolder;
import com.aliyun.alink.page.rn.InitializationHelper;
import com.aliyun.iot.aep.component.router.AsyncUrlHandler;
import com.aliyun.iot.aep.component.router.IAsyncHandlerCallback;
import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.page.rn.BackgroundImageLoader;
import com.aliyun.iot.aep.page.rn.DslConfig;
import com.aliyun.iot.sdk.tools.Monitor;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class RouterUrlHandler extends AsyncUrlHandler {

    public static final String REG_URL_HANDLER = "link://(router|plugin){1}/\\w+$";

    /**
     * Every outcome ends in one callback.asyncHandle call: true after navigation is issued, false
     * when the network query fails or returns no pluginUrl. A null callback is skipped in every
     * branch.
     */
    @Override
    public void onUrlHandle(final Context context, final String url, final Bundle state, final boolean forResult, final int requestCode, final IAsyncHandlerCallback callback) {

        // 上报的短地址
        {
            Map<String, String> kv = new HashMap<String, String>();
            {
                kv.put("code", url);
                kv.put("message", String.format(Locale.US, "router open short url = %s", url));
            }
            Monitor.d("BoneRouterOpen", kv);

            HashMap<String, String> kv2 = new HashMap<String, String>();
            {
                kv2.put("code", url);
                kv2.put("message", String.format(Locale.US, "router open short url = %s", url));
            }
            Monitor.d("BoneRecordRouter", kv2);


        }

        // 在这里查询插件版本号，未配置时为空
        String pk=extractPath(url);

        //!!!!!!!!!这里是local的pk，注意
        final String version = InitializationHelper.mPluginVersions.containsKey(pk) ? InitializationHelper.mPluginVersions.get(pk) : "";

        // The lookup uses both memory and file cache levels. Only a non-null pluginUrl counts as a
        // cache hit here, while the network branch also rejects an empty one.
        RouterManager.RouterData data = RouterManager.getInstance().getRouter(url, SimpleCache.CACHE_MODEL_DEFAULT);
        // 判断 data.pluginUrl 是否为空
        if (data != null && data.pluginUrl != null) {


            //这个是进行一个版本路由的判别和进行更改
            openRouter(context, data, state, forResult, requestCode, callback,version);


            // 强制异步刷新路由，并预取对应的 dsl
            RouterManager.getInstance().getRouterAsyncForce(url, new RouterManager.OnQueryRouterCompletedListener() {
                @Override
                public void onResponse(RouterManager.RouterData data) {
                    // Navigation already used the cached pluginUrl. The forced query's result is
                    // used here only to prefetch its DSL.
                    injectDsl(data);
                }

                @Override
                public void onFailure(String error, Exception exception) {

                }
            });

            {
                Map<String, String> kv = new HashMap<String, String>();
                {
                    kv.put("code", url);
                    kv.put("message", String.format(Locale.US, "query long url in local cache\u3001 short url = %s \u3001long url = %s", url, data.pluginUrl));
                }
                Monitor.d("BoneRouterCache", kv);
            }

        } else {
            RNLogHolder.d(RouterUrlHandler.class.getSimpleName(), "[onUrlHandle] request router async :code=" + url);

            // 编辑一个从服务器访问路由的的网络请求--在这就可以使用
            RouterManager.getInstance().getRouterAsync(url, new RouterManager.OnQueryRouterCompletedListener() {
                @Override
                public void onResponse(RouterManager.RouterData data) {

                    // Runs before the null check; injectDsl ignores a null route or an empty
                    // pluginUrl itself.
                    injectDsl(data);

                    // A response without a usable pluginUrl is reported as failure, the same as
                    // onFailure, so the caller is not left waiting.
                    if (data == null || TextUtils.isEmpty(data.pluginUrl)) {
                        if (callback != null) {
                            callback.asyncHandle(false);
                        }

                        {
                            Map<String, String> kv = new HashMap<String, String>();
                            {
                                kv.put("code", url);
                                kv.put("message", String.format(Locale.US, "query long url from network \u3001 short url = %s \u3001error = %s", url, data));
                            }
                            Monitor.e("BoneRouterQueryError", kv);
                        }

                        return;
                    }

                    // version was read when the call began, so the key comes from the request URL,
                    // not from the fetched route.
                    openRouter(context, data, state, forResult, requestCode, callback,version);

                    {
                        Map<String, String> kv = new HashMap<String, String>();
                        {
                            kv.put("code", url);
                            kv.put("message", String.format(Locale.US, "query long url in local cache\u3001 short url = %s \u3001long url = %s", url, data.pluginUrl));
                        }
                        Monitor.d("BoneRouterQuerySuccess", kv);
                    }
                }

                @Override
                public void onFailure(String error, Exception exception) {
                    if (callback != null) {
                        callback.asyncHandle(false);
                    }

                    {
                        Map<String, String> kv = new HashMap<String, String>();
                        {
                            kv.put("code", url);
                            kv.put("msg", error);
                            kv.put("message", String.format(Locale.US, "query long url from network \u3001 short url = %s \u3001error = %s", url, error));
                        }
                        Monitor.e("BoneRouterQueryError", kv);
                    }
                }
            });
        }

    }

    // 打开路由对应的插件地址，必要时注入 configId 并替换版本号
    private void openRouter(Context context, RouterManager.RouterData data, Bundle state, boolean forResult, int requestCode, IAsyncHandlerCallback callback, String version) {
        {

            // The URL from the route is kept for the configId lookup. The local copy may then be
            // rewritten with the version before navigation.
            String pluginUrl = data.pluginUrl;

            try {
                Uri uri = Uri.parse(pluginUrl);

                // For example, a pluginUrl ending in "?configId=abc" yields "abc". Without that
                // parameter nothing is added to state.
                String cid = uri.getQueryParameter("configId");

                if (!TextUtils.isEmpty(cid)) {
                    // 如果能在本地找到对应cid的dsl了，则注入state
                    String dsl = DSLManager.getInstance().getDSL(cid);

                    if (!TextUtils.isEmpty(dsl)) {
                        RNLogHolder.d(RouterUrlHandler.class.getSimpleName(), "[onUrlHandleInternal] inject dsl;cid=" + cid + ";dsl=" + dsl);

                        // configId is forwarded only when DSLManager already holds a non-empty DSL
                        // for it. Any exception in this block is logged, and navigation still
                        // proceeds.
                        state.putString("configId", cid);
                    }
                }
            } catch (Exception ex) {
                RNLogHolder.e(RouterUrlHandler.class.getSimpleName(), "[onUrlHandleInternal] exception happen when inject dsl");
                ex.printStackTrace();
            }


            // An empty version, meaning the plugin key was not in mPluginVersions, leaves the
            // route's own URL untouched.
            if(!TextUtils.isEmpty(version)){
                Log.d("RouterUrlHandler","pluginurl:"+pluginUrl);
                Log.d("RouterUrlHandler","version:"+version);
                pluginUrl=replaceVersion(pluginUrl,version);
                Log.d("RouterUrlHandler","new pluginurl:"+pluginUrl);
            }

            // Both paths report success right after handing the URL to Router. Nothing here waits
            // for the target page to open.
            if (!forResult) {
                Router.getInstance().toUrl(context, pluginUrl, state);
                if (callback != null) {
                    callback.asyncHandle(true);
                }
            } else {
                // For results, context must be an Activity or this cast throws ClassCastException.
                Router.getInstance().toUrlForResult((Activity) context, pluginUrl, requestCode, state);
                if (callback != null) {
                    callback.asyncHandle(true);
                }
            }
        }
    }

    /**
     * Returns early when the route has no pluginUrl or no configId. Otherwise it forces a DSL
     * refresh and, on success, starts loading the background image the DSL names. Failures are
     * only logged.
     */
    private void injectDsl(RouterManager.RouterData data) {
        if (data != null && !TextUtils.isEmpty(data.pluginUrl)) {

            try {
                Uri uri = Uri.parse(data.pluginUrl);

                String cid = uri.getQueryParameter("configId");

                if (TextUtils.isEmpty(cid)) {
                    return;
                }

                RNLogHolder.d(RouterUrlHandler.class.getSimpleName(), "[onUrlHandleInternal] inject dsl, request dsl;cid=" + cid);

                DSLManager.getInstance().getDSLAsyncForce(cid, new DSLManager.OnQueryDSLCompletedListener() {

                    @Override
                    public void onResponse(String dsl) {
                        RNLogHolder.d(RouterUrlHandler.class.getSimpleName(), "[onUrlHandleInternal] inject dsl, request dsl success:" + dsl);


                        // The image load starts with a null second argument, so no completion is
                        // observed here.
                        BackgroundImageLoader.load(new DslConfig(dsl).getBackground(), null);
                    }

                    @Override
                    public void onFailure(String error, Exception exception) {
                        RNLogHolder.e(RouterUrlHandler.class.getSimpleName(), "[onUrlHandleInternal] inject dsl, request dsl failed:" + error);
                    }
                });



            } catch (Exception ex) {
                ex.printStackTrace();
            }


        }
    }

    private String extractPath(String code){

        String pk = "";
         if(code.contains("/")){
             pk=code.substring(code.lastIndexOf("/")+1);
         }
        Log.d(RouterUrlHandler.class.getSimpleName(), "fromCode code:"+code+" pk:"+pk);
         return pk;

    }


    //用版本号替换 url 中最后一段路径，保留查询参数
    public  String replaceVersion(String url,String version){

        // url must contain a '/'. If start is -1, substring(0, -1) throws
        // StringIndexOutOfBoundsException.
        int start=url.lastIndexOf("/");
        int end=url.lastIndexOf("?");
        if(end<0){
            end=url.length();
        }

        // For example, url "a/b/1.0?c=1" with version "2.0": start=3, end=7, giving "a/b" + "/" +
        // "2.0" + "?c=1" = "a/b/2.0?c=1". Without '?' the suffix is empty.
        return url.substring(0,start)+"/"+version+url.substring(end);

    }
}
