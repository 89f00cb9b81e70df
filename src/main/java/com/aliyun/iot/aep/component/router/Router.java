package com.aliyun.iot.aep.component.router;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Opens pages by URL. A URL goes to the handler registered for exactly it (a module's pages),
 * else to the first module whose URL, read as a pattern, matches the whole URL,
 * else to the first handler whose pattern matches the whole URL (the latest registered first),
 * else to the default handler. An asynchronous handler that cannot open the URL hands it to the
 * default handler.
 */
public class Router {
    private static final String TAG = "Router";

    private static final Router INSTANCE = new Router();

    private final Map<String, IUrlHandler> moduleHandlers = new LinkedHashMap<>();
    private final List<RegexHandler> regexHandlers = new ArrayList<>();
    private IUrlHandler defaultUrlHandler = new DefaultUrlHandler();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static final class RegexHandler {
        final String regex;
        final Pattern pattern;
        final IUrlHandler handler;

        RegexHandler(String regex, IUrlHandler handler) {
            this.regex = regex;
            this.pattern = Pattern.compile(regex);
            this.handler = handler;
        }
    }

    private Router() {
    }

    public static Router getInstance() {
        return INSTANCE;
    }

    public synchronized void setDefaultUrlHandler(IUrlHandler handler) {
        if (handler != null) {
            defaultUrlHandler = handler;
        }
    }

    public synchronized void registerModuleUrlHandler(String url, IUrlHandler handler) {
        if (url == null || url.isEmpty() || handler == null) {
            return;
        }
        moduleHandlers.put(url, handler);
    }

    public synchronized void registerModuleUrlHandler(List<String> urls, IUrlHandler handler) {
        if (urls == null) {
            return;
        }
        for (String url : urls) {
            registerModuleUrlHandler(url, handler);
        }
    }

    public synchronized void unregisterModuleUrlHandler(String url) {
        moduleHandlers.remove(url);
    }

    /**
     * The same pattern registered again replaces its handler.
     */
    public synchronized void registerRegexUrlHandler(String regex, IUrlHandler handler) {
        if (regex == null || regex.isEmpty() || handler == null) {
            return;
        }
        for (int i = 0; i < regexHandlers.size(); i++) {
            if (regexHandlers.get(i).regex.equals(regex)) {
                regexHandlers.remove(i);
                break;
            }
        }
        regexHandlers.add(0, new RegexHandler(regex, handler));
    }

    public void toUrl(Context context, String url) {
        toUrl(context, url, null);
    }

    public void toUrl(Context context, String url, Bundle bundle) {
        route(context, url, bundle, false, 0);
    }

    /** Opens the URL for a result when the context is an activity, else as toUrl does. */
    public void toUrl(Context context, String url, Bundle bundle, int requestCode) {
        route(context, url, bundle, context instanceof Activity, requestCode);
    }

    public void toUrlForResult(Activity activity, String url, int requestCode) {
        toUrlForResult(activity, url, requestCode, null);
    }

    public void toUrlForResult(Activity activity, String url, int requestCode, Bundle bundle) {
        route(activity, url, bundle, true, requestCode);
    }

    /**
     * The handler that a URL goes to: exact, then without its query or fragment, then a module URL
     * that is a pattern, then by pattern, then the default one.
     */
    public synchronized IUrlHandler findHandler(String url) {
        IUrlHandler handler = moduleHandlers.get(url);
        if (handler == null) {
            int cut = indexOfAny(url, '?', '#');
            if (cut > 0) {
                handler = moduleHandlers.get(url.substring(0, cut));
            }
        }
        if (handler == null) {
            for (Map.Entry<String, IUrlHandler> module : moduleHandlers.entrySet()) {
                if (matchesPattern(module.getKey(), url)) {
                    handler = module.getValue();
                    break;
                }
            }
        }
        if (handler == null) {
            for (RegexHandler regexHandler : regexHandlers) {
                if (regexHandler.pattern.matcher(url).matches()) {
                    handler = regexHandler.handler;
                    break;
                }
            }
        }
        return handler != null ? handler : defaultUrlHandler;
    }

    private void route(final Context context, final String url, final Bundle bundle, final boolean forResult, final int requestCode) {
        if (context == null || url == null || url.isEmpty()) {
            Log.w(TAG, "toUrl: no context or url: " + url);
            return;
        }
        final IUrlHandler handler = findHandler(url);
        final IUrlHandler fallback;
        synchronized (this) {
            fallback = defaultUrlHandler;
        }
        Log.d(TAG, "toUrl: " + url + " -> " + handler.getClass().getName());
        if (handler instanceof AsyncUrlHandler && handler != fallback) {
            ((AsyncUrlHandler) handler).onUrlHandle(context, url, bundle, forResult, requestCode, new IAsyncHandlerCallback() {
                @Override
                public void asyncHandle(boolean success) {
                    if (success) {
                        return;
                    }
                    Runnable openByDefault = new Runnable() {
                        @Override
                        public void run() {
                            fallback.onUrlHandle(context, url, bundle, forResult, requestCode);
                        }
                    };
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        openByDefault.run();
                    } else {
                        mainHandler.post(openByDefault);
                    }
                }
            });
            return;
        }
        handler.onUrlHandle(context, url, bundle, forResult, requestCode);
    }

    /** A module URL that is a pattern (the MC router registers one) matches the whole URL. */
    private static boolean matchesPattern(String moduleUrl, String url) {
        try {
            return Pattern.matches(moduleUrl, url);
        } catch (PatternSyntaxException e) {
            return false;
        }
    }

    private static int indexOfAny(String s, char a, char b) {
        int i = s.indexOf(a);
        int j = s.indexOf(b);
        if (i < 0) {
            return j;
        }
        return j < 0 ? i : Math.min(i, j);
    }
}
