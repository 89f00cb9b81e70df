/*
 * Records named timestamps, error details and user data for a loading run, with two lazily created
 * static instances keeping normal loading apart from preloading. Callers mark a step with
 * track(key), which stores the current wall-clock time, and read values back through getTrack or
 * the getters that return copies. reset clears all three maps.
 */
package com.aliyun.alink.alirn.performancetrack;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StateTracker {
    /**
     * Maps each key to the epoch milliseconds of its latest track call; tracking a key again
     * overwrites the earlier time.
     */
    public ConcurrentHashMap<String, Long> tracks = new ConcurrentHashMap<>(10);
    public Map<String, String> errorTrack = new HashMap<>(10);
    public Map<String, String> userData = new HashMap<>(10);

    public static StateTracker loadingTracker;
    public static StateTracker preloadTracker;

    public static final String KEY_DOWNLOAD = "download";
    public static final String KEY_GET_INSTANCE = "getReactInstance";
    public static final String KEY_LOAD = "load";
    public static final String KEY_RENDER = "render";
    public static final String KEY_WAITING_SDK_READY = "waitingSDKReady";
    public static final String KEY_WAITING_BACKGROUND_THREAD_TO_LOAD = "waitingBackgroundThreadToDownload";
    public static final String KEY_WAITING_UI_THREAD_TO_LOAD = "waitingUIThreadToLoad";
    public static final String KEY_WAITING_UI_THREAD_TO_RENDER = "waitingUIThreadToRender";
    public static final String KEY_BEGIN = "begin";
    public static final String KEY_END = "end";


    /**
     * Created on the first call and reused afterwards.
     */
    public static StateTracker getLoadingStateTracker() {
        if (loadingTracker == null) {
            loadingTracker = new StateTracker();
        }
        return loadingTracker;
    }

    public static StateTracker getPreloadStateTracker() {
        if (preloadTracker == null) {
            preloadTracker = new StateTracker();
        }
        return preloadTracker;
    }

    public Map<String, String> getErrorTrack() {
        return new HashMap<>(errorTrack);
    }

    /**
     * A key that was never tracked yields 0 rather than null, so callers can unbox the result
     * directly.
     */
    public Long getTrack(String key) {
        Long track = tracks.get(key);
        if (track == null) {
            track = 0L;
        }
        return track;
    }

    public Map<String, Long> getTracks() {
        return new HashMap<>(tracks);
    }

    public String getUserData(String key) {
        return userData.get(key);
    }

    public void reset() {
        tracks.clear();
        errorTrack.clear();
        userData.clear();
    }

    public void track(String key) {
        tracks.put(key, System.currentTimeMillis());
    }

    /**
     * A null map is ignored; entries whose keys are already present replace the earlier values.
     */
    public void trackError(Map<String, String> error) {
        if (error == null) {
            return;
        }
        errorTrack.putAll(error);
    }

    /**
     * A null key is skipped, but a null value is still stored.
     */
    public void trackUserData(String key, String data) {
        if (key == null) {
            return;
        }
        userData.put(key, data);
    }

    public Map<String, String> getUserData() {
        return new HashMap<>(userData);
    }
}
