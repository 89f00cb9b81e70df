/*
 * start() runs download() on a new thread named by TAG, so progress and the result reach the
 * listener on that thread and not the UI thread; download() can also be called directly to run on
 * the caller's thread. cancel() only raises a flag that the read loop checks, so a request still
 * waiting for its response is not interrupted.
 */
package com.aliyun.iot.link.ota.offline.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a firmware image to a file on a thread of its own, reports the bytes read, checks the
 * image against its MD5, and ends with onResult: 0 when the file is complete and intact, else -1.
 */
public class OtaDownloader {
    public static final String TAG = "OtaDownloader";

    public interface IDownlodListener {
        void OnProgress(int current, int total);

        void onResult(int result, String msg);
    }

    public final String url;
    public final File target;
    public final String md5;
    public final IDownlodListener listener;
    /**
     * volatile because cancel() is called from a thread other than the one running download().
     */
    public volatile boolean canceled = false;

    public OtaDownloader(String url, File target, String md5, IDownlodListener listener) {
        this.url = url;
        this.target = target;
        this.md5 = md5;
        this.listener = listener;
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        }, TAG).start();
    }

    public void cancel() {
        canceled = true;
    }

    public void download() {
        if (TextUtils.isEmpty(url)) {
            listener.onResult(-1, "no firmware url");
            return;
        }
        File parent = target.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            listener.onResult(-1, "cannot write " + parent);
            return;
        }
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                listener.onResult(-1, "download failed: HTTP " + response.code());
                return;
            }
            // OkHttp gives -1 when the server sends no length, so OnProgress then reports a total
            // of -1.
            int total = (int) response.body().contentLength();
            MessageDigest digest = MessageDigest.getInstance("MD5");
            int current = 0;
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    // Checked after each chunk is read and before it is written; the partly
                    // written file is deleted so no truncated image remains.
                    if (canceled) {
                        target.delete();
                        listener.onResult(-1, "canceled");
                        return;
                    }
                    out.write(buffer, 0, read);
                    digest.update(buffer, 0, read);
                    current += read;
                    listener.OnProgress(current, total);
                }
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // Two lowercase hex digits per byte, with a leading zero: a byte of 10 becomes
                // "0a".
                hex.append(String.format("%02x", b));
            }
            // An empty expected md5 skips the check; the expected value is lowercased so an
            // uppercase md5 still matches.
            if (!TextUtils.isEmpty(md5) && !md5.toLowerCase(Locale.ROOT).equals(hex.toString())) {
                target.delete();
                listener.onResult(-1, "md5 mismatch");
                return;
            }
            listener.onResult(0, target.getAbsolutePath());
        } catch (Exception e) {
            // Any failure, including a network error mid-download, removes the target file before
            // reporting -1.
            target.delete();
            listener.onResult(-1, e.getMessage());
        }
    }
}
