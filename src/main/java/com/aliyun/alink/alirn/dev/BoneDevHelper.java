/*
 * Supports a debug workflow: it stores and reads bundle-server and plugin-environment settings in
 * the "bone_mobile_debug" preferences file, asks a debug server for page info over HTTP, and turns
 * the answer into a page URL plus an Android Bundle. getBundleInfoAsync checks its inputs and the
 * network, stores the listener in an instance field and starts a BundleInfoTask. That task fetches
 * and parses the JSON in the background and reports through that field. handleBundleInfo takes
 * such a BoneBundleInfo and returns a RouterInfo only when code is "200" and a url is present.
 */
package com.aliyun.alink.alirn.dev;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.aliyun.alink.linksdk.tools.ALog;

import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import okhttp3.internal.Util;

import okio.BufferedSource;
import okio.Okio;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoneDevHelper {

    /**
     * BundleInfoTask reads this when it finishes, not when it starts, so a task that completes
     * after a newer getBundleInfoAsync call reports to the newer listener.
     */
    public OnBondBundleInfoGetListener listener = null;

    /**
     * Writes to the app's default preferences, not the "bone_mobile_debug" file used below, and
     * joins host and port as text: host "devbox" with port 8081 gives "devbox:8081". It also
     * stores false under "js_bundle_deltas".
     */
    public static void setDebugServerAndPort(Context context, String host, int port) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences
                .edit()
                .putString("debug_http_host", host + ":" + port)
                .putBoolean("js_bundle_deltas", false)
                .apply();
    }

    public static String readBoneDebugServer(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("bone_mobile_debug", Context.MODE_PRIVATE);
        return preferences.getString("bone_debug_ip", "");
    }

    /**
     * A stored value always wins, and env only picks the fallback used when nothing is stored.
     * Only "test" or "release", in any case, are accepted as the fallback; anything else becomes
     * "release", so env "staging" with nothing stored returns "release".
     */
    public static String readPluginEnv(Context context, String env) {
        String defaultENV = "release";
        if ("test".equalsIgnoreCase(env) || "release".equalsIgnoreCase(env)) {
            defaultENV = env;
        }
        SharedPreferences preferences = context.getSharedPreferences("bone_mobile_debug", Context.MODE_PRIVATE);
        return preferences.getString("bone_plugin_env", defaultENV);
    }

    /**
     * Both parts have defaults, so with nothing saved this returns ":8081", an empty host with the
     * default port.
     */
    public static String getBoneDebugServer(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("bone_mobile_debug", Context.MODE_PRIVATE);
        return preferences.getString("bone_debug_ip", "") + ":" + preferences.getString("bone_debug_port", "8081");
    }

    public static String getBoneDebugServerPort(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("bone_mobile_debug", Context.MODE_PRIVATE);
        return preferences.getString("bone_debug_port", "8081");
    }

    /**
     * Updates only the host; a port saved earlier stays, and readers default it to "8081" if none
     * was ever saved.
     */
    @Deprecated
    public static void saveBoneDebugServer(Context context, String debuggerInfo) {
        SharedPreferences preferences = context.getSharedPreferences("bone_mobile_debug", Context.MODE_PRIVATE);
        preferences.edit().putString("bone_debug_ip", debuggerInfo).apply();
    }


    /**
     * Writes host and port in one edit; apply() persists in the background, but later reads
     * through these preferences see the new values at once.
     */
    public static void saveBoneDebugServer(Context context, String debuggerInfo, String port) {
        SharedPreferences preferences = context.getSharedPreferences("bone_mobile_debug", Context.MODE_PRIVATE);
        preferences
                .edit()
                .putString("bone_debug_ip", debuggerInfo)
                .putString("bone_debug_port", port)
                .apply();
    }

    /**
     * 只保存 release 或 test 环境
     */
    public static void savetPluginEnv(Context context, String env) {
        // Any value other than "release" or "test", ignoring case, leaves defaultEnv empty and
        // returns without writing.
        String defaultEnv = "";
        if ("release".equalsIgnoreCase(env)) {
            defaultEnv = "release";
        }
        if ("test".equalsIgnoreCase(env)) {
            defaultEnv = "test";
        }
        if (TextUtils.isEmpty(defaultEnv)) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences("bone_mobile_debug", Context.MODE_PRIVATE);
        preferences.edit().putString("bone_plugin_env", env).apply();
    }

    /**
     * Converts one JSON object into a Bundle key by key based on each value's type, recursing for
     * nested objects and arrays. A null argument yields null, JSON null values are skipped, and
     * any other unsupported value throws IllegalArgumentException, so no partial bundle is
     * returned.
     */
    public static Bundle JSONObject2Bundle(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        Bundle bundle = new Bundle(json.length());

        Iterator<String> iter = json.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            Object value = json.get(key);

            if (value instanceof String) {
                bundle.putString(key, (String) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                // Long values are stored as doubles, so a key holding 5000000000 must be read back
                // with getDouble, not getLong.
                bundle.putDouble(key, (Long) value);
            } else if (value instanceof Double) {
                bundle.putDouble(key, (Double) value);
            } else if (value instanceof JSONObject) {
                bundle.putBundle(key, JSONObject2Bundle((JSONObject) value));
            } else if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                Object converted = jsonArrayToArray(array);
                if (converted instanceof String[]) {
                    bundle.putStringArray(key, (String[]) converted);
                } else if (converted instanceof int[]) {
                    bundle.putIntArray(key, (int[]) converted);
                } else if (converted instanceof long[]) {
                    bundle.putLongArray(key, (long[]) converted);
                } else if (converted instanceof boolean[]) {
                    bundle.putBooleanArray(key, (boolean[]) converted);
                } else if (converted instanceof double[]) {
                    bundle.putDoubleArray(key, (double[]) converted);
                } else if (converted instanceof Bundle[]) {
                    bundle.putParcelableArray(key, (Bundle[]) converted);
                } else if (converted instanceof Object[]) {
                    bundle.putStringArray(key, new String[0]);
                } else {
                    throw new IllegalArgumentException("unsupported array type : " + converted.getClass());
                }
            } else if (!json.isNull(key)) {
                throw new IllegalArgumentException("Could not convert object with key: " + key + ".");
            }
        }
        return bundle;
    }

    // The element type is taken from the first item of the array
    public static Object jsonArrayToArray(JSONArray jsonArray) throws JSONException {
        // Later items are read with the opt getter for the first item's type, so a mismatched item
        // becomes that getter's fallback: [1, "x"] gives int[]{1, 0}.
        int len = jsonArray.length();
        // With no item to take the type from, an untyped empty Object array is returned.
        if (len == 0) {
            return new Object[0];
        }

        Object sampleItem = jsonArray.opt(0);
        if (sampleItem instanceof String) {
            String[] array = new String[len];
            for (int i = 0; i < len; i++) {
                array[i] = jsonArray.optString(i);
            }
            return array;
        } else if (sampleItem instanceof Integer) {
            int[] array = new int[len];
            for (int i = 0; i < len; i++) {
                array[i] = jsonArray.optInt(i);
            }
            return array;
        } else if (sampleItem instanceof Long) {
            long[] array = new long[len];
            for (int i = 0; i < len; i++) {
                array[i] = jsonArray.optLong(i);
            }
            return array;
        } else if (sampleItem instanceof Boolean) {
            boolean[] array = new boolean[len];
            for (int i = 0; i < len; i++) {
                array[i] = jsonArray.optBoolean(i);
            }
            return array;
        } else if (sampleItem instanceof Double) {
            double[] array = new double[len];
            for (int i = 0; i < len; i++) {
                array[i] = jsonArray.optDouble(i);
            }
            return array;
        } else if (sampleItem instanceof JSONObject) {
            Bundle[] array = new Bundle[len];
            for (int i = 0; i < len; i++) {
                array[i] = JSONObject2Bundle(jsonArray.optJSONObject(i));
            }
            return array;
        } else {
            throw new IllegalArgumentException("unsupported type" + sampleItem.getClass() + " in array");
        }
    }

    @Deprecated
    public void getBundleInfoAsync(Context context, String ip, OnBondBundleInfoGetListener listener) {
        getBundleInfoAsync(context, ip, "8081", listener);
    }


    /**
     * Problems found before the request go to listener.onError with a null exception and leave the
     * stored listener unchanged. With ip "devbox" and port "8081", the request goes to devbox:8081
     * with path /boneDebugUrl?platform=android&ip=devbox.
     */
    public void getBundleInfoAsync(Context context, String ip, String port, OnBondBundleInfoGetListener listener) {

        if (TextUtils.isEmpty(ip)) {
            listener.onError("ip address is empty", null);
            return;
        }

        if (!isNetworkAvailable(context)) {
            listener.onError("network unavailable", null);
            return;
        }
        this.listener = listener;
        String url = String.format(Locale.ENGLISH, "http://%s:%s/boneDebugUrl?platform=android&ip=%s", ip, port, ip);
        // Each call starts a new task, and its result arrives later on the main thread through the
        // stored listener.
        new BundleInfoTask().execute(url);
    }

    /**
     * Returns null when the info or its data is missing, when code is not "200" (after showing the
     * server message as a Toast), or when no url is present. Otherwise configId and iconfont are
     * appended to the page URL as query parameters when they are non-empty.
     */
    public RouterInfo handleBundleInfo(Context context, BoneBundleInfo bundleInfo) {
        if (bundleInfo == null) {
            return null;
        }
        if (bundleInfo.data == null) {
            return null;
        }
        if (!"200".equalsIgnoreCase(bundleInfo.code)) {
            Toast.makeText(context, (String) bundleInfo.data.get("message"), Toast.LENGTH_SHORT).show();
            return null;
        }
        Bundle bundle = new Bundle();
        String pageUrl = (String) bundleInfo.data.get("url");
        String configId = (String) bundleInfo.data.get("configId");

        JSONObject boneConfig = (JSONObject) bundleInfo.data.get("config");
        JSONObject params = (JSONObject) bundleInfo.data.get("params");
        String iconfont = null;
        if (bundleInfo.data.get("iconfont") != null) {
            iconfont = (String) bundleInfo.data.get("iconfont");
        }
        // Entries from params are copied to the top level of the bundle, while config is nested
        // under "bone-mobile-config". A JSONException in either one is printed and that part is
        // skipped, but the other is still tried.
        if (params != null) {
            try {
                bundle.putAll(JSONObject2Bundle(params));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (boneConfig != null) {
            try {
                bundle.putBundle("bone-mobile-config", JSONObject2Bundle(boneConfig));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (TextUtils.isEmpty(pageUrl)) {
            return null;
        }
        // The URL is rebuilt from its parsed parts so query parameters can be appended:
        // "/index?x=1" with configId "42" becomes "/index?x=1&configId=42".
        Uri uri = Uri.parse(pageUrl);
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(uri.getScheme());
        builder.path(uri.getPath());
        builder.encodedQuery(uri.getEncodedQuery());
        builder.fragment(uri.getFragment());
        builder.encodedAuthority(uri.getAuthority());

        if (!TextUtils.isEmpty(configId)) {
            builder.appendQueryParameter("configId", configId);
        }
        if (!TextUtils.isEmpty(iconfont)) {
            builder.appendQueryParameter("iconfont", iconfont);
        }

        pageUrl = builder.build().toString();

        RouterInfo routerInfo = new RouterInfo();
        routerInfo.url = pageUrl;
        routerInfo.bundle = bundle;
        return routerInfo;

    }

    /**
     * Returns false for a null context or a missing ConnectivityManager; otherwise the active
     * network must exist, be available and be connected or connecting.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context != null) {
            ConnectivityManager connectivity = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
                return activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnectedOrConnecting();
            }
        }
        return false;
    }

    /**
     * Holds the server's code and a map filled by BundleInfoTask; data only has the keys url,
     * message, configId, config, params and iconfont whose values were present and non-empty.
     */
    public static class BoneBundleInfo {
        public String code;
        public Map<String, Object> data;
    }

    /**
     * onError may get a null exception when getBundleInfoAsync rejects its input before any
     * request is made.
     */
    public interface OnBondBundleInfoGetListener {
        void onSuccess(BoneBundleInfo bundleInfo);

        void onError(String msg, Exception e);
    }

    /**
     * An inner, non-static class, so it can read the enclosing helper's listener when it finishes.
     * doInBackground records any failure in exception and returns null, and onPostExecute chooses
     * onError or onSuccess from that field.
     */
    public class BundleInfoTask extends AsyncTask<String, Void, BoneBundleInfo> {
        public Exception exception;

        @Override
        public BoneBundleInfo doInBackground(String... params) {
            String url = params[0];
            BufferedSource responseSource = null;
            try {

                URL urlConnect = new URL(url);
                URLConnection connection = urlConnect.openConnection();
                // Connecting and reading each time out after 5000 milliseconds, and a timeout is
                // reported through onError like any other exception.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                connection.connect();
                responseSource = Okio.buffer(Okio.source(connection.getInputStream()));
                String string = responseSource.readUtf8();

                // An empty body is turned into an exception so it is reported like a connection
                // failure instead of being parsed.
                if (TextUtils.isEmpty(string)) {
                    throw new Exception(url + "  no response");
                }
                ALog.d("BoneDevHelper", string);
                BoneBundleInfo bundleInfo = new BoneBundleInfo();
                JSONObject result = new JSONObject(string);
                bundleInfo.code = result.optString("code");

                Map<String, Object> data = new HashMap<>(2);

                // getJSONObject throws when "data" is missing or is not an object, and that goes
                // to the catch block like other failures.
                JSONObject jsonData = result.getJSONObject("data");
                String _url = jsonData.optString("url");
                String message = jsonData.optString("message");
                // The server's "cid" is stored under "configId", the key that handleBundleInfo
                // reads.
                String configId = jsonData.optString("cid");

                JSONObject boneConfig = jsonData.optJSONObject("config");

                JSONObject paramsJson = jsonData.optJSONObject("params");

                String iconfont = "";
                JSONArray jsonArray = jsonData.optJSONArray("iconfont");
                // Only the first icon font is kept; for an empty array isNull(0) is true, so
                // iconfont stays empty and no key is added.
                if (jsonArray != null && !jsonArray.isNull(0)) {
                    iconfont = jsonArray.optString(0);
                }

                if (!TextUtils.isEmpty(_url)) {
                    data.put("url", _url);
                }
                if (!TextUtils.isEmpty(message)) {
                    data.put("message", message);
                }
                if (!TextUtils.isEmpty(configId)) {
                    data.put("configId", configId);
                }
                if (boneConfig != null) {
                    data.put("config", boneConfig);
                }
                if (paramsJson != null) {
                    data.put("params", paramsJson);
                }
                if (!TextUtils.isEmpty(iconfont)) {
                    data.put("iconfont", iconfont);
                }

                bundleInfo.data = data;

                return bundleInfo;
            } catch (Exception e) {
                exception = e;
            } finally {
                // Runs on success and failure alike; responseSource is still null if the
                // connection failed before the stream was opened.
                Util.closeQuietly(responseSource);
            }
            return null;
        }

        @Override
        public void onPostExecute(BoneBundleInfo result) {
            super.onPostExecute(result);
            if (listener == null) {
                return;
            }
            // exception is checked first, and it is null only when doInBackground returned parsed
            // info, so onSuccess always gets a non-null result.
            if (exception != null) {
                ALog.e("BoneDevHelper", exception.getMessage());
                listener.onError(exception.getMessage(), exception);
                return;
            }
            listener.onSuccess(result);
        }
    }

    /**
     * The output of handleBundleInfo: the rebuilt page URL and the bundle holding params and
     * "bone-mobile-config".
     */
    public static class RouterInfo {
        public String url;
        public Bundle bundle;
    }
}
