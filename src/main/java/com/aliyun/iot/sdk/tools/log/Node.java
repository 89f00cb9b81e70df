/*
 * Represents one stage of a Record: a tag, a status and a start and end time, plus the LogEntries
 * logged during the stage. start moves the status from "NONE" to "RUNNING", and end moves it to
 * "DONE". Each call records its own timestamp.
 */
package com.aliyun.iot.sdk.tools.log;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 阶段性数据记录
 */
public class Node implements Parcelable {
    public String tag;
    public String status;
    public long startTime;
    public long endTime;
    public List<LogEntry> datas;

    public Node(String tag) {
        this.tag = tag;
        this.status = "NONE";
        this.datas = new ArrayList<>();
    }

    public void end() {
        this.endTime = System.currentTimeMillis();
        this.status = "DONE";
    }

    /**
     * 持续时长
     */
    public long duration() {
        // Zero means the time was never set. The method returns -1 when either time is missing or
        // the end is before the start; for example, start 1000 and end 1250 give 250. Calling end
        // without start also gives -1.
        if (startTime == 0 || endTime == 0) {
            return -1;
        }

        if (endTime < startTime) {
            return -1;
        }
        return endTime - startTime;
    }

    public List<LogEntry> getDatas() {
        // The view is read-only but backed by the live list, so it shows entries recorded later.
        return Collections.unmodifiableList(datas);
    }

    public String getStatus() {
        return status;
    }

    public String getTag() {
        return tag;
    }

    public void record(byte level, String content) {
        this.datas.add(new LogEntry(level, content));
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void start() {
        this.startTime = System.currentTimeMillis();
        this.status = "RUNNING";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (tag, datas, status, startTime, endTime) must match the reads in the
        // private constructor.
        dest.writeString(this.tag);
        // writeTypedList pairs with createTypedArrayList(LogEntry.CREATOR) on the read side.
        dest.writeTypedList(this.datas);
        dest.writeString(this.status);
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
    }

    private Node(Parcel in) {
        this.tag = in.readString();
        this.datas = in.createTypedArrayList(LogEntry.CREATOR);
        this.status = in.readString();
        this.startTime = in.readLong();
        this.endTime = in.readLong();
    }

    public static final Parcelable.Creator<Node> CREATOR = new Parcelable.Creator<Node>() {
        @Override
        public Node createFromParcel(Parcel source) {
            return new Node(source);
        }

        @Override
        public Node[] newArray(int size) {
            return new Node[size];
        }
    };
}
