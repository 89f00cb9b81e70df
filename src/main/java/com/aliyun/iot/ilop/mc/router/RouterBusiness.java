/*
 * Keeps a process-wide singleton that finds router data for a device, keyed by productKey and
 * deviceId, either in a local cache or through cloud queries. init stores the Context and app key,
 * checks for optional classes and builds the instance, whose _init loads the cache, picks a login
 * hookup and registers URL handlers. Device list updates and cache loads run refreshRouter, which
 * sends every device not yet answered as one batch, with one batch in flight at a time. The
 * DefaultIoTCallback family writes results into the cache, marks answered keys in
 * routerResultTypeSet and chains pending batches through needNextRefreshRouterCount, while
 * getRouter handles single lookups one request at a time.
 */
package com.aliyun.iot.ilop.mc.router;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.framework.config.GlobalConfig;
import com.aliyun.iot.aep.sdk.log.ALog;
import com.aliyun.iot.ilop.mc.router.data.AppContext;
import com.aliyun.iot.ilop.mc.router.data.DeviceInfo;
import com.aliyun.iot.ilop.mc.router.data.MonitorData;
import com.aliyun.iot.ilop.mc.router.data.RouterInfo;
import com.aliyun.iot.ilop.mc.router.data.RouterParam;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 路由业务逻辑
 *
 *     1、更新设备操作，形成设备列表
 *     2、缓存更新消息
 *     3、登录消息
 *
 */
public class RouterBusiness {
    public static final String TAG = "router-service";

    /**
     * Extra keys and values that loginBR reads from the token status broadcast; only
     * refreshSuccess and refreshFail change any state here.
     */
    public static final String AUTH_IOT_TOKEN_IDENTITY_ID_KEY = "identityId";
    public static final String AUTH_IOT_TOKEN_STATUS_CHANGE_BROADCAST = "com.ilop.auth.iotToken.change";
    public static final String AUTH_IOT_TOKEN_STATUS_INVALID = "invalid";
    public static final String AUTH_IOT_TOKEN_STATUS_KEY = "status";
    public static final String AUTH_IOT_TOKEN_STATUS_REFRESH_FAIL = "refreshFail";
    public static final String AUTH_IOT_TOKEN_STATUS_REFRESH_SUCCESS = "refreshSuccess";

    /**
     * Codes passed to IRouterListener.getRouterFailed: 300 when a single request is already in
     * flight, 301 when the cloud answers with no data, 302 when the call fails or returns a
     * non-200 code, and 303 when the data cannot be parsed.
     */
    public static final int ROUTER_CODE_REQUESTING = 300;
    public static final int ROUTER_CODE_NOT_FOUND = 301;
    public static final int ROUTER_CODE_REQUEST_FAILED = 302;
    public static final int ROUTER_CODE_DATA_FORMAT_ERROR = 303;
    // 本类采用单例模式
    public static RouterBusiness INSTANCE = null;
    /**
     * Set by init; getInstance throws while it is null, so init has to run before any other use of
     * this class.
     */
    public static Context context;
    public static String appkey;
    public static String appVersion = "";
    // 缓存管理的数据管理类
    public CacheManager cacheManager = new CacheManager();
    // 是否进行了初始化
    public volatile boolean initFlag = false;
    // 是否正在请求路由接口，用于保证同一时间段内，单路由请求只有一个
    public volatile boolean isRouterRequestFlag = false;
    // 是否正在请求路由列表接口，用于保证同一时间段内，批量路由请求只有一个
    public volatile boolean isRouterListRequestFlag = false;
    // 需要再次主动去刷新列表的次数
    public volatile AtomicInteger needNextRefreshRouterCount = new AtomicInteger(0);
    // 保存使用者的userId
    public String userId = "";

    public AppContext appContext = new AppContext();
    public IntentFilter loginStatusFilter = null;

    /**
     * Set in init from whether the named classes can be loaded; _init reads them to choose the
     * login hookup and the kind of URL handler, so they must be set before the instance is built.
     */
    public static AtomicBoolean hasOADep = new AtomicBoolean(false); // 有 OA 插件依赖
    public static AtomicBoolean hasRNDep = new AtomicBoolean(false); // 有 RN 插件依赖

