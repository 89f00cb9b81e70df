package com.alibaba.analytics.core.model;

/**
 * One analytics log: its text, its priority (higher is kept and sent first) and its time; _id is
 * its row once stored.
 */
public class LogItem {
    public long _id;
    public String priority = "3";
    public long time;
    public String content;

    public LogItem() {
    }

    public LogItem(String priority, String content) {
        this.priority = priority;
        this.content = content;
        this.time = System.currentTimeMillis();
    }

    public boolean isEmpty() {
        return content == null || content.length() == 0;
    }

    public String describe() {
        return "LogItem{_id=" + _id + ", priority=" + priority + ", time=" + time + ", content=" + content + "}";
    }
}
