package com.aliyun.iot.alarm;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.TimerTask;

/**
 * A device alarm pushed to the phone: what it says, the sound to play, and whether the user has
 * seen it. The newest one is kept in preferences until its popup is shown.
 */
public class Alarm implements Parcelable {

    public static final String SP_NAME = "ilop_device_alarm";

    public String id;
    public String title;
    public String content;
    public String iotId;
    /**
     * Name of a raw sound resource; empty for the default alarm sound.
     */
    public String audio;
    public long time;

    /**
     * Stops the alarm when it has rung long enough; set by the service, not sent along.
     */
    public transient TimerTask timerTask;

    public Alarm() {
    }

    protected Alarm(Parcel in) {
        id = in.readString();
        title = in.readString();
        content = in.readString();
        iotId = in.readString();
        audio = in.readString();
        time = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(iotId);
        dest.writeString(audio);
        dest.writeLong(time);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Alarm> CREATOR = new Creator<Alarm>() {
        @Override
        public Alarm createFromParcel(Parcel in) {
            return new Alarm(in);
        }

        @Override
        public Alarm[] newArray(int size) {
            return new Alarm[size];
        }
    };

    public static void saveInPreferences(Context context, Alarm alarm) {
        if (context == null || alarm == null) {
            return;
        }
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putString("id", alarm.id)
                .putString("title", alarm.title)
                .putString("content", alarm.content)
                .putString("iotId", alarm.iotId)
                .putString("audio", alarm.audio)
                .putLong("time", alarm.time)
                .putBoolean("unread", true)
                .apply();
    }

    /**
     * @return the kept alarm when its popup has not been shown yet, else null
     */
    public static Alarm checkUnreadNotification(Application application) {
        if (application == null) {
            return null;
        }
        SharedPreferences sp = application.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        if (!sp.getBoolean("unread", false)) {
            return null;
        }
        Alarm alarm = new Alarm();
        alarm.id = sp.getString("id", null);
        alarm.title = sp.getString("title", null);
        alarm.content = sp.getString("content", null);
        alarm.iotId = sp.getString("iotId", null);
        alarm.audio = sp.getString("audio", null);
        alarm.time = sp.getLong("time", 0);
        return alarm;
    }

    public static void markRead(Context context) {
        if (context == null) {
            return;
        }
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putBoolean("unread", false).apply();
    }
}
