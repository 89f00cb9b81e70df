package com.aliyun.iot.sdk.tools.log;

import java.util.List;

/**
 * Keeps the records of plugin page openings: one record per opening, its stages' messages.
 */
public interface Recorder {
    void startRecord(String code);

    void record(byte level, String stage, String message);

    void endRecord();

    Record currentRecord();

    List<Record> getAllRecords();
}
