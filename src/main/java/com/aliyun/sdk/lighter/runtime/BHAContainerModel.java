package com.aliyun.sdk.lighter.runtime;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.aliyun.sdk.lighter.context.BHAEnvironment;
import com.aliyun.sdk.lighter.utils.BHACommonUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Filled from the manifest JSON by fastjson; each key is the JSONField name, or the field name
 * where none is given.
 */
public class BHAContainerModel implements Serializable {

    /**
     * app name
     */
    public String title;

    /**
     * app id
     */
    @JSONField(name = "appid")
    public String appId;

    /**
     * app name
     */
    @JSONField(name = "appName")
    public String appName;

    /**
     * version
     */
    @JSONField(name = "version")
    public String version;

    /**
     * url of application service
     */
    @JSONField(name = "url")
    public String url;

    /**
     * No JSONField here, so this is read from the "icons" key.
     */
    public ArrayList<BHAIconModel> icons = new ArrayList<BHAIconModel>();

    /**
     * A timeout that indicates the duration for which a splash view is displayed.<br/>
     * The splashViewTimeout is 5,000 ms.
     */
    @JSONField(name = "splash_view_timeout")
    public int splashViewTimeout = 5000;

    /**
     * A parameter that indicates whether the splash view supports automatic hiding.<br/>
     * The default value is true.
     */
    @JSONField(name = "splash_view_auto_close")
    public boolean splashViewClose = true;

    /**
     * Package resources.
     */
    @JSONField(name = "package_resources")
    public JSONObject packageResources;
    /**
     * Data prefetch.
     */
    @JSONField(name = "data_prefetch")
    public ArrayList<BHADataPrefetchModel> dataPrefetch;

    /**
     * static contents
     */
    @JSONField(name = "offline_resources")
    public ArrayList<String> offlineResources = new ArrayList<String>();

    /**
     * The parameters are used for manifest cache.
     */
    @JSONField(name = "max_age", serialzeFeatures = SerializerFeature.WriteNullNumberAsZero)
    public Integer maxAge;

    /**
     * The parameters are used for manifest cache.
     */
    @JSONField(name = "expires")
    public String expires;

    /**
     * The parameter is used for manifest cache.
     */
    @JSONField(name = "cache_query_params")
    public JSONArray cacheQueryParams;

    @JSONField(name = "nsr_script")
    public String nsrScript;

    public static final String TAG = "BHAContainerModel";

    public BHAContainerModel() {
    }

    /**
     * Keeps only the prefetch entries whose type matches the environment's API gateway, ignoring
     * case, and replaces the list. Requires dataPrefetch and each entry's type to be non-null, or
     * this throws.
     */
    public void filterValidDataPrefeches() {
        ArrayList<BHADataPrefetchModel> validEntryPrefeches = new ArrayList();
        for (int i = 0; i < dataPrefetch.size(); i++) {
            BHADataPrefetchModel prefetch = dataPrefetch.get(i);
            if (prefetch.type.equalsIgnoreCase(BHAEnvironment.getApiGateWay())) {
                validEntryPrefeches.add(prefetch);
            }
        }
        this.dataPrefetch = validEntryPrefeches;
    }



    public static class BHADataPrefetchModel implements Serializable {
        /**
         * A value that indicates the scenario of data prefetch.<br/>
         */
        @JSONField(name = "prefetch_type")
        public String type;
        /**
         * The version of the prefetched data.<br/>
         */
        @JSONField(name = "v")
        public String v;
        /**
         * The key of the prefetched data.<br/>
         */
        @JSONField(name = "key")
        public String key;
        /**
         * The request data to be sent to the background.<br/>
         */
        @JSONField(name = "data")
        public JSONObject data;
        /**
         * Extra headers sent with the prefetch request.<br/>
         */
        @JSONField(name = "ext_headers")
        public JSONObject header;
        /**
         * The address of your backend service.<br/>
         */
        @JSONField(name = "api")
        public String api;

        /**
         * Entries with request data get a key suffixed by an MD5 of that data's JSON, so the same
         * key with different data caches apart. Without data the plain key is returned. Requires
         * key to be non-null when data is present.
         */
        public String getCachedKey() {
            String cachedKey = key;
            if (data != null) {
                String cachedKeySuffix = BHACommonUtils.getMD5CacheKey(data.toJSONString());
                cachedKey = key.concat(cachedKeySuffix);
            }
            return cachedKey;
        }
    }

    public static class BHAIconModel implements Serializable {
        /**
         * type<br/>
         */
        public String type;
        /**
         * size<br/>
         */
        public String sizes;
        /**
         * src<br/>
         */
        public String src;
    }
}
