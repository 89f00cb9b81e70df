package com.aliyun.iot.aep.sdk.framework.config;

import com.aliyun.iot.aep.sdk.IoTSmart;
import com.aliyun.iot.aep.sdk.framework.region.RegionInfo2;
import com.aliyun.iot.aep.sdk.framework.region.RegionManager;

/**
 * The environment the program runs against: API and plugin environments, auth code, init
 * configuration, product scope, region and country.
 */
public class GlobalConfig {

    private static final GlobalConfig INSTANCE = new GlobalConfig();

    private String apiEnv;
    /** The plugin environment in use: release unless SDKHelper.setEnv sets another (a test edition's, or the debug page's stored choice). */
    private String boneEnv = "release";
    private String authCode;
    private String productScope;
    private String countryCode;
    private String countryAbbreviation;
    private IoTSmart.InitConfig initConfig = new IoTSmart.InitConfig();

    private GlobalConfig() {
    }

    public static GlobalConfig getInstance() {
        return INSTANCE;
    }

    public String getApiEnv() {
        return apiEnv;
    }

    public void setApiEnv(String apiEnv) {
        this.apiEnv = apiEnv;
    }

    public String getBoneEnv() {
        return boneEnv;
    }

    public void setBoneEnv(String boneEnv) {
        this.boneEnv = boneEnv;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public IoTSmart.InitConfig getInitConfig() {
        return initConfig;
    }

    public void setInitConfig(IoTSmart.InitConfig initConfig) {
        this.initConfig = initConfig;
    }

    public String getProductScope() {
        return productScope;
    }

    public void setProductScope(String productScope) {
        this.productScope = productScope;
    }

    public RegionInfo2 getRegionInfo() {
        return RegionManager.getStoredRegion();
    }

    /**
     * Stores the region (null clears it) and tells the region listeners.
     */
    public void setRegionInfo(RegionInfo2 regionInfo) {
        RegionManager.setRegionInfo(regionInfo);
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountryAbbreviation() {
        return countryAbbreviation;
    }

    public void setCountry(String countryCode, String countryAbbreviation) {
        this.countryCode = countryCode;
        this.countryAbbreviation = countryAbbreviation;
    }
}
