/*
 * Keeps the app's camera and device settings in one private SharedPreferences file, exposed
 * through a lazily created singleton. init must run with a Context before any getter or setter,
 * because every one of them reads the stored context, preferences or editor. Most keys come from
 * string resources resolved through that context, while "live_option" and "saved_quality" are
 * literal keys. Integer settings are stored as strings and parsed on read, booleans mostly default
 * to true and floats to 0. Each setter writes through the one shared editor, commits, then tells
 * every registered PreferenceChangeListener the resolved key.
 */
package com.aliyun.iotx.linkvisual.page.ipc;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.LinkedList;
import java.util.List;

public class AppPreferences {

    /**
     * The instance is created only when this holder class is first initialized, on the first
     * getInstance call, and class initialization guarantees it is created once.
     */
    public static class InstanceHolder {
        public final static AppPreferences instance = new AppPreferences();
        public static AppPreferences getInstance() {
            return instance;
        }
    }

    public List<SharedPreferences.OnSharedPreferenceChangeListener> changeListeners = new LinkedList<>();
    /**
     * Listeners are called in the order they were added; addListener skips one that is already
     * present, so each is notified once per change.
     */
    public List<PreferenceChangeListener> listeners = new LinkedList<>();

    public static AppPreferences getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Private, so the holder's instance is the only one.
     */
    private AppPreferences() {
    }

    /**
     * These three stay null until init; the single editor is reused by every setter.
     */
    public Context context;
    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;

    public void init(Context context) {
        // Only the first call takes effect, so a later call with another Context keeps the first
        // one, which the static singleton then holds for the life of the process.
        if (preferences != null) return;
        preferences = context.getSharedPreferences("com.aliyun.iotx.linkvisual.page.ipc", Context.MODE_PRIVATE);
        editor = preferences.edit();
        this.context = context;
    }

    /**
     * Called only after commit, so a listener that reads the preference back sees the new value.
     */
    private void notifyListeners(String key) {
        if (listeners != null && listeners.size() > 0) {
            for (PreferenceChangeListener listener : listeners) {
                listener.onPreferenceChanged(key);
            }
        }
    }

    /**
     * Removing a listener that was never added does nothing.
     */
    public void removeListener(PreferenceChangeListener listener) {
        if (listeners.contains(listener)) listeners.remove(listener);
    }

    public boolean isStatusLightSwitchOn() {
        return preferences.getBoolean(context.getString(R.string.status_light_switch_key), true);
    }

    public int getDayNightMode() {
        // The value is stored as a string: "2" reads as 2, a missing key reads through the default
        // "0" as 0, and a stored string that is not an integer makes Integer.valueOf throw
        // NumberFormatException.
        return Integer.valueOf(preferences.getString(context.getString(R.string.day_night_mode_key), "0"));
    }


    public int getStreamVideoQuality() {
        return Integer.valueOf(preferences.getString(context.getString(R.string.stream_video_quality_key), "0"));
    }

    public int getSubStreamVideoQuality() {
        return Integer.valueOf(preferences.getString(context.getString(R.string.subStream_video_quality_key), "0"));
    }

    public int getImageFlipStatus() {
        return Integer.valueOf(preferences.getString(context.getString(R.string.image_flip_status_key), "0"));
    }

    public boolean isEncryptSwitchOn() {
        return preferences.getBoolean(context.getString(R.string.encrypt_switch_key), true);
    }

    public boolean isForceIframeOn() {
        return preferences.getBoolean(context.getString(R.string.force_iframe_key), true);
    }

    public boolean isAlarmSwitchOn() {
        return preferences.getBoolean(context.getString(R.string.alarm_switch_key), true);
    }

    public int getMotionDetectSensitivity() {
        return Integer.valueOf(preferences.getString(context.getString(R.string.motion_detect_sensitivity_key), "0"));
    }

    public int getVoiceDetectSensitivity() {
        return Integer.valueOf(preferences.getString(context.getString(R.string.voice_detect_sensitivity_key), "0"));
    }

    public int getAlarmFrequencyLevel() {
        return Integer.valueOf(preferences.getString(context.getString(R.string.alarm_frequency_level_key), "0"));
    }

    public boolean isAlarmPromptSwitchOn() {
        return preferences.getBoolean(context.getString(R.string.alarm_prompt_switch_key), true);
    }

    public int getStorageStatus() {
        return Integer.valueOf(preferences.getString(context.getString(R.string.storage_status_key), "0"));
    }

    public float getStorageTotalCapacity() {
        // Capacities are stored as floats, so no string parsing is involved; a missing key reads
        // as 0.
        return preferences.getFloat(context.getString(R.string.storage_total_capacity_key), 0);
    }

    public float getStorageRemainCapacity() {
        return preferences.getFloat(context.getString(R.string.storage_remain_capacity_key), 0);
    }

    public int getStorageRecordMode() {
        return Integer.valueOf(preferences.getString(context.getString(R.string.storage_record_mode_key), "0"));
    }

    /**
     * Whether the live stream is asked for the low-latency way; off unless set.
     */
    public boolean isLiveOptionEnabled() {
        return preferences.getBoolean("live_option", false);
    }

    /**
     * The definition last chosen on the live page, or the default given when none was saved.
     */
    public int getSavedQuality(String defaultValue) {
        // defaultValue must itself parse as an integer: with nothing saved, "1" yields 1.
        return Integer.valueOf(preferences.getString("saved_quality", defaultValue));
    }

    public boolean isDebugMode() {
        return preferences.getBoolean(context.getString(R.string.debug_mode), true);
    }

