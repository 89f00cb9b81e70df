/*
 * Keeps app-wide configuration in a lazily created singleton: integer-keyed feature switches with
 * fixed defaults, string-keyed visibility flags for screens and menu entries, and a registry of
 * class names handled by ModuleClassManager. getInstance builds the instance on its first call and
 * records whether the build is a customized edition. Once the application object exists and the
 * visibility map is still empty, it fills that map and the debug-log flag from boolean resources.
 * Code should reach the flags through getInstance, because until that fill happens isVisible
 * answers false for every key and isEnableDebugLog answers false.
 */
package com.aliyun.iot.customize;

import android.app.Activity;
import android.util.SparseBooleanArray;

import androidx.fragment.app.Fragment;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.ilop.component.base.R;
import com.aliyun.iot.utils.EditionUtil;

import java.util.HashMap;
import java.util.Map;

public class Customize {

    public static final String VISIBILITY_SMALL_COMPONENT = "small_component";
    public static final String VISIBILITY_FEEDBACK = "feedback";
    public static final String VISIBILITY_INTELLIGENCE_LOG = "intelligence_log";
    public static final String VISIBILITY_SETTINGS = "settings";
    public static final String VISIBILITY_MORE_SERVICES = "more_services";
    public static final String VISIBILITY_SETTING_OTA = "setting_ota";
    public static final String VISIBILITY_SETTING_LANGUAGE = "setting_language";
    public static final String VISIBILITY_SETTING_TEMPERATURE = "setting_temperature";
    public static final String VISIBILITY_SETTING_FIND_SWTICH = "setting_find_switch";

    public static final String VISIBILITY_SETTING_OA_GOTO_GOOGLE_SWITCH = "setting_oa_goto_google_switch";
    public static final String VISIBILITY_ABOUT = "about";
    public static final String VISIBILITY_ABOUT_VERSION = "about_version";
    public static final String VISIBILITY_ABOUT_PRIVACY_POLICY = "about_privacy_policy";
    public static final String VISIBILITY_ABOUT_SERVICE = "setting_about_service";

    public static final String VISIBILITY_PAGE_HOME = "page_home";
    public static final String VISIBILITY_PAGE_INTELLIGENCE = "page_intelligence";
    public static final String VISIBILITY_PAGE_MINE = "page_mine";
    public static final String VISIBILITY_ADD_DEVICE_FEEDBACK = "add_device_feedback";

    public static final String VISIBILITY_PAGE_MINE_MORE_TMALLGENIE = "mine_more_tmallgenie";
    public static final String VISIBILITY_PAGE_MINE_MORE_AMAZONALEXA = "mine_more_amazonalexa";
    public static final String VISIBILITY_PAGE_MINE_MORE_GOOGLE = "mine_more_googleassistant";
    public static final String VISIBILITY_PAGE_MINE_MORE_IFTTT = "mine_more_ifttt";

    /**
     * Ids for the function switches. The constructor seeds each one, and isEnable answers true for
     * any id that was not seeded.
     */
    public static final int SWITCH_WEATHER = 10001;
    public static final int SWITCH_UT = 10002;
    public static final int SWITCH_CRASH = 10003;
    public static final int SWITCH_HOTFIX = 10004;
    public static final int SWITCH_DEBUG = 10005;
    public static final int SWITCH_LOG_COLLECT = 10006;
    public static final int SWITCH_HOST = 10008;
    public static final int SWITCH_AUTO_LOGIN = 10007;


    /**
     * Holds the key-to-class-name registry; findActivity, findFragment, findClass and
     * registerClass all pass straight through to it.
     */
    public ModuleClassManager mModuleClassManager;

    /**
     * Set in getInstance, only when the singleton is first created, from
     * EditionUtil.ispublishCustomizeEdition().
     */
    public boolean isCustomized = false;

    /**
     * Per-instance switch table that isEnable reads; its defaults are set only in the constructor.
     */
    public SparseBooleanArray mFunctionSwitchMap;
    /**
     * Set from a resource in the same block that fills mVisibilityMap, so it stays false until
     * that block has run.
     */
    public static boolean enableDebugLog;

