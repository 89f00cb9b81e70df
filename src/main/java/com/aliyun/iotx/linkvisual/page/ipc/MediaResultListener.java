/*
 * Receives AsyncMediaHandler results on its thread: record-start status, snapshot results, and
 * record-stop results with the caller's Bundle.
 */
package com.aliyun.iotx.linkvisual.page.ipc;

import android.graphics.Bitmap;
import android.os.Bundle;

public interface MediaResultListener {

    void onMediaDone(int requestCode, int status);
    void onMediaResult(int requestCode, int status, Bitmap bitmap, String path);
    void onMediaResultExtra(int requestCode, int status, Bitmap bitmap, String path, Bundle extras);
}
