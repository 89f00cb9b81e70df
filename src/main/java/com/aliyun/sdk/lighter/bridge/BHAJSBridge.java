package com.aliyun.sdk.lighter.bridge;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.sdk.lighter.webview.protocol.IBHAWebView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;

@SuppressLint("NewApi")
public class BHAJSBridge implements Handler.Callback {
    private static final String TAG = "BHAJSBridge";
    /**
     * Created lazily by getInstance, but the constructor is public, so other bridges can exist and
     * each one rebinds the static handler to itself.
     */
    public static BHAJSBridge instance;
    /**
     * When false, callMethod reports BHA_CLOSED instead of resolving the plugin; setEnabled flips
     * it and it is checked per call.
     */
    public boolean enabled = true;
    /**
     * Contexts replayed by tryToRunTailBridges through aftercallMethod with an empty page url; the
     * list is dropped after one replay.
     */
    public ArrayList<BHACallMethodContext> mTailBridges = null;
    /**
     * 为true时，若url中的参数无法解析，则调用bha.getParam方法获取参数
     */
    public static boolean enableGetParamByJs = true;


    /**
     * 统一在handler中回调*************************
     */
    public static final int BHA_CALL_EXECUTE = 0;
    /**
     * These codes are the Message.what values that startCall posts; handleMessage switches on
     * them, so a new code needs its own case or it falls through to return false.
     */
    public static final int BHA_CALL_METHOD = 1;
    public static final int BHA_NO_METHOD = 2;
    public static final int BHA_NO_PERMISSION = 3;
    public static final int BHA_CLOSED = 4;
    public static final int BHA_NO_CLASS = 5;
    public static final int BHA_ERROR_EXECUTE = 6;
    public static final int BHA_CALL_ALIAS = 7;
    public static final int BHA_CALL_DESTROY= 8;

    /**
     * Bound to the main looper with the most recently constructed bridge as its callback;
     * startCall needs it, so it is null until some bridge has been constructed.
     */
    public static Handler handler;

    /**
     * Set by init and cleared by destroy; while false dispatchUrl drops every URL without calling
     * either callback.
     */
    public boolean initialized = false;

    public BHAJSBridge() {
        handler = new Handler(Looper.getMainLooper(),this);
    }
    /**
     * Synchronized so that concurrent first calls cannot create two singletons.
     */
    public static synchronized BHAJSBridge getInstance() {
        if (instance == null) {
            instance = new BHAJSBridge();
        }
        return instance;
    }


    public void skipPreprocess(){
    }

    /**
     * Only blocks new dispatchUrl calls; the handler, enabled flag and any queued messages stay as
     * they are.
     */
    public void destroy(){
        initialized = false;
    }


    /**
     * Safe to call from the AsyncTask threads: the message is queued and the matching branch of
     * handleMessage runs later on the main looper.
     */
    public static void startCall(int type,BHACallMethodContext callcontext){
        ALog.i(TAG,"startCall for "+callcontext.objectName);
        Message message = Message.obtain();
        message.what = type;
        message.obj = callcontext;
        handler.sendMessage(message);
    }




    /**
     * Direct entry that skips URL parsing, the enabled check and alias lookup: the object is taken
     * from the given manager and posted as BHA_CALL_EXECUTE if it is a BHAJSApiPlugin, otherwise
     * as BHA_NO_METHOD. When objectName is null nothing is posted, so neither callback ever fires.
     */
    public void exCallMethod(BHAPluginEntryManager manager,
                             BHACallMethodContext param, IBHAJsApiFailedCallBack failedCallBack, IBHAJsApiSucceedCallBack succeedCallBack) {
        if (param == null) {
            return;
        }

        param.failedCallBack=failedCallBack;
        param.succeedCallBack = succeedCallBack;

        // Empty or null params become "{}" so plugins always receive JSON object text.
        if(TextUtils.isEmpty(param.params)){
            param.params = "{}";
        }


        ALog.i(TAG,"before call object=["+param.objectName+"].");
        if (param.objectName != null) {
            // getEntry may create the plugin on first use; when the manager has no context it
            // returns the String "null", which lands in the BHA_NO_METHOD branch.
            Object obj = manager.getEntry(param.objectName);
            param.classinstance = obj;
            if (obj instanceof BHAJSApiPlugin) {
                startCall(BHA_CALL_EXECUTE,param);
            } else {
                startCall(BHA_NO_METHOD,param);
            }
            return;
        }
    }