    public void resetPreferences() {
        // The debug flag is read before the clear so that it survives the reset.
        boolean isDebug = isDebugMode();
        // clear removes every key in the file, including the literal keys and any written by other
        // code through this editor.
        editor.clear().commit();
        // Only the debug key is reported to listeners; the keys removed by clear produce no
        // notification.
        setDebugMode(isDebug);
    }

    public void setImageFlipStatus(int status) {
        // Integers are stored as their decimal string, so 3 becomes "3" and the matching getter
        // parses it back.
        editor.putString(context.getString(R.string.image_flip_status_key), "" + status)
                .commit();
        notifyListeners(context.getString(R.string.image_flip_status_key));
    }

    public void setAlarmSwitch(boolean value) {
        editor.putBoolean(context.getString(R.string.alarm_switch_key), value)
                .commit();
        notifyListeners(context.getString(R.string.alarm_switch_key));
    }
    public void setVoiceDetectSensitivity(int level) {
        editor.putString(context.getString(R.string.voice_detect_sensitivity_key), "" + level)
                .commit();
        notifyListeners(context.getString(R.string.voice_detect_sensitivity_key));
    }
    public void setAlarmFrequencyLevel(int level) {
        editor.putString(context.getString(R.string.alarm_frequency_level_key), "" + level)
                .commit();
        notifyListeners(context.getString(R.string.alarm_frequency_level_key));
    }

    public void setStorageStatus(int status) {
        editor.putString(context.getString(R.string.storage_status_key), "" + status)
                .commit();
        notifyListeners(context.getString(R.string.storage_status_key));
    }
    public void setStorageRecordMode(int status) {
        editor.putString(context.getString(R.string.storage_record_mode_key), "" + status)
                .commit();
        notifyListeners(context.getString(R.string.storage_record_mode_key));
    }

    public boolean isMicSwitchOn() {
        return preferences.getBoolean(context.getString(R.string.mic_switch_key), true);
    }

    public void setSpeakerSwitch(boolean value) {
        editor.putBoolean(context.getString(R.string.speaker_switch_key), value)
                .commit();
        notifyListeners(context.getString(R.string.speaker_switch_key));
    }
    public boolean isSpeakerSwitchOn() {
        return preferences.getBoolean(context.getString(R.string.speaker_switch_key), true);
    }

    public void setEncryptSwitch(boolean value) {
        editor.putBoolean(context.getString(R.string.encrypt_switch_key), value)
                .commit();
        notifyListeners(context.getString(R.string.encrypt_switch_key));
    }

    public void setMotionDetectSensitivity(int level) {
        editor.putString(context.getString(R.string.motion_detect_sensitivity_key), "" + level)
                .commit();
        notifyListeners(context.getString(R.string.motion_detect_sensitivity_key));
    }
    public void setAlarmPromptSwitch(boolean value) {
        editor.putBoolean(context.getString(R.string.alarm_prompt_switch_key), value)
                .commit();
        notifyListeners(context.getString(R.string.alarm_prompt_switch_key));
    }
    public void setDebugMode(boolean value) {
        editor.putBoolean(context.getString(R.string.debug_mode), value)
                .commit();
        notifyListeners(context.getString(R.string.debug_mode));
    }

    public void setStatusLightSwitch(boolean value) {
        editor.putBoolean(context.getString(R.string.status_light_switch_key), value)
                .commit();
        notifyListeners(context.getString(R.string.status_light_switch_key));
    }

    public void addListener(PreferenceChangeListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }
    /**
     * Receives the key string resolved from the resource, the same one the getters look up.
     */
    public interface PreferenceChangeListener {
        void onPreferenceChanged(String key);
    }

    public void setStreamVideoQuality(int quality) {
        // commit writes to disk on the calling thread before the listeners are told.
        editor.putString(context.getString(R.string.stream_video_quality_key), ""+quality).commit();
        notifyListeners(context.getString(R.string.stream_video_quality_key));
    }

    public void setSubStreamVideoQuality(int quality) {
        editor.putString(context.getString(R.string.subStream_video_quality_key), ""+quality).commit();
        notifyListeners(context.getString(R.string.subStream_video_quality_key));
    }

    public void setMicSwitch(boolean isOn) {
        editor.putBoolean(context.getString(R.string.mic_switch_key), isOn).commit();
        notifyListeners(context.getString(R.string.mic_switch_key));
    }

    public void setStorageRemainCapacity(float remain) {
        editor.putFloat(context.getString(R.string.storage_remain_capacity_key), remain).commit();
        notifyListeners(context.getString(R.string.storage_remain_capacity_key));
    }

    public void setDayNightMode(int mode) {
        editor.putString(context.getString(R.string.day_night_mode_key), ""+mode).commit();
        notifyListeners(context.getString(R.string.day_night_mode_key));
    }

    public void setAlarmNotifySettings(String settings) {
        // The settings string is stored exactly as given, with no parsing.
        editor.putString(context.getString(R.string.alarm_notify_settings_key), settings).commit();
        notifyListeners(context.getString(R.string.alarm_notify_settings_key));
    }

    public int getStreamVideoQuality(String defaultQuality) {
        // Same key as getStreamVideoQuality(), but the caller picks the default, which must parse
        // as an integer.
        return Integer.valueOf(preferences.getString(context.getString(R.string.stream_video_quality_key), defaultQuality));
    }

    public void setStorageTotalCapacity(float capacity) {
        editor.putFloat(context.getString(R.string.storage_total_capacity_key), capacity).commit();
        notifyListeners(context.getString(R.string.storage_total_capacity_key));
    }

}
