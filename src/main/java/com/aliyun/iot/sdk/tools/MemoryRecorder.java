/*
 * Keeps per-plugin Records in memory, newest last, in a static list capped at 20. startRecord
 * appends a record, and record and endRecord act on whichever record is last.
 */
package com.aliyun.iot.sdk.tools;

import android.text.TextUtils;

import com.aliyun.iot.sdk.tools.log.Node;
import com.aliyun.iot.sdk.tools.log.Record;
import com.aliyun.iot.sdk.tools.log.Recorder;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 内存方式日志记录
 */
public class MemoryRecorder implements Recorder {
    /**
     * The list is static, so all instances share it. It is used as a queue: poll removes the
     * oldest record at the head, and offer appends at the tail.
     */
    public static LinkedList<Record> records = new LinkedList<>();

    @Override
    public Record currentRecord() {
        if (records.size() == 0) {
            return null;
        }
        return records.getLast();
    }

    @Override
    public void endRecord() {
        Record record = currentRecord();
        if (record == null) {
            return;
        }
        record.setEndTime(System.currentTimeMillis());
        // readNode strips "_end" and finds the "render" node that the preceding record call for
        // "render_end" added. If there is no such node, it returns a new Node that is not stored
        // in the record.
        Node node = record.readNode("render_end");
        node.end();
    }

    @Override
    public List<Record> getAllRecords() {
        return Collections.unmodifiableList(records);
    }

    @Override
    public void record(byte level, String stage, String message) {
        Record record = currentRecord();
        if (record == null) {
            return;
        }
        record.record(level, stage, message);
    }

    @Override
    public void startRecord(String code) {
        if (TextUtils.isEmpty(code)) {
            return;
        }

        if (!code.matches("link://(router|plugin){1}/\\w+$")) {
            return;
        }

        String pluginId = code.replaceAll("link://(router|plugin){1}/", "");
        //只保留最近20条记录
        while (records.size() >= 20) {
            records.poll();
        }
        Record record = new Record();
        record.setPluginId(pluginId);
        records.offer(record);
        record.setStartTime(System.currentTimeMillis());
    }
}