    /**
     *
     * @param webview
     * @param url  hybrid://container:b3baa199a33/pageReady?{"param": "test"}
     * @param failedCallBack
     * @param succeedCallBack
     */
    public final void dispatchUrl(final IBHAWebView webview, final String url, IBHAJsApiSucceedCallBack succeedCallBack, IBHAJsApiFailedCallBack failedCallBack) {
        ALog.d(TAG, "callMethod: url=" + url);
        // Calls before init are dropped here, and the caller's callbacks are never invoked.
        if (!initialized) {
            ALog.w(TAG, "jsbridge is not init.");
            return;
        }
        // parseUrl returns null for any malformed URL, so a non-null context always has non-empty
        // objectName, token and methodName.
        final BHACallMethodContext callContext = parseUrl(url);
        if (callContext == null) {
            ALog.w(TAG, "url format error and call canceled. url=" + url);
            return;
        }
        callContext.webview = webview;
        // A null argument leaves the field unset on the fresh context from parseUrl, so the
        // callMethod(webview, url) overload runs with no callbacks at all.
        if (succeedCallBack != null)
            callContext.succeedCallBack = succeedCallBack;
        if (failedCallBack != null)
            callContext.failedCallBack = failedCallBack;

        // Read once here and carried with the context into callMethod, either directly or through
        // ParamCallback.
        final String pageUrl = callContext.webview.getUrl();


        // JSON.parse serves only as a validity probe: for the sample query {"param": "test"} it
        // succeeds and the call goes straight to the AsyncTask, while any Throwable from parsing
        // sends the call through the page's getParam instead.
        if (enableGetParamByJs) {
            boolean needsJsParam = true;
            try {
                JSON.parse(callContext.params);
                needsJsParam = false;
            } catch (Throwable e) {
                //ignore
            }

            if (needsJsParam) {
                // The page is asked for the parameters of this token; the returned value reaches
                // ParamCallback, which resumes the call itself, so returning here keeps the call
                // from running twice.
                webview.evaluateJavascript(String.format("javascript:window.bha&&window.bha.getParam(%s);", callContext.token), new ParamCallback(this, callContext, pageUrl));
                return;
            }
        }


        // Resolution runs off the calling thread; every result comes back to the main looper
        // through startCall.
        new AsyncTask<Void, Integer, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                callMethod(callContext, pageUrl);
                return null;
            }
        }.execute();

    }

    /**
     * Convenience overload with no callbacks, so failures reported by handleMessage reach no
     * caller code.
     */
    public void callMethod(IBHAWebView webview, String url) {
        dispatchUrl(webview, url, null, null);
    }

    /**
     * 执行方法
     *
     * @param bean 调用上下文
     */
    public void callMethod(final BHACallMethodContext bean, String pageUrl) {

        ALog.d(TAG, "callMethod-"
                + "obj:" + bean.objectName + " "
                + "method:" + bean.methodName + " "
                + "param:" + bean.params + " "
                + "sid:" + bean.token);

        // Contexts that reach here without a web view are reported as closed too, because
        // aftercallMethod dereferences bean.webview.
        if (!enabled || bean.webview == null) {
            ALog.w(TAG, "jsbridge is closed.");
            startCall(BHA_CLOSED,bean);
            return;
        }


        aftercallMethod(bean, pageUrl);
    }


    /**
     * Resolves in a fixed order: alias mapping, then the web view's object for objectName, then a
     * plugin posted as BHA_CALL_EXECUTE, a String posted as BHA_CALL_DESTROY, or any other object
     * searched by reflection for an annotated method. Static so tryToRunTailBridges can replay
     * stored contexts through the same path.
     */
    public static void aftercallMethod(final BHACallMethodContext bean, final String pageUrl) {
        ALog.i(TAG,"aftercallMethod in");
        Map orginalMap = BHAPluginManager.getOriginalPlugin(bean.objectName, bean.methodName);
        // An alias rewrites objectName and methodName in place and resolution continues with the
        // new names; the BHA_CALL_ALIAS post only notes the redirect.
        if (orginalMap != null) {
            ALog.i(TAG, "call method through alias name. newObject: " + (String) orginalMap.get("name") + " newMethod: " + (String) orginalMap.get("method"));
            bean.objectName = (String) orginalMap.get("name");
            bean.methodName = (String) orginalMap.get("method");
            startCall(BHA_CALL_ALIAS,bean);
        }

        Object context = bean.webview.getJsObject(bean.objectName);

        ALog.i(TAG,"aftercallMethod getJsObject for "+bean.objectName);
        if (context != null) {
            if (context instanceof BHAJSApiPlugin) {
                bean.classinstance = context;
                startCall(BHA_CALL_EXECUTE,bean);
                return;
            } else if (context instanceof String) {
                ALog.e(TAG, "cannot call method for context is null");
                startCall(BHA_CALL_DESTROY,bean);
                return;
            }
            try {
                if (bean.methodName != null) {
                    // The target must be public and take exactly (Object, String), because
                    // BHA_CALL_METHOD invokes it with the callback context and the params text.
                    Method m = context.getClass().getMethod(bean.methodName, Object.class, String.class);
                    if (m.isAnnotationPresent(BHAInterface.class)) {
                        bean.classinstance = context;
                        bean.method = m;
                        startCall(BHA_CALL_METHOD,bean);
                    } else {
                        ALog.w(TAG, "callMethod: Method " + bean.methodName + " didn't has @BHAInterface annotation, obj=" + bean.objectName);
                    }
                }
            } catch (NoSuchMethodException e) {
                ALog.e(TAG, "callMethod: Method " + bean.methodName + " didn't found. It must has two parameter, Object.class and String.class, obj=" + bean.objectName);
                startCall(BHA_NO_METHOD,bean);
            }
        } else {
            ALog.w(TAG, "callMethod: Plugin " + bean.objectName + " didn't found, you should call BHAPluginManager.registerPlugin first.");
            startCall(BHA_NO_CLASS,bean);
        }
    }


    /**
     * Synchronized so that two callers cannot replay the same list; clearing and nulling it
     * afterwards makes each stored context run at most once.
     */
    public synchronized void tryToRunTailBridges() {
        if (mTailBridges != null) {
            for (BHACallMethodContext bean : mTailBridges) {
                aftercallMethod(bean, "");
                ALog.i(TAG, "excute TailJSBridge : " + bean.objectName + " : " + bean.methodName);
            }
            mTailBridges.clear();
            mTailBridges = null;
        }
    }

    /**
     * 解析url
     *
     * @param url
     * @return 带解析结果的调用上下文，失败时返回空
     */
    public final BHACallMethodContext parseUrl(String url) {
        if (url != null && url.startsWith("hybrid://")) {
            try {

                BHACallMethodContext bean = new BHACallMethodContext();
                //   hybrid://container:b3baa199a33/pageReady?{"param": "test"}
                int head = 9;
                int colon = url.indexOf(':', head);
                bean.objectName = url.substring(head, colon);//container
                int slash = url.indexOf('/', colon);
                bean.token = url.substring(colon + 1, slash);
                int query = url.indexOf('?', slash);
                // Without '?' the whole tail after the slash is the method name and params is not
                // set here, so dispatchUrl's JSON probe decides whether to ask the page.
                if (query > 0) {
                    bean.methodName = url.substring(slash + 1, query);
                    bean.params = url.substring(query + 1);
                } else {
                    bean.methodName = url.substring(slash + 1);
                }
                if (bean.objectName.length() > 0 && bean.token.length() > 0 && bean.methodName.length() > 0) {
                    return bean;
                }
            } catch (StringIndexOutOfBoundsException e) {
                return null;
            }
        }
        return null;
    }

    public void setEnabled(boolean enable) {
        enabled = enable;
    }

    /**
     * Must run before dispatchUrl accepts any URL.
     */
    public synchronized void init() {
        initialized = true;
    }

    /**
     * Runs on the main looper for every startCall. Each message builds a fresh BHACallBackContext
     * from the bean's web view, token, names and callbacks, and the error branches report through
     * it with bhaContext.error.
     */
    @Override
    public boolean handleMessage(Message msg) {
        BHACallMethodContext bean = (BHACallMethodContext) msg.obj;
        if(bean == null){
            ALog.e(TAG,"CallMethodContext is null, and do nothing.");
            return false;
        }
        BHACallBackContext bhaContext = new BHACallBackContext(bean.webview, bean.token,
                bean.objectName, bean.methodName, bean.succeedCallBack, bean.failedCallBack);

        if (bean.classinstance != null) {
            bhaContext.setInstancename(bean.classinstance.getClass().getName());
        }

        switch (msg.what) {
            case BHA_CALL_EXECUTE:{
                Object obj = bean.classinstance;
                ALog.i("BHAJSBridge","call method=["+bean.objectName+"."+bean.methodName+"], object=["+(obj == null?null:obj.getClass().getSimpleName()) +"].");
                // The cast holds because both places that post BHA_CALL_EXECUTE check instanceof
                // BHAJSApiPlugin first.
                BHAJSApiPlugin plugin = (BHAJSApiPlugin) obj;
                String param = TextUtils.isEmpty(bean.params) ? "{}" : bean.params;
                // A false result posts BHA_ERROR_EXECUTE, which is handled as a later message and
                // reports the failure to the caller's failed callback.
                if (!plugin.executeSafe(bean.methodName, param, bhaContext)) {
                    ALog.w(TAG, "BHAApiPlugin execute failed."
                            + "object:" + bean.objectName
                            + ", method: " + bean.methodName);
                    startCall(BHA_ERROR_EXECUTE,bean);
                }
                ALog.i("BHAJSBridge","handle msg 0 over!");
                return true;
            }
            case BHA_CALL_METHOD:{
                Object context = bean.classinstance;
                try {
                    Object params = TextUtils.isEmpty(bean.params)?"{}":bean.params;

                    // Arguments follow the (Object, String) signature checked in aftercallMethod;
                    // any exception, including one thrown inside the plugin method, turns into
                    // BHA_ERROR_EXECUTE.
                    bean.method.invoke(context, bhaContext, params);
                } catch (Exception e) {
                    ALog.e(TAG, "call method " + bean.method + " exception. " + e.getMessage());
                    startCall(BHA_ERROR_EXECUTE,bean);
                }
                ALog.i("BHAJSBridge","handle msg 1 over!");
                return true;
            }
            // BHA_NO_METHOD, BHA_NO_CLASS and BHA_ERROR_EXECUTE all report the result code
            // BHA_NO_HANDLER and differ only in the msg prefix.
            case BHA_NO_METHOD:{
                BHAResult result = new BHAResult();
                result.setResult("BHA_NO_HANDLER");
                result.addData("msg", "No Method Error: method=[" + bean.objectName + "." + bean.methodName + "]"
                        + ",url=[" + (bhaContext.getWebview() != null?bhaContext.getWebview().getUrl():"") + "]");
                bhaContext.error(result);
                ALog.i("BHAJSBridge","handle msg 2 over!");
                return true;
            }
            case BHA_NO_PERMISSION:{
                BHAResult result = new BHAResult();
                result.setResult("BHA_NO_PERMISSION");
                result.addData("msg", "method=[" + bean.objectName + "." + bean.methodName + "]"
                        + ",url=[" + (bhaContext.getWebview() != null? bhaContext.getWebview().getUrl(): "") + "]");
                bhaContext.error(result);
                ALog.i("BHAJSBridge","handle msg 3 over!");
                return true;
            }
            case BHA_CLOSED:{
                BHAResult result = new BHAResult();
                result.setResult("BHA_CLOSED");
                result.addData("msg", "method=[" + bean.objectName + "." + bean.methodName + "]"
                        + ",url=[" + (bhaContext.getWebview() != null?bhaContext.getWebview().getUrl():"") + "]");
                bhaContext.error(result);
                ALog.i("BHAJSBridge","handle msg 4 over!");
                return true;
            }
            case BHA_NO_CLASS:{
                BHAResult result = new BHAResult();
                result.setResult("BHA_NO_HANDLER");
                result.addData("msg", "No Class Error: method=[" + bean.objectName + "." + bean.methodName + "]"
                        + ",url=[" + (bhaContext.getWebview() != null?bhaContext.getWebview().getUrl():"") + "]");
                bhaContext.error(result);
                ALog.i("BHAJSBridge","handle msg 5 over!");
                return true;
            }
            case BHA_ERROR_EXECUTE:{
                BHAResult result = new BHAResult();
                result.setResult("BHA_NO_HANDLER");
                result.addData("msg", "Execute error:method=[" + bean.objectName + "." + bean.methodName + "]"
                        + ",url=[" + (bhaContext.getWebview() != null?bhaContext.getWebview().getUrl():"") + "]");
                bhaContext.error(result);
                ALog.i("BHAJSBridge","handle msg 6 over!");
                return true;
            }
            // The success result is built but never passed to bhaContext, so neither callback
            // fires for this code.
            case BHA_CALL_ALIAS:{
                BHAResult result = new BHAResult();
                result.setResult("CALL_ALIAS");
                result.addData("msg", (bhaContext.getWebview() != null?bhaContext.getWebview().getUrl():""));
                result.setSuccess();
                ALog.i("BHAJSBridge","handle msg 7 over!");
                return true;
            }
            case BHA_CALL_DESTROY:{
                BHAResult result = new BHAResult();
                result.setResult("BHA_FAILED");
                result.addData("msg", "Null Context Error:" + (bhaContext.getWebview() != null?bhaContext.getWebview().getUrl():""));
                bhaContext.error(result);
                ALog.i("BHAJSBridge","handle msg 8 over!");
                return true;
            }
            default:
                break;
        }
        // Unknown codes end here and return false.
        ALog.i("BHAJSBridge","handle msg default over!");
        return false;
    }

    /**
     * Carries the call context and page url across the asynchronous script evaluation started in
     * dispatchUrl.
     */
    public static class ParamCallback implements ValueCallback<String> {
        public final BHAJSBridge bridge;
        public final BHACallMethodContext context;
        public final String url;

        public ParamCallback(BHAJSBridge bridge, BHACallMethodContext context, String url) {
            this.bridge = bridge;
            this.context = context;
            this.url = url;
        }

        @Override
        public void onReceiveValue(String value) {
            // A value starting with a quote is JSON string text, so parsing it unwraps one level,
            // for example "\"{\\\"a\\\":1}\"" becomes {"a":1}.
            if (value.startsWith("\"")){
                value = JSON.parse(value).toString();
            }
            // An empty result keeps whatever params the URL supplied.
            if (!TextUtils.isEmpty(value)) {
                this.context.params = value;
            }
            // The call goes back onto a background thread through callMethod, where the enabled
            // and web view checks apply again.
            new ParamTask(this).execute();
        }

        public static class ParamTask extends AsyncTask<Void, Integer, Void> {
            public final ParamCallback callback;
            public ParamTask(ParamCallback callback) {
                this.callback = callback;
            }

            @Override
            public Void doInBackground(Void... params) {
                callback.bridge.callMethod(callback.context, callback.url);
                return null;
            }
        }
    }
}
