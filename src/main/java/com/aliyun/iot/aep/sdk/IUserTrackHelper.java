package com.aliyun.iot.aep.sdk;

import android.app.Application;

import java.util.Map;

/**
 * UT埋点日志管理
 */
public interface IUserTrackHelper {


    //================================================应用基础数据=================================================

    /**
     * 需要在原Application 程序中初始化
     * @param appName   应用名称
     * @param appNickName   应用简略名
     * @param group     应用分组
     */
    void init(Application mApplication, String appName, String appNickName, String group, String releaseSource);

    /**
     * Sets the host used for HTTPS tracking. Like init and changeUTHost, it takes the Application
     * as well as the host string.
     */
    void setHost4Https(Application application, String appHost);

    /**
     * Takes both nick and id, while userLogin, userRegister and userRegisterAndLogin take only the
     * id.
     */
    void updateUserAccount(String userNick, String userId);

    /**
     * 切换环境
     */
    void changeUTHost(Application application, String appHost);


    /**
     * 清除日志并切换埋点地址
     */
    void clearLogsAndChangeHost(Application application, String appHost);


    //================================================埋点数据================================================

    /**
     * 记录
     * @param pageName		页面名称
     * @param args			需要补充的参数，由key-value形成
     */
    void record(String pageName, Map<String, String> args);

    /**
     * 用户登录
     */
    void userLogin(String userId);

    /**
     * 用户注册
     */
    void userRegister(String userId);

    /**
     * 用用户登录、注册登录
     */
    void userRegisterAndLogin(String userId);

    /**
     * 存储日志并上传
     */
    void saveAndUploadLogs();

    /**
     * 打开或关闭Debug模式
     */
    void turnOnDebug(boolean enable);

    /**
     * 获取国内埋点地址
     */
    String getUTChinaHost();

    /**
     * 获取新加坡埋点地址
     */
    String getUTSingaporeHost();

    /**
     * 获取其他国家埋点地址
     */
    String getUTOtherHost();
}
