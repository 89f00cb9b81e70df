package com.aliyun.iot.uploadlog;

import java.util.ArrayList;
import java.util.List;

/**
 * Records the app's device log lines while the user reproduces a problem; the recording is
 * uploaded from UploadLogActivity or discarded from the recording popup.
 */
public class RecordDeviceLogManager {

    public static final int MAX_LINES = 5000;

    public final List<String> lines = new ArrayList<>();
    public boolean recording = false;

    public static final class SINGLETON {
        public static final RecordDeviceLogManager INSTANCE = new RecordDeviceLogManager();
    }

    public static RecordDeviceLogManager getInstance() {
        return SINGLETON.INSTANCE;
    }

    public synchronized void start() {
        recording = true;
        UploadLogActivity.isShowPop = true;
    }

    public synchronized boolean isRecording() {
        return recording;
    }

    public synchronized void record(String line) {
        if (!recording || line == null) {
            return;
        }
        if (lines.size() >= MAX_LINES) {
            lines.remove(0);
        }
        lines.add(line);
    }

    /**
     * @param discard true when the user gave the recording up (it is cleared next), false when it
     *                is uploaded
     */
    public synchronized void stop(boolean discard) {
        recording = false;
        UploadLogActivity.isShowPop = false;
    }

    public synchronized void clear() {
        lines.clear();
    }

    public synchronized List<String> getLines() {
        return new ArrayList<>(lines);
    }
}
