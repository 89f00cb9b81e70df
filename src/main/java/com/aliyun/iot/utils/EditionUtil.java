/*
 * Classifies the app's build edition from a build type string held in one static field, which
 * setEditionDetermine stores and each is* check reads through getEditionDetermine.
 * Customize.getInstance().isCustomized() overrides several checks: a customized app counts as
 * publish, public and Google, but never as publish-develop.
 */
package com.aliyun.iot.utils;

import android.text.TextUtils;
import android.util.Log;

import com.aliyun.iot.customize.Customize;

public class EditionUtil {

    /**
     * Stays null until setEditionDetermine runs, and equalsIgnoreCase(null) returns false, so
     * every string check is false before then.
     */
    public static String APP_BUILD_TYPE;

    public static String getEditionDetermine() {
        Log.e("tag", "BuildConfig.BUILD_TYPE:" + APP_BUILD_TYPE);
        return APP_BUILD_TYPE;
    }

    public static void setEditionDetermine(String type) {
        // Null or empty input falls back to "release", which matches none of the constants below,
        // so all string checks then return false.
        APP_BUILD_TYPE = type;
        if (TextUtils.isEmpty(APP_BUILD_TYPE)) {
            APP_BUILD_TYPE = "release";
        }
    }

    public static boolean isPublishDevelop() {
        if (Customize.getInstance().isCustomized()) {
            return false;
        }

        return EditionUtil.PUBLISH_DEVELOP.equalsIgnoreCase(getEditionDetermine());
    }
    public static boolean ispublishCustomizeEdition() {
        return EditionUtil.PUBLISH_CUSTOMIZE.equalsIgnoreCase(getEditionDetermine());
    }


    public static boolean isPublish() {
        if (Customize.getInstance().isCustomized()) {
            return true;
        }
        // Publish-develop counts here but not in isPublicEdition.
        return PUBLISH.equalsIgnoreCase(getEditionDetermine()) || PUBLISH_GOOGLE.equalsIgnoreCase(getEditionDetermine()) || PUBLISH_DEVELOP.equalsIgnoreCase(getEditionDetermine());
    }

    /**
     * debug版
     */
    public static boolean isDebugEdtion() {
        return DEBUG.equalsIgnoreCase(getEditionDetermine());
    }

    /**
     * 对外版
     */
    public static boolean isPublicEdition() {
        if (Customize.getInstance().isCustomized()) {
            return true;
        }
        return PUBLISH.equalsIgnoreCase(getEditionDetermine()) || PUBLISH_GOOGLE.equalsIgnoreCase(getEditionDetermine());
    }

    public static final String DEBUG = "debug";

    public static final String PUBLISH = "publish";
    public static final String PUBLISH_CUSTOMIZE = "publishCustomize";

    public static final String PUBLISH_GOOGLE = "publishGoogle";
    public static final String PUBLISH_DEVELOP =  "publishDevelop";

    /**
     * google定制版
     */
    public static boolean isPublicGoogleEdition() {
        if (Customize.getInstance().isCustomized()) {
            return true;
        }
        return PUBLISH_GOOGLE.equalsIgnoreCase(getEditionDetermine());
    }

}
