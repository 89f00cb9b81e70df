/*
 * Prepares a plugin page as one chain of asynchronous steps, each started from the previous step's
 * callback: a forced router query, a read of the router entry, an optional DSL fetch with
 * background-image prefetch, adding the base bundle, preloading the business bundle and fetching
 * base JS. All steps report progress amounts and the outcome through one PluginLoadTracker created
 * in loadPlugin and passed down the chain. DSL, image and base JS problems never stop the chain. A
 * missing router entry, a base bundle code other than 200 or a business bundle failure end it with
 * onFailure.
 */
package com.aliyun.alink.page.rn.preload;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.aliyun.alink.alirn.preload.JSSDKManager;
import com.aliyun.alink.alirn.preload.OnGetBaseJSListener;
import com.aliyun.alink.alirn.utils.RNLoadEventSender;
import com.aliyun.alink.page.rn.loading.ImageInfo;
import com.aliyun.alink.page.rn.router.DSLManager;
import com.aliyun.alink.page.rn.router.RouterManager;
import com.aliyun.iot.aep.component.bundlemanager.BundleManager;
import com.aliyun.iot.aep.component.bundlemanager.OnResultListener;
import com.aliyun.iot.aep.component.bundlemanager.bean.Result;
import com.aliyun.iot.aep.page.rn.DslConfig;
import com.aliyun.iot.aep.page.rn.ImagePrefetcher;
import com.aliyun.iot.sdk.tools.Monitor;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;

import java.util.HashMap;
import java.util.Map;


public class BonePluginLoadHelper {

    public Context context;

    public BonePluginLoadHelper(Context context) {
        this.context = context;
    }


    /**
     * Synchronous check that starts no loading: true only when getRouter(url, 3) yields a
     * non-empty pluginUrl and BundleManager describes that plugin with code 200.
     */
    public boolean isLoaded(final String url){
        Map<String, String> map1 = new HashMap<>();
        map1.put("msg", "check router cache");
        map1.put("url", url);
        Monitor.i("BoneProgressCheckCache", map1);
        RouterManager.RouterData routerData = RouterManager.getInstance().getRouter(url, 3);
        if (routerData == null || TextUtils.isEmpty(routerData.pluginUrl)) {
            return false;
        } else {
            return BundleManager.getInstance().getPluginDescription(routerData.pluginUrl).code == 200;
        }
    }


    /**
     * Loads the router, DSL background, base bundle and business bundle for the given url,
     * reporting progress to the listener.
     */
    public void loadPlugin(final String url, OnLoadCompleteListener listener) {

        // Every later step reports progress and the single final success or failure through this
        // tracker.
        final PluginLoadTracker tracker = new PluginLoadTracker(url,listener);
        tracker.onLoadProgressChange(0);

        // Neither callback uses the query result directly; both continue with loadFromRouter,
        // which re-reads the entry with getRouter(url), so a failed query still proceeds with
        // whatever entry that returns.
        RouterManager.getInstance().getRouterAsyncForce(url, new RouterManager.OnQueryRouterCompletedListener() {
            @Override
            public void onResponse(RouterManager.RouterData routerData) {
                loadFromRouter(url, tracker);
            }

            @Override
            public void onFailure(String failedUrl, Exception e) {
                loadFromRouter(url, tracker);
                RNLoadEventSender.send("B40008", "BoneKit - Run javascript error", null);
            }
        });
    }

    /**
     * Load business bundle config
    */
    public final void loadBusinessBundle(final String url, final PluginLoadTracker tracker){
        // The string given to onSuccess becomes the url argument of loadBaseJs.
        JSSDKManager.getInstance(context).preloadBaseJSAsync(context, url, new OnGetBaseJSListener() {
            @Override
            public void onSuccess(final String bundleVersion) {
                tracker.onLoadProgressChange(30);
                loadBaseJs(bundleVersion, tracker);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // A business bundle failure ends the chain here with JSSDKManager's code and
                // message, so loadBaseJs never runs.
                tracker.onFailure(errorCode, msg);
                RNLoadEventSender.send("B40006", "BoneKit - Business bundle resource is not exist", null);
                Map<String,String> map = new HashMap<>();
                map.put("msg","query business bundle error");
                map.put("url",url);
                Monitor.e("BoneProgressQueryBusinessPackageError",map);
            }
        });
    }

    public final void loadBaseJs(final String url, final PluginLoadTracker tracker){
        // Both outcomes report 10 and then succeed, so a base JS failure never becomes a load
        // failure.
        JSSDKManager.getInstance(context).getBaseJSAsync(context,url, new OnGetBaseJSListener() {
            @Override
            public void onSuccess(String s) {
                tracker.onLoadProgressChange(10);
                tracker.onSuccess();
            }

            @Override
            public void onFailure(int i, String s) {
                tracker.onLoadProgressChange(10);
                tracker.onSuccess();
            }
        });
    }