    /**
     * Static, yet every constructor call assigns it a new empty map. Building another Customize
     * therefore clears the shared flags until the next getInstance call with an application
     * present refills them.
     */
    public static Map<String, Boolean> mVisibilityMap;


    //是否只需要中国版
    public static boolean chinaOnly = true;

    /**
     * Defaults to false. It is public and static, so code outside this class can change what
     * isIsCloudIntelligence returns.
     */
    public static boolean isCloudIntelligence = false;


    /**
     * Singleton handed out by getInstance; it stays null until the first call.
     */
    public static Customize customize;

    /**
     * Creates a fresh static visibility map (filled later by getInstance) and seeds the eight
     * feature switches with their defaults.
     */
    public Customize() {
        mVisibilityMap = new HashMap<>();
        mFunctionSwitchMap = new SparseBooleanArray();
        mFunctionSwitchMap.append(SWITCH_WEATHER, false);
        mFunctionSwitchMap.append(SWITCH_UT, true);
        mFunctionSwitchMap.append(SWITCH_CRASH, true);
        mFunctionSwitchMap.append(SWITCH_HOTFIX, false);
        mFunctionSwitchMap.append(SWITCH_DEBUG, false);
        mFunctionSwitchMap.append(SWITCH_LOG_COLLECT, true);
        mFunctionSwitchMap.append(SWITCH_HOST, true);
        // SWITCH_HOST (10008) is appended before SWITCH_AUTO_LOGIN (10007).
        // SparseBooleanArray.append falls back to put when a key is not above the last one, so the
        // array still ends up sorted by key.
        mFunctionSwitchMap.append(SWITCH_AUTO_LOGIN, false);
        mModuleClassManager = new ModuleClassManager();
    }

    /**
     * Creates the singleton on first use, then fills the visibility flags if they are still
     * missing. It returns the same instance on every call, whether or not the flags could be
     * loaded yet.
     */
    public static Customize getInstance() {
        if (customize == null) {
            customize = new Customize();
            // The edition check runs only here, so isCustomized reflects the edition at the moment
            // the instance was first created.
            customize.setCustomized(EditionUtil.ispublishCustomizeEdition());
        }

        // Resources come from the application object. If getInstance is called before the
        // application exists, it returns the instance with an empty map, and a later call does the
        // fill.
        if(AApplication.getInstance() != null) {
            // The empty check makes the resource reads happen once. After that, repeated calls
            // skip the block and keep the values first read.
            if(mVisibilityMap.isEmpty()) {
                mVisibilityMap.put(VISIBILITY_SMALL_COMPONENT, AApplication.getInstance().getResources().getBoolean(R.bool.visibility_small_component));
                mVisibilityMap.put(VISIBILITY_FEEDBACK, AApplication.getInstance().getResources().getBoolean(R.bool.visibility_feedback));
                mVisibilityMap.put(VISIBILITY_INTELLIGENCE_LOG, AApplication.getInstance().getResources().getBoolean(R.bool.visibility_intelligence_log));
                mVisibilityMap.put(VISIBILITY_SETTINGS, AApplication.getInstance().getResources().getBoolean(R.bool.visibility_settings));
                mVisibilityMap.put(VISIBILITY_ABOUT, AApplication.getInstance().getResources().getBoolean(R.bool.visibility_about));
                mVisibilityMap.put(VISIBILITY_MORE_SERVICES, AApplication.getInstance().getResources().getBoolean(R.bool.visibility_more_services));
                mVisibilityMap.put(VISIBILITY_SETTING_OTA, AApplication.getInstance().getResources().getBoolean(R.bool.visibility_setting_ota));
                mVisibilityMap.put(VISIBILITY_SETTING_LANGUAGE, AApplication.getInstance().getResources().getBoolean(R.bool.visibility_setting_language));
                mVisibilityMap.put(VISIBILITY_SETTING_TEMPERATURE, AApplication.getInstance().getResources().getBoolean(R.bool.visibility_temperature));
                mVisibilityMap.put(VISIBILITY_SETTING_FIND_SWTICH, AApplication.getInstance().getResources().getBoolean(R.bool.visibility_find_switch));
                mVisibilityMap.put(VISIBILITY_SETTING_OA_GOTO_GOOGLE_SWITCH, AApplication.getInstance().getResources().getBoolean(R.bool.visibility_oa_goto_google_switch));
                mVisibilityMap.put(VISIBILITY_ABOUT_VERSION, AApplication.getInstance().getResources().getBoolean(R.bool.visibility_about_version));
                mVisibilityMap.put(VISIBILITY_ABOUT_PRIVACY_POLICY, AApplication.getInstance().getResources().getBoolean(R.bool.visibility_about_privacy_policy));
                mVisibilityMap.put(VISIBILITY_ABOUT_SERVICE, AApplication.getInstance().getResources().getBoolean(R.bool.visibility_about_service));

                mVisibilityMap.put(VISIBILITY_PAGE_HOME, AApplication.getInstance().getResources().getBoolean(R.bool.visibility_page_home));
                mVisibilityMap.put(VISIBILITY_PAGE_INTELLIGENCE, AApplication.getInstance().getResources().getBoolean(R.bool.visibility_page_intelligence));
                mVisibilityMap.put(VISIBILITY_PAGE_MINE, AApplication.getInstance().getResources().getBoolean(R.bool.visibility_page_mine));
                mVisibilityMap.put(VISIBILITY_ADD_DEVICE_FEEDBACK, AApplication.getInstance().getResources().getBoolean(R.bool.visibility_add_device_feedback));

                mVisibilityMap.put(VISIBILITY_PAGE_MINE_MORE_TMALLGENIE, AApplication.getInstance().getResources().getBoolean(R.bool.visibility_page_mine_more_tmallgenie));
                mVisibilityMap.put(VISIBILITY_PAGE_MINE_MORE_AMAZONALEXA, AApplication.getInstance().getResources().getBoolean(R.bool.visibility_page_mine_more_amazonalexa));
                mVisibilityMap.put(VISIBILITY_PAGE_MINE_MORE_GOOGLE, AApplication.getInstance().getResources().getBoolean(R.bool.visibility_page_mine_more_google));
                mVisibilityMap.put(VISIBILITY_PAGE_MINE_MORE_IFTTT, AApplication.getInstance().getResources().getBoolean(R.bool.visibility_page_mine_more_ifttt));
                //ALog 输出开关
                enableDebugLog = AApplication.getInstance().getResources().getBoolean(R.bool.enable_debug_log);
            }
        }

        return customize;
    }


