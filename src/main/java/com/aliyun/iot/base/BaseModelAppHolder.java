/*
 * Holds process-wide state for the base module: the Application, the last chosen home ID and a
 * one-time init flag, all reached through getInstance. getSelectedHomeId first asks another class
 * by reflection for the selected home and falls back to the stored field only when that call does
 * not return a String. postHomeChangeMessage stores a new ID and posts a scene-list update event
 * on the greenrobot EventBus. getApplication and getResources fall back to the AApplication
 * instance when initBaseModel has not supplied an application.
 */
package com.aliyun.iot.base;

import android.app.Application;
import android.content.res.Resources;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.framework.language.LanguageManager;
import com.aliyun.iot.data.model.SceneEventMessage;
import com.aliyun.iot.modules.base.ModuleManager;

import de.greenrobot.event.EventBus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

public class BaseModelAppHolder {

    public static final String TAG = "BaseModelAppHolder";

    public String homeId;
    public Application application;

    /**
     * Set by initBaseModel so that ModuleManager is initialised only on the first successful call.
     */
    public AtomicBoolean hasAlreadyInited = new AtomicBoolean(false);

    private BaseModelAppHolder() {
    }

    /**
     * 可以通过单例对象获取当前选中家庭ID
     *
     * @param homeId 最后选中的家庭ID
     */
    public void setHomeId(String homeId) {
        this.homeId = homeId;
    }

    /**
     * 获取当前的家庭ID
     *
     * @return homeId
     */
    public String getSelectedHomeId() {
        Object object = getSelectHomeIdForIlop();
        // Any reflection failure yields null, and null or a non-String result falls through to the
        // stored homeId.
        if (object instanceof String) {
            ALog.d("UserHomeCachHelper", "homeID=" + object);
            return String.valueOf(object);
        } else {
            ALog.d("UserHomeCachHelper", "homeID=" + homeId);
            return homeId;
        }
    }

    /**
     * 初始化模块管理。
     *
     * @param app 系统中的application
     */
    public void initBaseModel(Application app) {
        // The null check throws before the flag is set, so a failed call does not block a later
        // initialisation.
        if (app == null) {
            throw new IllegalArgumentException("setAppContext application is null.");
        }

        if (hasAlreadyInited.get()) {
            return;
        }
        // The flag is set before the application is stored, so a second call returns early even
        // while module setup is still running.
        hasAlreadyInited.set(true);
        application = app;
        ModuleManager.getInstance().init();
    }

    /**
     * 得到app的Application对象(需在initModel方法以后被调用，否则得到的application会为null)
     */
    public Application getApplication() {
        if (application == null && AApplication.getInstance() != null) {
            //容错处理
            application = AApplication.getInstance();
        }
        return application;
    }

    /**
     * 得到app的resources对象，与getApplication方法作用一样(需在initModel方法以后被调用，否则得到的resources会为null)。
     * 注意：为了方便配置多语言资源，在给外部提供Resources时，内部先对Resources进行语言配置
     */
    public Resources getResources() {
        if (getApplication() == null) return null;

        Resources res = getApplication().getResources();
        // Every call reapplies the language configuration to the shared Resources before returning
        // them.
        LanguageManager.updateApplicationLanguage(res);
        return res;
    }

    private Object getSelectHomeIdForIlop() {
        ALog.d(TAG, "getIdentifyId() called");
        try {
            Class clz;
            clz = Class.forName("com.aliyun.iot.utils.UserHomeCachHelper");
            Method getIdentifyId = clz.getDeclaredMethod("userSelectHomeId");
            // Invoked with a null receiver, so userSelectHomeId must be static. Every exception is
            // logged and the method returns null.
            return getIdentifyId.invoke(null);
        } catch (InvocationTargetException e) {
            ALog.d(TAG, "InvocationTargetException e=" + e);

        } catch (NoSuchMethodException e) {
            ALog.d(TAG, "NoSuchMethodException e=" + e);

        } catch (IllegalAccessException e) {
            ALog.d(TAG, "IllegalAccessException e=" + e);

        } catch (ClassNotFoundException e) {
            ALog.d(TAG, "ClassNotFoundException e=" + e);

        } catch (Exception e) {
            ALog.d(TAG, "Exception e=" + e);
        }
        return null;
    }

    /**
     * 切换家庭并通知刷新场景列表
     */
    public void postHomeChangeMessage(String homeId) {
        ALog.d(TAG, "postHomeChangeMessage() called with: homeId = [" + homeId + "]");
        // The ID is stored before the event is posted, so subscribers that call getSelectedHomeId
        // can see the new value through the fallback.
        setHomeId(homeId);
        SceneEventMessage event = new SceneEventMessage();
        event.type = "update";
        event.message = "update scene list data";
        event.subType = "";
        event.extraData = null;
        EventBus.getDefault().post(event);
    }

    /**
     * The JVM creates INSTANCE exactly once, when this holder class is first initialised through
     * getInstance.
     */
    public static final class SINGLETON {
        public static final BaseModelAppHolder INSTANCE = new BaseModelAppHolder();
    }

    public static BaseModelAppHolder getInstance() {
        return SINGLETON.INSTANCE;
    }
}