    /**
     * First load router
    */
    public final void loadFromRouter(final String url, final PluginLoadTracker tracker){
        tracker.onLoadProgressChange(10);
        final RouterManager.RouterData routerData = RouterManager.getInstance().getRouter(url);
        if (routerData == null || TextUtils.isEmpty(routerData.pluginUrl)) {
            tracker.onFailure(1000, "router error");
            Map<String,String> map = new HashMap<>();
            map.put("msg","check router cache failed");
            map.put("url",url);
            Monitor.e("BoneProgressRouterError",map);

            return;
        }

        // For example, a pluginUrl ending in ?configId=abc gives "abc", while a pluginUrl without
        // that parameter gives null, which loadDsl treats as a 404 without querying.
        loadDsl(Uri.parse(routerData.pluginUrl).getQueryParameter("configId"), new OnLoadProgressChangedListener() {
            @Override
            public void onLoadProgressChange(int progress) {
                tracker.onLoadProgressChange(progress);
            }

            // Both DSL outcomes lead to loadBasePlugin, so a missing or failed background only
            // skips the image prefetch.
            @Override
            public void onSuccess() {
                loadBasePlugin(routerData.pluginUrl, tracker);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                loadBasePlugin(routerData.pluginUrl, tracker);
            }
        });

    }

    /**
     * Load  base bundle
    */
    public final void loadBasePlugin(final String url, 
                                final PluginLoadTracker tracker){
        BundleManager.getInstance().addPluginAsync(url, new OnResultListener<String>() {
            @Override
            public void onResult(Result<String> result) {
                // Any code other than 200 ends the chain with 2000 and the Result's message.
                if (result.code != 200) {
                    tracker.onFailure(2000, result.message);
                    RNLoadEventSender.send("B40007", "BoneKit - Base bundle resource is not exist", null);
                    Map<String,String> map = new HashMap<>();
                    map.put("msg","query base bundle error");
                    map.put("url",url);
                    Monitor.e("BoneProgressQueryBasePackageError",map);

                    return;
                }
                // When DSL and prefetch both succeed, the earlier amounts are 0, 10, 10, 10; with
                // this 30, the business bundle's 30 and base JS's 10 the total is 100, while a
                // path that skips the prefetch totals 90.
                tracker.onLoadProgressChange(30);
                loadBusinessBundle(url, tracker);
            }
        });
    }
    
    public final void loadDsl(final String configId, final OnLoadProgressChangedListener listener){
        if(!TextUtils.isEmpty(configId)){
            DSLManager.getInstance().getDSLAsync(configId,new DSLManager.OnQueryDSLCompletedListener(){
                @Override
                public void onResponse(String dsl) {
                    // A DSL response adds this 10 to the 10 that prefetchImage reports in every
                    // outcome, so this branch contributes 20, while a failed query or empty
                    // configId contributes 10.
                    listener.onLoadProgressChange(10);
                    prefetchImage(dsl,listener);
                }

                @Override
                public void onFailure(String configId, Exception e) {
                    listener.onLoadProgressChange(10);
                    listener.onFailure(404, null);
                }
            });
        }else{
            listener.onLoadProgressChange(10);
            listener.onFailure(404, null);
        }

    }

    /**
     * Prefetch background
    */
    public final void prefetchImage(String dsl, final OnLoadProgressChangedListener listener) {

        //string empty
        if (TextUtils.isEmpty(dsl)) {
            listener.onLoadProgressChange(10);
            listener.onFailure(404, null);
            return;
        }

        final DslConfig dslObject = new DslConfig(dsl);
        //if image
        final ImageInfo imageInfo = dslObject.getBackground();
        // A missing background, or one of any type other than Image, ends this step with 404, just
        // like an empty dsl.
        if (imageInfo == null || imageInfo.getType() != ImageInfo.ImageType.Image) {
            listener.onLoadProgressChange(10);
            listener.onFailure(404, null);

            return;
        }

        //prefetch
        ImagePrefetcher.prefetch(imageInfo, new BaseDataSubscriber<Void>() {
            
            // Both subscriber outcomes report the same 10; only the listener method that ends the
            // step differs.
            @Override
            public void onNewResultImpl(DataSource<Void> dataSource) {
                listener.onLoadProgressChange(10);
                listener.onSuccess();
            }

            @Override
            public void onFailureImpl(DataSource<Void> dataSource) {
                listener.onLoadProgressChange(10);
                listener.onFailure(404, null);
            }
        });
    }
}