    /**
     * 环境标识，是预发还是日常还是线上？
     * 默认走线上即release
     */
    public String cdnEnv = "release";

    /**
     * 记录已经从云端查询到数据的路由Id
     * 格式为productKey + "_" + deviceId组合,用下划线拼接在一起
     */
    public Set<String> routerResultTypeSet = new CopyOnWriteArraySet<String>();

    /**
     * Runs _init at once, and _init needs the static context; getInstance is the path that checks
     * context is set first.
     */
    public RouterBusiness(){
        _init();
    }

    /**
     * Double-checked lazy creation under the class lock; the first successful call after init
     * builds the instance and so runs _init.
     */
    public static RouterBusiness getInstance() {
        if (context == null) {
            throw new IllegalArgumentException("RouterBusiness Must init First");
        }
        if(INSTANCE == null) {
            synchronized (RouterBusiness.class) {
                if(INSTANCE == null){
                    INSTANCE = new RouterBusiness();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Order matters: context and both dependency flags are set before getInstance because the
     * constructor's _init reads them. A second init replaces context and appkey but returns the
     * existing instance without rerunning _init.
     */
    public static void init(Context ctx, String key){
        context = ctx;
        appkey = key;
        hasOADep.set(Utils.hasClass("com.aliyun.iot.aep.sdk.login.LoginBusiness"));
        hasRNDep.set(Utils.hasClass("com.aliyun.alink.alirn.RNContainer"));

        getInstance();
    }

    /**
     * 初始化动作，自动执行，支持多次执行
     */
    private void _init(){
        // initFlag is set only after every step below has run, so a pass that throws partway
        // leaves it false.
        if (initFlag) {
            return;
        }
        ALog.i(TAG, "路由服务执行初始化动作");
        // The DefaultCacheManagerLister set next reacts to a finished file load by running
        // refreshRouter.
        cacheManager.init(context);
        cacheManager.setListener(new DefaultCacheManagerLister());
        // 获取当前cdn环境
        cdnEnv = GlobalConfig.getInstance().getBoneEnv();
        ALog.i(TAG, "获取到当前登录用户Id为：" + userId);
        // With the OA login class present, OADepAdapter handles login; otherwise loginBR is
        // registered on the local broadcast manager.
        if (hasOADep.get()) {
            OADepAdapter.oaLoginAdapter(context);
        } else {
            updateRouterInfoWhenLoginStatusChange(context);
        }
        appVersion = Utils.getAppVersion(context);

        // 注册插件的路由处理器
        if (!hasRNDep.get()) {
            // 非RN依赖,走插件路由
            MCRouterUrlHandler mcRouterUrlHandler = new MCRouterUrlHandler();
            Router.getInstance().registerRegexUrlHandler("link://(router|plugin){1}/\\w+$", mcRouterUrlHandler);
            Router.getInstance().registerRegexUrlHandler("https?://plugin(\\.daily)?\\.vapp\\.cloudhost\\.link/pluginid/\\w+(/\\w+)?", mcRouterUrlHandler);
            Router.getInstance().registerRegexUrlHandler("https?://((25[0-5]|2[0-4]\\d|[01]?\\d\\d?)\\.){3}(25[0-5]|2[0-4]\\d|[01]?\\d\\d?):808\\d/.+", mcRouterUrlHandler);
        } else {
            // RN插件引擎在,走RN 引擎
            Router.getInstance().registerModuleUrlHandler("link://(router|plugin){1}/\\w+$", new MCRouterUrlHandler());
        }

        initFlag = true;
    }

    /**
     * 默认用于更新缓存的监听器
     */
    public class DefaultCacheManagerLister implements CacheManager.ICacheManagerListener {

        /**
         * Runs a batch refresh for the loaded devices whose keys are not yet in
         * routerResultTypeSet.
         */
        @Override
        public void onLoadCacheFromFileSuccess() {
            ALog.i(TAG, "缓存加载数据完成");
            // 如果已经有了路由，直接从路由中清除已有的，如果已有的参数查询，就不去请求云端了
            refreshRouter();
        }
    }

    /**
     * 默认的回调监听器
     */
    public class DefaultIoTCallback implements IoTCallback {

        // 当前请求是单个查询，还是批量查询
        public boolean listRequestFlag = false;
        public IRouterListener listener = null;
        public List<MonitorData> monitorDataList = null;

        /**
         * Batch requests pass a null listener and a null monitor list, so the list is replaced
         * with an empty one and batch results reach only the cache.
         */
        public DefaultIoTCallback(boolean listRequestFlag, IRouterListener listener, List<MonitorData> monitorDataList) {
            this.listRequestFlag = listRequestFlag;
            this.listener = listener;
            this.monitorDataList = monitorDataList;
            if (this.monitorDataList == null) {
                this.monitorDataList = new ArrayList<MonitorData>();
            }
        }

        /**
         * Marks the request's devices as answered by reading back the params that were sent:
         * routerParamList, a list of maps, for batches and routerParam, a map, for single queries.
         * Each key is productKey_deviceId, so pk1 and dev9 give pk1_dev9, which getRouter and
         * refreshRouter then skip.
         */
        private void dealResultFlag(IoTRequest request) {
            if (listRequestFlag) {
                // 列表查询，需要将已经请求过的路由都加入标记中
                List<Map<String,String>> paramList = (List<Map<String, String>>) request.getParams().get("routerParamList");
                for (Map<String, String> param : paramList) {
                    routerResultTypeSet.add(param.get("productKey") + "_" + param.get("deviceId"));
                }
            } else {
                Map<String,String> param = (Map<String, String>) request.getParams().get("routerParam");
                routerResultTypeSet.add(param.get("productKey") + "_" + param.get("deviceId"));
            }
        }

        /**
         * After a batch request completes, runs one pending batch refresh if any is recorded.
         */
        private void refreshNextIfNeeded() {
            // Only batch callbacks continue the chain. With a count of 1, it drops to 0 and
            // refreshRouter queues the devices still unmarked; onResponse has already cleared
            // isRouterListRequestFlag, so that new batch is not turned away.
            if (listRequestFlag && needNextRefreshRouterCount.get() > 0) {
                needNextRefreshRouterCount.decrementAndGet();
                refreshRouter();
            }
        }

        /**
         * Returns a List of RouterInfo for batches and a single RouterInfo otherwise, or null when
         * fastjson cannot map the data. org.json values are parsed from their JSON text; any other
         * object is first serialized with fastjson.
         */
        private Object dealRouterInfoFromResponse(Object response) {
            if (listRequestFlag) {
                try {
                    if (response instanceof JSONArray) {
                        return JSON.parseArray(response.toString(), RouterInfo.class);
                    } else {
                        return JSON.parseArray(JSON.toJSONString(response), RouterInfo.class);
                    }
                } catch (Exception e) {
                    ALog.i(TAG, "解析云端返回数据异常，云端返回数据为：" + JSON.toJSONString(response));
                    return null;
                }
            } else {
                try {
                    if (response instanceof JSONObject) {
                        return JSON.parseObject(response.toString(), RouterInfo.class);
                    } else {
                        return JSON.parseObject(JSON.toJSONString(response), RouterInfo.class);
                    }
                } catch (Exception e) {
                    ALog.i(TAG, "解析云端返回数据异常，云端返回数据为：" + JSON.toJSONString(response));
                    return null;
                }
            }
        }

        @Override
        public void onFailure(IoTRequest request, Exception e) {
            // On a transport failure nothing is marked and no chained refresh runs, so these
            // devices stay eligible for the next refresh and any pending count is left as it is.
            ALog.i(TAG, "请求路由单接口失败，走默认RN逻辑,异常信息为：" + e.toString());
            if (listRequestFlag) {
                isRouterListRequestFlag = false;
            } else {
                isRouterRequestFlag = false;
            }

            if (listener != null) {
                listener.getRouterFailed(ROUTER_CODE_REQUEST_FAILED, "query router service failed");
            }
        }

        @Override
        public void onResponse(IoTRequest request, IoTResponse response) {
            ALog.i(TAG, "请求API Gateway 成功，有数据响应");
            // The in-flight flag is cleared before any branch so that a chained refresh from
            // refreshNextIfNeeded can start a new batch.
            if (listRequestFlag) {
                isRouterListRequestFlag = false;
            } else {
                isRouterRequestFlag = false;
            }
            // 请求的结果code 不是200
            if (response.getCode() != 200) {
                // A non-200 code takes the same path as a transport failure: no keys are marked
                // and nothing is chained.
                ALog.i(TAG, "请求路由接口出错，错误信息为：" + response.getMessage());
                monitorDataList.add(Utils.generatorNormalMonitorData("QUERYING_ROUTER_FAILED", "云端查询路由失败：" + response.getMessage()));
                if (listener != null) {
                    listener.getRouterFailed(ROUTER_CODE_REQUEST_FAILED, "query router service failed");
                }
                return;
            }

            // 云端接口回复成功，但里面无数据，即云端没返回数据
            if (response.getData() == null) {
                // Null data counts as an answer: the keys are marked, so a later getRouter for
                // them fails with 404 without querying again.
                ALog.i(TAG, "请求路由接口成功，但是没有response");
                // 记录已经查询过的路由
                dealResultFlag(request);
                refreshNextIfNeeded();
                monitorDataList.add(Utils.generatorNormalMonitorData("QUERYING_ROUTER_FAILED", "云端接口调用成功，但是没有正确返回数据"));
                if (listener != null) {
                    listener.getRouterFailed(ROUTER_CODE_NOT_FOUND, "router not found");
                }
                return;
            }

            // 如果返回的是空字符串，判定为查询出错
            ALog.i(TAG, "请求云端路由接口成功，返回数据为：" + response.getData());
            // An empty string body is handled the same way as null data, with keys marked and the
            // chain continued.
            if (response.getData() instanceof String && TextUtils.isEmpty(response.getData().toString())) {
                ALog.i(TAG, "路由服务返回空数据");
                monitorDataList.add(Utils.generatorNormalMonitorData("QUERYING_ROUTER_FAILED", "云端返回数据为空"));
                dealResultFlag(request);
                refreshNextIfNeeded();
                if (listener != null) {
                    listener.getRouterFailed(ROUTER_CODE_NOT_FOUND, "router not found");
                }
                return;
            }

            // A null result means a parse failure; that case neither marks keys nor chains, unlike
            // the empty-data cases above.
            Object result = dealRouterInfoFromResponse(response.getData());
            if (result == null) {
                // 云端数据格式异常
                monitorDataList.add(Utils.generatorNormalMonitorData("QUERYING_ROUTER_FAILED", "云端返回数据格式异常"));
                if (listener != null) {
                    listener.getRouterFailed(ROUTER_CODE_DATA_FORMAT_ERROR, "router format found");
                }
            } else {
                // 不是集合类型，是单个routerInfo类型
                if (result instanceof RouterInfo) {
                    ALog.i(TAG, "成功从云端解析到了路由数据，将路由数据和缓存保存在缓存中");
                    RouterInfo routerInfo = (RouterInfo) result;
                    // A single result updates both the router cache and the device list before the
                    // listener is told.
                    cacheManager.updateRouterInfo(routerInfo, true);
                    cacheManager.updateDeviceList(new DeviceInfo(routerInfo.productKey, routerInfo.deviceId));
                    monitorDataList.add(Utils.generatorNormalMonitorData("QUERYING_ROUTER_SUCCESS", "云端返回路由数据成功"));
                    if (listener != null) {
                        ALog.i(TAG, "从路由服务获取到了路由，路由数据为：" + result.toString());
                        listener.getRouterSuccess(routerInfo);
                    }
                } else {
                    ALog.i(TAG, "成功从云端解析到了批量路由数据，将路由数据和缓存保存在缓存中");
                    List<RouterInfo> infoList = (List<RouterInfo>) result;
                    // Batch results update the cache and the device list without notifying anyone,
                    // since batch callbacks carry no listener.
                    cacheManager.updateRouterInfoList(infoList);
                    // 在records中更新设备列表信息
                    cacheManager.updateDeviceListFromRouterInfoList(infoList);
                }
                // 记录已经查询过的路由
                dealResultFlag(request);
                refreshNextIfNeeded();
            }
        }

    }

    /**
     * 带上监控埋点的回调
     */
    public class MonitorIotCallback extends DefaultIoTCallback {

        /**
         * Adds the end marker after the parent has handled the result, so it comes last in
         * monitorDataList on both the failure and the response path.
         */
        public MonitorIotCallback(boolean listRequestFlag, IRouterListener listener, List<MonitorData> monitorDataList) {
            super(listRequestFlag, listener, monitorDataList);
        }

        @Override
        public void onFailure(IoTRequest request, Exception e) {
            super.onFailure(request, e);
            this.monitorDataList.add(Utils.generatorEndMonitorData());
        }

        @Override
        public void onResponse(IoTRequest request, IoTResponse response) {
            super.onResponse(request, response);
            this.monitorDataList.add(Utils.generatorEndMonitorData());
        }
    }

    /**
     * 从网关请求指定路由列表查询服务
     *
     * 默认请求一次，如果当前请求时，已经在发请求了，此时再来的几次请求都会被抛弃，但会更新缓存的次数
     *
     * @param paramList
     */
    private void queryRouterListFromService(List<RouterParam> paramList) {

        // A batch asked for while one is in flight is dropped and only counted; the running
        // batch's callback replays it through refreshNextIfNeeded.
        if (isRouterListRequestFlag) {
            // 如果已经在请求了，就需要更新一下缓存次数
            needNextRefreshRouterCount.incrementAndGet();
            ALog.i(TAG, "已经有批量接口在查询了，不需要并行请求，等待下一次自动触发，当前剩余查询次数：" + needNextRefreshRouterCount.get());
            return;
        }

        // 参数为空，表示没有需要查询的对象了
        if (paramList == null || paramList.isEmpty()) {
            // An empty list uses up one pending refresh; the count is reset to 0 if this makes it
            // negative.
            needNextRefreshRouterCount.decrementAndGet();
            ALog.i(TAG, "请求参数为空，当前请求被自动跳过,剩余自动请求次数：" + needNextRefreshRouterCount.get());
            if (needNextRefreshRouterCount.get() < 0) {
                ALog.i(TAG, "剩余自动请求次数重置为0");
                needNextRefreshRouterCount.set(0);
            }
            return;
        }

        // Set before sending and cleared at the top of the batch callback's onResponse or
        // onFailure.
        isRouterListRequestFlag = true;

        // 路由的参数以50为上限，超过上限时只请求前50个，并记录需要再次请求
        if (paramList.size() >= 50) {
            ALog.i(TAG, "路由参数超过50，当前请求结束之后，会自动请求下一次");
            paramList = paramList.subList(0, 50);
            needNextRefreshRouterCount.incrementAndGet();
        }

        // 设置cdn环境值
        for (int i = 0; i < paramList.size(); i++) {
            // Stamps the current cdnEnv onto each param that is actually sent, which after a cut
            // is only the first 50.
            paramList.get(i).cdnEnv = cdnEnv;
        }

        // The callback is a batch one with no listener, so results only update the cache and the
        // answered-key set.
        Utils.queryRouterListService(userId, paramList, new DefaultIoTCallback(true, null, null));
    }

    /**
     * 自动刷新路由数据
     */
    private void refreshRouter() {
        // 校验是否已经请求完数据了
        Set<String> keysSet = cacheManager.getDeviceList();
        // Builds one RouterParam per key in the cache's device list that has no entry in
        // routerResultTypeSet. Keys are split on underscores and only the first two parts are
        // used, so pk1_dev9 gives productKey pk1 and deviceId dev9.
        List<RouterParam> list = new ArrayList<RouterParam>();
        for (String key : keysSet) {
            // 没有过请求记录，表示没有在云端查询过，可以直接去查询
            if (!routerResultTypeSet.contains(key)) {
                String[] splitArray = key.split("_");
                list.add(new RouterParam(splitArray[0], splitArray[1], cdnEnv));
            }
        }

        // 从网关批量查询路由
        queryRouterListFromService(list);
    }

    /**
     * 更新用户的当前登录id
     *
     * @param userId
     */
    public void updateLoginUserId(String userId) {
        // Sent as the user id with later router queries; loginBR also overwrites it when a token
        // refresh succeeds.
        this.userId = userId;
    }

    /** OA框架查询路由操作，从缓存中查询，缓存中没有会自动去网关请求
     *
     * 采用OA框架
     *
     * @param productKey
     * @param deviceId
     * @param listener
     */
    public void getRouter(String productKey, String deviceId, IRouterListener listener) {

        // 监控参数
        List<MonitorData> monitorDataList = new ArrayList<MonitorData>();
        // The start marker goes first so every later entry for this lookup follows it.
        monitorDataList.add(Utils.generatorStartMonitorData());

        // 先从缓存中获取
        RouterInfo routerInfo = cacheManager.getRouter(productKey + "_" + deviceId);
        // Lookup order: a cache hit returns at once; a key already in routerResultTypeSet fails
        // with 404 and sends no query; a running single request fails with 300; otherwise one
        // query is sent.
        if (routerInfo != null) {
            // 缓存中找到了路由数据，直接返回
            ALog.i(TAG, "缓存中找到了路由数据，直接返回，返回的数据为：" + routerInfo.toString());
            monitorDataList.add(Utils.generatorNormalMonitorData("GET_FROM_ROUTE_CACHE", "从缓存中获取到了路由数据"));
            listener.getRouterSuccess(routerInfo);
            return;
        }
        monitorDataList.add(Utils.generatorNormalMonitorData("GET_FROM_CACHE", "从缓存没有获取到路由数据"));
        // 缓存中没有找到路由数据，判断这个路由是否已经请求过了，已经请求过，直接返回错误，表示没有可用路由，可以走RN逻辑
        if (routerResultTypeSet.contains(productKey + "_" + deviceId)) {
            ALog.i(TAG, "已经请求过新的路由服务了，路由服务返回了数据，不需要再查询了，直接返空，走RN逻辑");
            monitorDataList.add(Utils.generatorNormalMonitorData("CHECK_FROM_FLAG_CACHE", "路由标记缓存中存在标记位，不存在H5路由"));
            listener.getRouterFailed(404, "no router");
            return;
        }
        // 从缓存中没有获取到，且没有请求过云端，请求新的路由
        ALog.i(TAG, "缓存中没有找到路由数据，并且没有请求过，请求新的H5路由");
        // The flag is shared by all devices, so while one query runs, a lookup for a different
        // device is refused as well.
        if (isRouterRequestFlag) {
            ALog.i(TAG, "已经有单路由接口在请求了，直接返回");
            monitorDataList.add(Utils.generatorNormalMonitorData("QUERY_ROUTER_FAILED", "路由已经在查询中，本次查询被拒绝"));
            listener.getRouterFailed(ROUTER_CODE_REQUESTING, "a request is running");
            return;
        }
        // Cleared by the callback's onResponse or onFailure.
        isRouterRequestFlag = true;
        monitorDataList.add(Utils.generatorNormalMonitorData("QUERYING_ROUTER", "去云端查询路由"));
        RouterParam param = new RouterParam(productKey, deviceId, cdnEnv);
        // MonitorIotCallback clears isRouterRequestFlag, caches the result on success and reports
        // to this listener.
        Utils.queryRouterService(userId, param, new MonitorIotCallback(false, listener, monitorDataList));
    }

    /**
     * Only the param's productKey and deviceId are used; its cdnEnv is ignored and the current
     * cdnEnv is applied.
     */
    public void getRouter(RouterParam param, IRouterListener listener) {
        getRouter(param.productKey, param.deviceId, listener);
    }

    /** OA框架查询路由操作且可选择从缓存中查询,缓存中没有会自动去网关请求
     *
     * 采用OA框架
     *
     * @param productKey
     * @param deviceId
     * @param useCache
     * @param listener
     */
    public void getRouter(String productKey, String deviceId, boolean useCache, IRouterListener listener) {
        // With useCache false, both the cache and routerResultTypeSet are bypassed, but the
        // single-request flag is still shared, and a successful answer is written to the cache.
        if (useCache) {
           // 走原来的接口
           ALog.i(TAG, "使用缓存，转发到已有接口");
           getRouter(productKey, deviceId, listener);
        } else {
            ALog.i(TAG, "不使用缓存，直接强制进行云端接口请求");

            // 收集上报参数
            List<MonitorData> monitorDataList = new ArrayList<MonitorData>();
            monitorDataList.add(Utils.generatorStartMonitorData());

            if (isRouterRequestFlag) {
                ALog.i(TAG, "已经有单路由接口在请求了，直接返回");
                monitorDataList.add(Utils.generatorNormalMonitorData("QUERY_ROUTER_FAILED", "路由已经在查询中，本次查询被拒绝"));
                listener.getRouterFailed(ROUTER_CODE_REQUESTING, "a request is running");
                return;
            }

            isRouterRequestFlag = true;
            monitorDataList.add(Utils.generatorNormalMonitorData("QUERYING_ROUTER", "去云端查询路由"));
            RouterParam param = new RouterParam(productKey, deviceId, cdnEnv);
            Utils.queryRouterService(userId, param, new MonitorIotCallback(false, listener, monitorDataList));
        }
    }

    /**
     * 这里是采用OA框架逻辑
     * 更新设备列表 ,每次更新，都会触发一次批量路由查询
     *
     * @param deviceInfos
     */
    public void updateDeviceInfoList(List<DeviceInfo> deviceInfos) {
        // Updates the cache's device list, then refreshRouter queries only devices not yet
        // answered; if a batch is running, this call is counted and replayed later.
        ALog.i(TAG, "更新设备列表数据");
        cacheManager.updateDeviceList(deviceInfos);
        refreshRouter();
    }

    /**
     * 注册登录状态变化的广播监听
     *
     * @param context
     */
    private void updateRouterInfoWhenLoginStatusChange(Context context) {
        ALog.d(TAG, "updateRouterInfoWhenLoginStatusChange() called with: context = [" + context + "]");
        // The filter is built once and reused if this runs again.
        if (loginStatusFilter == null) {
            loginStatusFilter = new IntentFilter();
            loginStatusFilter.addAction(AUTH_IOT_TOKEN_STATUS_CHANGE_BROADCAST);
        }
        // Registered on the app-local broadcast manager, so only broadcasts sent through it reach
        // loginBR.
        LocalBroadcastManager.getInstance(context).registerReceiver(loginBR, loginStatusFilter);
    }

    /**
     * Reacts to token status broadcasts; statuses other than refreshSuccess and refreshFail, and
     * intents without a status, change nothing.
     */
    public BroadcastReceiver loginBR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ALog.d(TAG, "onReceive() called with: context = [" + context + "], intent = [" + intent + "]");
            if (intent == null) {
                return;
            }
            // 获取登录状态
            String status = intent.getStringExtra(AUTH_IOT_TOKEN_STATUS_KEY);
            // 获取用户Id
            String userId = intent.getStringExtra(AUTH_IOT_TOKEN_IDENTITY_ID_KEY);
            // A successful refresh only swaps userId for later queries; cached routers and
            // answered keys are kept.
            if (AUTH_IOT_TOKEN_STATUS_REFRESH_SUCCESS.equals(status)) {
                ALog.i(TAG, "app login. userid = " + userId);
                ALog.i(TAG, "获取到当前登录用户Id为：" + userId);
                RouterBusiness.this.userId = userId;
            } else if (AUTH_IOT_TOKEN_STATUS_REFRESH_FAIL.equals(status)) {
                ALog.i(TAG, "app logout. userid = " + userId);
                ALog.i(TAG, "用户已退出登录，清空路由缓存");
                // Clearing both the answered keys and the cache makes every device eligible for a
                // fresh query on the next refresh or lookup.
                routerResultTypeSet.clear();
                cacheManager.clearCache();
            }
        }
    };
 }
