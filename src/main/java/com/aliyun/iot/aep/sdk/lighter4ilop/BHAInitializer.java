/*
 * Performs one-time setup of the BHA runtime for an Application. It installs the context and an
 * adapter wired with this package's handlers, copies three string options into BHAEnvironment,
 * runs BHAGlobal.setup() and registers a router handler for hybrid URLs. A static AtomicBoolean
 * lets only the first caller proceed. BHAGlobal's own inited flag is checked as a second guard and
 * is set last, after setup and router registration succeed. Exceptions during setup are printed
 * and swallowed, and sHasInited stays true.
 */
package com.aliyun.iot.aep.sdk.lighter4ilop;

import android.app.Application;
import android.util.Log;

import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.sdk.lighter4ilop.handler.BHAAssetsHandler;
import com.aliyun.iot.aep.sdk.lighter4ilop.handler.BHAConfigHandler;
import com.aliyun.iot.aep.sdk.lighter4ilop.handler.BHAImageLoader;
import com.aliyun.iot.aep.sdk.lighter4ilop.handler.BHALogHandler;
import com.aliyun.iot.aep.sdk.lighter4ilop.handler.BHALoggerHandler;
import com.aliyun.iot.aep.sdk.lighter4ilop.handler.BHANetworkHandler;
import com.aliyun.iot.aep.sdk.lighter4ilop.handler.BHATitleBarHandler;
import com.aliyun.iot.aep.sdk.lighter4ilop.handler.BHAToastUtils;
import com.aliyun.iot.aep.sdk.lighter4ilop.router.BHARouterUrlHandler;
import com.aliyun.sdk.lighter.context.BHAEnvironment;
import com.aliyun.sdk.lighter.context.BHAGlobal;
import com.aliyun.sdk.lighter.context.adaptor.BHAAdaptor;
import com.aliyun.sdk.lighter.context.adaptor.BHAContainerAdaptor;
import com.aliyun.sdk.lighter.protocol.IBHAWebViewFactory;
import com.aliyun.sdk.lighter.runtime.BHAContainerModel;
import com.aliyun.sdk.lighter.webview.impl.BHAAndroidWebView;
import com.aliyun.sdk.lighter.webview.protocol.IBHAWebView;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class BHAInitializer {
    /**
     * Set by the first call that wins the compareAndSet and never reset here, even when setup
     * throws.
     */
    public static volatile AtomicBoolean sHasInited = new AtomicBoolean(false);

    public static void init(Application app, HashMap<String, Object> options) {
        String pkgName = null;


        pkgName = app.getPackageName();
        // Logged at error level on every call, including repeated calls that return early.
        Log.e("BHA", "BHAInitializer pkg name:" + pkgName + ", inited" + sHasInited.get());

        // Fast path: once set, later calls return without touching BHAGlobal.
        if (sHasInited.get()) {
            return;
        }

        // compareAndSet lets exactly one of several concurrent callers that passed the check above
        // continue; the others skip the block and return.
        if (sHasInited.compareAndSet(false, true)) {
            try {
                // If BHAGlobal was initialized elsewhere, nothing is reconfigured here, yet
                // sHasInited remains true.
                if (BHAGlobal.instance().inited()) {
                    return;
                }

                BHAGlobal.instance().setContext(app);

                // Environment options are read from the application context before the adapter is
                // built, because the builder takes them as the adapter's environment options.
                Map envOptions = BHAEnvironment.getBHAEnvironment(app.getApplicationContext()).getInnerMap();
                // The assets handler is passed as a class, while the other handlers are instances
                // created here. The web view factory returns a new BHAAndroidWebView for each
                // container model it receives.
                BHAGlobal.instance().setAdapter(new BHAAdaptor.Builder().
                        setBHAEnvironmentOptions(envOptions).
                        setImageLoader(new BHAImageLoader()).
                        setNetworkHandler(new BHANetworkHandler()).
                        setLogHandler(new BHALogHandler()).
                        setBHALoggerHandler(new BHALoggerHandler()).
                        setAssetsHandler(BHAAssetsHandler.class).
                        setConfigHandler(new BHAConfigHandler()).
                        setToastUtils(new BHAToastUtils()).
                        setContainerAdapter(new BHAContainerAdaptor.Builder().
                                                    setTitleBar(new BHATitleBarHandler()).
                                                    setWebViewFactory(new IBHAWebViewFactory() {
                                                        @Override
                                                        public IBHAWebView newInstance(BHAContainerModel bhaContainerModel) {
                                                            return new BHAAndroidWebView(bhaContainerModel);
                                                        }
                                                    }).
                                                    build()).
                        build());

                String env = null;
                String gateWay = null;
                String lang = null;
                // Each option falls back to an empty string when it is missing or not a String;
                // for example {appEnv: 1} gives env "" because an Integer fails the instanceof
                // check. A null options map throws here, is caught below, and leaves the adapter
                // set but BHAGlobal not marked inited.
                if (options.get(appEnvKey) != null && options.get(appEnvKey) instanceof String) {
                    env = options.get(appEnvKey).toString();
                } else {
                    env = "";
                }

                if (options.get(apiGateWayKey) != null && options.get(apiGateWayKey) instanceof String) {
                    gateWay = options.get(apiGateWayKey).toString();
                } else {
                    gateWay = "";
                }

                if (options.get(languageKey) != null && options.get(languageKey) instanceof String) {
                    lang = options.get(languageKey).toString();
                } else {
                    lang = "";
                }

                // These values are in place before BHAGlobal.setup() runs.
                BHAEnvironment.setAppEnv(env);
                BHAEnvironment.setApiGateWay(gateWay);
                BHAEnvironment.setLanguage(lang);

                BHAGlobal.setup();
                Router.getInstance().registerRegexUrlHandler("ilop://hybrid.*", new BHARouterUrlHandler());

                // Set only after every step above completes, so an exception leaves BHAGlobal
                // uninitialized.
                BHAGlobal.instance().setInited(true);

                Log.e("BHA", "BHA initialized success");

            } catch (Exception e) {
                // Failures are only printed. The caller gets no signal, and later calls return
                // early because sHasInited is already true.
                e.printStackTrace();
            }

        }
    }

    /**
     * Keys looked up in the options map passed to init.
     */
    public static final String appEnvKey = "appEnv";
    public static final String apiGateWayKey = "apiGateWay";
    public static final String languageKey = "language";

}
