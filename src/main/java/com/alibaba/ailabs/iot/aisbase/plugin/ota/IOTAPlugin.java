package com.alibaba.ailabs.iot.aisbase.plugin.ota;

/**
 * Updates a device's firmware over its link: the firmware file is sent to the device in pieces,
 * the device checks it and restarts with the new version.
 */
public interface IOTAPlugin {

    enum OTAState {
        PREPARING,
        TRANSFERRING,
        VERIFYING,
        FINISHED,
        FAILED
    }

    /** The update of one device: progress is (total bytes, bytes sent); success gives the new version. */
    interface IOTAActionListener {
        void onSuccess(String version);

        void onFailed(int errorCode, String errorMessage);

        void onProgress(int total, int current);

        void onStateChanged(OTAState otaState);
    }

    /** The download of a firmware file: progress is (total bytes, bytes read); completion gives the file's path. */
    interface IFirmwareDownloadListener {
        void onDownloadStart();

        void onFailed(int errorCode, String errorMessage);

        void onProgress(int total, int current);

        void onComplete(String firmwareFilePath);
    }

    void startOTA(String firmwareFilePath, String version, IOTAActionListener listener);

    void stopOTA();
}
