/*
 * Describes which React Native bundle a page loads and how, and is built through one of two nested
 * builders. DevBuilder makes a debug-mode bundle that points at a bundle server by host, port and
 * main module. OnlineBuilder makes a bundle fetched from a plugin URL. Both builders check
 * required fields in build(), fill defaults for params and the icon font list, and copy everything
 * into a new RNBundle whose getters only read the fields back.
 */
package com.aliyun.alink.alirn;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RNBundle {

    /**
     * Set to true only by DevBuilder and to false by OnlineBuilder; it tells readers whether host,
     * port and jsMainModule or pluginUrl carry the bundle location, since the other group stays
     * unset.
     */
    public boolean devSupport;
    // bundle在线地址（非调试模式）
    public String pluginUrl;

    // 调试模式参数：bundle服务的host
    public String host;
    // 调试模式参数：bundle服务的端口，默认8081
    public int port;
    // 调试模式参数：js主模块
    public String jsMainModule;

    // 指定react native组件名
    public String moduleName;

    // 透传给react native的参数
    public Bundle params;

    // rn配置id
    public String configId;
    // 沉浸式标记
    public boolean immersed;

    // 页面使用的icon font list
    public List<String> iconFontList;

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getJsMainModule() {
        return jsMainModule;
    }

    public boolean isDevSupport() {
        return devSupport;
    }

    public String getPluginUrl() {
        return pluginUrl;
    }

    public String getModuleName() {
        return moduleName;
    }

    public Bundle getParams() {
        return params;
    }

    public String getConfigId() {
        return configId;
    }

    public boolean isImmersed() {
        return immersed;
    }


    /**
     * Bundles from either builder hold a fresh ArrayList copy here, empty rather than null when no
     * fonts were given, so later edits to the list handed to a builder do not reach it.
     */
    public List<String> getIconFontList() {
        return iconFontList;
    }

    /**
     * Collects debug-mode settings; host and jsMainModule have no defaults and must be set before
     * build(), while moduleName starts as "Bone".
     */
    public static class DevBuilder {
        public String host;
        /**
         * Zero means unset and build() turns it into 8081, so a real port of 0 cannot be
         * requested.
         */
        public int port = 0;
        public String jsMainModule;
        public String moduleName = "Bone";
        public Bundle params;
        public String configId;
        public boolean immersed;
        public List<String> iconFontList;

        public DevBuilder() {
        }

        public DevBuilder setHost(String host) {
            this.host = host;
            return this;
        }

        public DevBuilder setPort(int port) {
            this.port = port;
            return this;
        }

        public DevBuilder setJsMainModule(String jsMainModule) {
            this.jsMainModule = jsMainModule;
            return this;
        }

        public DevBuilder setModuleName(String moduleName) {
            this.moduleName = moduleName;
            return this;
        }

        public DevBuilder setParams(Bundle params) {
            this.params = params;
            return this;
        }

        public DevBuilder setConfigId(String configId) {
            this.configId = configId;
            return this;
        }

        public DevBuilder setImmersed(boolean immersed) {
            this.immersed = immersed;
            return this;
        }

        public DevBuilder setIconFontList(List<String> iconFontList) {
            this.iconFontList = iconFontList;
            return this;
        }

        /**
         * Checks host, then jsMainModule, then moduleName, and throws IllegalArgumentException on
         * the first one that is null or empty. Defaults are written into the builder's own fields,
         * so after one build() this builder keeps port 8081, a non-null params and an empty list
         * wherever those were unset.
         */
        public RNBundle build() {
            RNBundle rnBundle = new RNBundle();
            if (TextUtils.isEmpty(host)) {
                throw new IllegalArgumentException("host can not be empty");
            }
            if (port == 0) {
                port = 8081;
            }
            if (TextUtils.isEmpty(jsMainModule)) {
                throw new IllegalArgumentException("jsMainModule can not be empty");
            }
            if (TextUtils.isEmpty(moduleName)) {
                throw new IllegalArgumentException("moduleName can not be empty");
            }
            if (params == null) {
                params = new Bundle();
            }
            if (iconFontList == null) {
                iconFontList = Collections.emptyList();
            }
            rnBundle.devSupport = true;
            rnBundle.host = host;
            rnBundle.port = port;
            rnBundle.jsMainModule = jsMainModule;
            rnBundle.moduleName = moduleName;
            // The params Bundle is stored as the same object, not copied, so changes made through
            // the builder's reference show up in the built bundle.
            rnBundle.params = params;
            rnBundle.configId = configId;
            rnBundle.immersed = immersed;
            rnBundle.iconFontList = new ArrayList<>(iconFontList);
            return rnBundle;
        }
    }

    /**
     * Collects online settings; only pluginUrl must be set, moduleName starts as "Bone" and the
     * icon font list starts with one asset path.
     */
    public static class OnlineBuilder {
        public String pluginUrl;
        public String moduleName = "Bone";
        public Bundle params;
        public String configId;
        public boolean immersed;
        /**
         * Unlike in DevBuilder this starts non-null; passing null to setIconFontList makes build()
         * use an empty list instead of this default.
         */
        public List<String> iconFontList = Collections.singletonList("/assets/app/assets/iconfont.ttf");

        public OnlineBuilder setPluginUrl(String pluginUrl) {
            this.pluginUrl = pluginUrl;
            return this;
        }

        public OnlineBuilder setModuleName(String moduleName) {
            this.moduleName = moduleName;
            return this;
        }

        public OnlineBuilder setParams(Bundle params) {
            this.params = params;
            return this;
        }

        public OnlineBuilder setConfigId(String configId) {
            this.configId = configId;
            return this;
        }

        public OnlineBuilder setImmersed(boolean immersed) {
            this.immersed = immersed;
            return this;
        }

        public OnlineBuilder setIconFontList(List<String> iconFontList) {
            this.iconFontList = iconFontList;
            return this;
        }

        /**
         * Throws IllegalArgumentException for an empty pluginUrl before it checks moduleName;
         * host, port and jsMainModule keep their Java defaults in the result.
         */
        public RNBundle build() {
            RNBundle rnBundle = new RNBundle();
            if (TextUtils.isEmpty(pluginUrl)) {
                throw new IllegalArgumentException("pluginUrl can not be empty");
            }
            if (TextUtils.isEmpty(moduleName)) {
                throw new IllegalArgumentException("moduleName can not be empty");
            }
            if (params == null) {
                params = new Bundle();
            }
            if (iconFontList == null) {
                iconFontList = Collections.emptyList();
            }
            rnBundle.devSupport = false;
            rnBundle.pluginUrl = pluginUrl;
            rnBundle.moduleName = moduleName;
            rnBundle.params = params;
            rnBundle.configId = configId;
            rnBundle.immersed = immersed;
            rnBundle.iconFontList = new ArrayList<>(iconFontList);
            return rnBundle;
        }
    }

}
