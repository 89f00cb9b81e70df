/*
 * Build and environment information that the application reads through its static getters. EnvMode
 * lists the deployment environments, and each environment carries an scm string.
 */
package com.alibaba.ailabs.tg.app;

import android.text.TextUtils;

import com.alibaba.ailabs.tg.utils.LogUtils;

public interface IAppInfo {
    EnvMode getEnv();

    boolean isBeta();

    boolean isDebug();

    boolean isMonkey();

    String getCommitId();

    String getTtid();

    String getVersionName();

    String getVersionCode();


    enum EnvMode {
        /**
         * ONLINE and DAILY both carry an empty scm value.
         */
        ONLINE(""),         //线上
        TEST("default-ide-project-staging1"),                   //日常
        PREPARE("default-ide-project-staging2"),                //预发
        PREPARE3("default-ide-project-staging3"),                //预发
        PREPARE4("default-ide-project-staging4"),                //预发
        PREPARE5("default-ide-project-staging5"),                //预发
        PREPARE6("default-ide-project-staging6"),                //预发
        PREPARE7("default-ide-project-staging7"),                //预发
        PREPARE8("default-ide-project-staging8"),                //预发
        DAILY("");          //日常

        public String scm;

        EnvMode(String scm) {
            this.scm = scm;
        }

        /**
         * A null or empty name maps to PREPARE. Any other name must match a constant exactly,
         * because valueOf throws IllegalArgumentException otherwise: "TEST" gives TEST, while
         * "test" throws.
         */
        public static EnvMode getEnv(String envModeName) {
            LogUtils.d("EnvMode env is " + envModeName);
            if(TextUtils.isEmpty(envModeName))
                return PREPARE;
            return EnvMode.valueOf(envModeName);
        }

        public String getScm() {
            return scm;
        }
    }
}
