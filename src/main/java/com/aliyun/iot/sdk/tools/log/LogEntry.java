/*
 * Holds one log line with the process id, thread id and timestamp captured when it is constructed.
 * It implements Parcelable, so records can be passed through a Parcel. writeToParcel and the
 * Parcel constructor use the same field order: time, level, pid, tid, content. toString renders
 * the line as "time pid-tid L/content".
 */
package com.aliyun.iot.sdk.tools.log;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.Process;

import com.aliyun.iot.sdk.tools.TimeFormatter;

/**
 * 日志实体
 */
public class LogEntry implements Parcelable {
    public int pid;
    public int tid;
    public long time;
    public byte level;
    public String content;

    public LogEntry(byte level, String content) {
        this.pid = Process.myPid();
        // This is the Java thread id, not the OS thread id, narrowed from long to int.
        this.tid = (int) Thread.currentThread().getId();
        this.time = System.currentTimeMillis();
        this.content = content;
        this.level = level;
    }

    public String getContent() {
        return content;
    }

    public int getLevel() {
        return level;
    }

    public int getPid() {
        return pid;
    }

    public int getTid() {
        return tid;
    }

    public long getTime() {
        return time;
    }

    @Override
    public String toString() {
        // The time is formatted by TimeFormatter with the pattern yyyy-MM-dd HH:mm:ss:SSS.
        return TimeFormatter.formatMillis(time) + " " + pid + "-" + tid + " " + levelName(level) + "/" + content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This field order must stay identical to the reads in the Parcel constructor below, or
        // fields will be read into the wrong slots.
        dest.writeLong(this.time);
        dest.writeByte(this.level);
        dest.writeInt(this.pid);
        dest.writeInt(this.tid);
        dest.writeString(this.content);
    }

    public LogEntry(Parcel in) {
        this.time = in.readLong();
        this.level = in.readByte();
        this.pid = in.readInt();
        this.tid = in.readInt();
        this.content = in.readString();
    }

    public static final Parcelable.Creator<LogEntry> CREATOR = new Parcelable.Creator<LogEntry>() {
        @Override
        public LogEntry createFromParcel(Parcel source) {
            return new LogEntry(source);
        }

        @Override
        public LogEntry[] newArray(int size) {
            return new LogEntry[size];
        }
    };

    /**
     * Levels 0 to 4 map to V, D, I, W and E, matching the bytes Monitor dispatches. Any other
     * value prints as A.
     */
    private String levelName(int level) {
        if (level == 0) {
            return "V";
        } else if (level == 1) {
            return "D";
        } else if (level == 2) {
            return "I";
        } else if (level == 3) {
            return "W";
        } else if (level == 4) {
            return "E";
        } else {
            return "A";
        }
    }
}
