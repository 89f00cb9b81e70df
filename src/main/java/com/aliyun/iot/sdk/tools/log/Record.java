/*
 * Holds one plugin visit: the plugin id, start and end times, a flat list of every message and
 * stage Nodes in the order they were first added. record routes each message to the node named by
 * the part of its tag before the first underscore. It starts or ends that node when the full tag
 * ends in "start" or "end".
 */
package com.aliyun.iot.sdk.tools.log;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 插件状态数据
 */
public class Record implements Parcelable {
    public String pluginId;
    public long startTime;
    public long endTime;
    public List<LogEntry> messages;
    /**
     * LinkedHashSet keeps insertion order. Node defines no equals or hashCode, so the set compares
     * by identity, and re-adding a node it already holds leaves that node's position unchanged.
     */
    public Set<Node> nodes;

    public Record() {
        this.messages = new ArrayList<>();
        this.nodes = new LinkedHashSet<>(5);
    }

    public long getEndTime() {
        return endTime;
    }

    public Set<Node> getNodes() {
        return Collections.unmodifiableSet(nodes);
    }

    public String getPluginId() {
        return pluginId;
    }

    public long getStartTime() {
        return startTime;
    }

    public List<LogEntry> readMessage() {
        return Collections.unmodifiableList(messages);
    }

    public Node readNode(String tag) {
        // The regex removes everything from the first underscore, so "bundle_start" becomes
        // "bundle" and a tag without an underscore is unchanged. Matching against node tags
        // ignores case.
        tag = tag.replaceAll("_.*", "");
        for (Node node : nodes) {
            if (tag.equalsIgnoreCase(node.getTag())) {
                return node;
            }
        }
        // The new node is not added here; record adds it to the set after logging.
        return new Node(tag);
    }

    public void record(byte level, String tag, String message) {
        Node node = readNode(tag);
        // The check uses the full tag, because only readNode's own copy was shortened.
        // "bundle_start" starts the node "bundle", "bundle" only logs to it, and "bundle_end" ends
        // it.
        if (tag.endsWith("start")) {
            node.start();
        }

        node.record(level, message);

        if (tag.endsWith("end")) {
            node.end();
        }

        nodes.add(node);
        // Each message is stored twice: in its node and in this flat list, which keeps the overall
        // order across stages.
        messages.add(new LogEntry(level, message));
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setPluginId(String pluginId) {
        this.pluginId = pluginId;
    }

    /**
     * 设置开始时间
     *
     * @param startTime 开始时间
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        dest.writeString(this.pluginId);
        dest.writeTypedList(this.messages);
        // The set is copied to a list for the Parcel, keeping its order, and is rebuilt as a
        // LinkedHashSet when read back.
        dest.writeTypedList(new ArrayList<>(this.nodes));
    }

    private Record(Parcel in) {
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        this.pluginId = in.readString();
        this.messages = in.createTypedArrayList(LogEntry.CREATOR);
        this.nodes = new LinkedHashSet<>(in.createTypedArrayList(Node.CREATOR));
    }

    public static final Parcelable.Creator<Record> CREATOR = new Parcelable.Creator<Record>() {
        @Override
        public Record createFromParcel(Parcel source) {
            return new Record(source);
        }

        @Override
        public Record[] newArray(int size) {
            return new Record[size];
        }
    };
}
