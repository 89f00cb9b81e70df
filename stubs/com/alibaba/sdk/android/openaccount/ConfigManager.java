/* Stands in for the account SDK (sign-in service) the account pages build on; its service is the cloud stand-in. */
package com.alibaba.sdk.android.openaccount;

import java.util.Locale;

/** The account SDK's settings: third-party sign-in keys and whether sign-in without the network is kept. */
public class ConfigManager {

    private static final ConfigManager instance = new ConfigManager();

    private String twitterId;
    private String twitterSecret;
    private String googleClientId;
    private String facebookId;
    private String bundleName;
    private boolean supportOfflineLogin;
    private Locale language;

    public static ConfigManager getInstance() {
        return instance;
    }

    public void setTwitterConfig(String id, String secret) {
        twitterId = id;
        twitterSecret = secret;
    }

    public String getTwitterId() {
        return twitterId;
    }

    public String getTwitterSecret() {
        return twitterSecret;
    }

    public void setGoogleClientId(String id) {
        googleClientId = id;
    }

    public String getGoogleClientId() {
        return googleClientId;
    }

    public void setFacebookId(String id) {
        facebookId = id;
    }

    public void setBundleName(String name) {
        bundleName = name;
    }

    public String getBundleName() {
        return bundleName;
    }

    /** The language of the account pages and of the service's messages; the phone's when none is set. */
    public Locale getLanguage() {
        return language == null ? Locale.getDefault() : language;
    }

    public void setLanguage(Locale locale) {
        language = locale;
    }

    public boolean isSupportOfflineLogin() {
        return supportOfflineLogin;
    }

    public void setSupportOfflineLogin(boolean support) {
        supportOfflineLogin = support;
    }
}