    public static boolean isIsCloudIntelligence() {
        return isCloudIntelligence;
    }

    /**
     * Delegates to the manager, whose findActivity returns null for every key.
     */
    public Activity findActivity(String classKey){
        return mModuleClassManager.findActivity(classKey);
    }

    public Fragment findFragment(String classKey){
        return mModuleClassManager.findFragment(classKey);
    }

    public Class findClass(String classKey){
        return mModuleClassManager.findClass(classKey);
    }

    /**
     * key names a group such as "fragment", def is the lookup key within that group, and name is
     * the class name stored for it. A later call with the same key and def replaces the name.
     */
    public void registerClass(String key, String def, String name){
        mModuleClassManager.registerClass(key, def, name);
    }

    public boolean isChinaOnly() {
        return chinaOnly;
    }

    public void setCustomized(boolean customized) {
        this.isCustomized = customized;
    }

    public boolean isCustomized() {
        return isCustomized;
    }

    /**
     * Unknown ids default to true. For example, isEnable(SWITCH_WEATHER) is false from the seed,
     * while isEnable(12345) is true.
     */
    public boolean isEnable(int function) {
        return mFunctionSwitchMap.get(function, true);
    }

    /**
     * Missing keys, and every key before getInstance has loaded the resources, give false. This is
     * the opposite default to isEnable.
     */
    public boolean isVisible(String key) {
        Boolean res = mVisibilityMap.get(key);
        if(null != res) {
            return res.booleanValue();
        } else {
            return false;
        }
    }

    /**
     * 调试日志开关
     */
    public boolean isEnableDebugLog() {
        // Reads the static flag loaded by getInstance; it is false if the resources were never
        // read.
        return enableDebugLog;
    }

}
