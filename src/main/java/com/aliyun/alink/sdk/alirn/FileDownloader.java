/*
 * Fetches a URL with one shared OkHttp client on a new thread per call and writes the body to a
 * sibling file ending in .download. Once the body is complete, that file is swapped into the
 * target path. The outcome reaches the listener as Success or Failed on the UI thread.
 */
package com.aliyun.alink.sdk.alirn;

import android.content.Context;

import com.aliyun.alink.alirn.log.RNLogHolder;
import com.facebook.react.bridge.UiThreadUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads one file to a given path on its own thread; the listener is told on the UI thread.
 */
public class FileDownloader {
    private static final String TAG = "FileDownloader";
    private static final FileDownloader INSTANCE = new FileDownloader();

    private final OkHttpClient client = new OkHttpClient();

    public static FileDownloader getInstance() {
        return INSTANCE;
    }

    /**
     * With a null listener the download still runs and its result is dropped.
     */
    public void download(Context context, final String url, final String path, final DownloadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final DownloadStatus status = fetch(url, path) ? DownloadStatus.Success : DownloadStatus.Failed;
                if (listener == null) {
                    return;
                }
                UiThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDownload(status);
                    }
                });
            }
        }, TAG).start();
    }

    private boolean fetch(String url, String path) {
        File target = new File(path);
        // For a path of /data/a.js, the body is written to /data/a.js.download first.
        File partial = new File(path + ".download");
        try {
            Request request = new Request.Builder().url(url).build();
            try (Response response = client.newCall(request).execute()) {
                ResponseBody body = response.body();
                // A non-2xx status or a missing body fails before the partial file is created.
                if (!response.isSuccessful() || body == null) {
                    RNLogHolder.e(TAG, "download failed: " + response.code() + " " + url);
                    return false;
                }
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(partial)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
            }
            // The file at the path is replaced only by a complete download.
            return (!target.exists() || target.delete()) && partial.renameTo(target);
        } catch (IOException | IllegalArgumentException e) {
            RNLogHolder.e(TAG, "download failed: " + e.getMessage());
            partial.delete();
            return false;
        }
    }
}
