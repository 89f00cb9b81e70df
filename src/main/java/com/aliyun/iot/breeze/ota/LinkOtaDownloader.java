/*
 * Downloads an OTA firmware file on a background thread into a "firmware" directory under the
 * Breeze data directory and checks it against the expected MD5. The constructor deletes and
 * recreates that directory, so files from earlier downloads are gone before startDownload runs.
 * startDownload reuses a file with the expected name if its MD5 matches; otherwise it streams the
 * URL into a .tmp file, renames it to the final name and checks the MD5. The listener gets 0 on
 * success, 603 on cancel, MD5 mismatch or a thrown Error, and 604 on an I/O failure.
 */
package com.aliyun.iot.breeze.ota;

import android.text.TextUtils;
import android.util.Log;

import com.aliyun.iot.aep.component.bundlemanager.BundleFileUtils;
import com.aliyun.iot.ble.util.Util;
import com.aliyun.iot.breeze.Breeze;
import com.aliyun.iot.breeze.ota.entity.FirmwareInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.atomic.AtomicBoolean;

public class LinkOtaDownloader {
    public static final String TAG = "LinkOtaDownloader";
    /**
     * Set by cancel on the caller's thread and read by the download thread between reads, hence
     * atomic.
     */
    public AtomicBoolean mCanceled;

    public static final boolean DEBUG_LOCAL = true;
    public File mFirmwareDir;
    public File mFile;
    public FirmwareInfo mFirmwareInfo;
    public IDownlodListener mListener;

    /**
     * When true, skips only the MD5 check after a fresh download; the reuse path still compares
     * MD5s.
     */
    public static boolean IGNORE_MD5_CHECK;
    /**
     * Bytes read per chunk; progress is reported once per chunk.
     */
    public final int READ_SIZE = 1024;
    public interface IDownlodListener {
        int CODE_ERROR = -1;
        int CODE_SUCCESS = 0;

        // code: CODE_SUCCESS, CODE_ERROR
        // msg:
        public void onResult(int code, String msg);
        // done / total
        public void OnProgress(int done, int total);
    }

    public LinkOtaDownloader(FirmwareInfo firmware, IDownlodListener listener) {
        mFirmwareInfo = firmware;
        mListener = listener;

        mCanceled = new AtomicBoolean(false);

        // Required because createDir reads the data directory through Breeze.getInstance(null).
        Breeze.assureHasInitilized();

        // Creates the directory, deletes it with all its contents, then creates it again empty;
        // cleanDownloadData needs mFirmwareDir already set.
        mFirmwareDir = createDir();
        cleanDownloadData();
        mFirmwareDir = createDir();
    }

    public void cancel() {
        mCanceled.set(true);
    }

    public void cleanDownloadData() {
        deleteRecursive(mFirmwareDir);
    }

    public File createDir() {
        File firmwareDir = new File(Breeze.getInstance(null).getDataDir(), "firmware");
        firmwareDir.mkdir();
        return firmwareDir;
    }

    /**
     * Deletes children before their directory because File.delete does not remove a non-empty
     * directory.
     */
    public void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            File[] files = fileOrDirectory.listFiles();
            for (File child : files)
                deleteRecursive(child);
        }
        fileOrDirectory.delete();
    }

    public File getFirmwarFile() {
        return mFile;
    }

    public void startDownload() {
        Thread t = new Thread() {
            @Override
            public void run() {
                super.run();

                // Runs once; the break after a verified cached file skips the download.
                do {
                    if (mFirmwareInfo == null) {
                        Log.w(TAG, "null firmware info.");
                        return;
                    }

                    Log.d(TAG, "try to download info:" + mFirmwareInfo);
                    String localFileName = mFirmwareInfo.localFileName();

                    if (TextUtils.isEmpty(localFileName)) {
                        Log.w(TAG, "can not calculate file name.");
                        return;
                    }

                    File downloadedFile = new File(mFirmwareDir, localFileName);
                    if (downloadedFile.exists()) {
                        String md5 = Util.md5(downloadedFile);
                        Log.d(TAG, "server md5:" + mFirmwareInfo.md5);
                        Log.d(TAG, "local  md5:" + md5);
                        // Compares case-insensitively by upper-casing both sides;
                        // mFirmwareInfo.md5 must not be null.
                        if (md5.toUpperCase().equals(mFirmwareInfo.md5.toUpperCase())) {
                            // 验证通过
                            Log.v(TAG, "file has downloaded successfully, file:" + downloadedFile);
                            mFile = downloadedFile;
                            mListener.onResult(0, "");
                            break;
                        } else {
                            Log.w(TAG, "file content md5 unmatch, delete it. file:" + downloadedFile);
                            // A mismatched file is removed so the download writes a fresh copy.
                            downloadedFile.delete();
                        }
                    }
                    download(mFirmwareInfo.url);
                }while(false);
            }

            // Streams the firmware URL into a temporary file and reports the outcome through the
            // listener.
            private void download(String url) {
                Log.d(TAG, "download url:" + url);
                InputStream is = null;
                FileOutputStream fos = null;
                File file = new File(mFirmwareDir, mFirmwareInfo.localFileName());
                // Writing to .tmp first means the final name only receives a stream that was read
                // to its end.
                File tmp = new File(mFirmwareDir, mFirmwareInfo.localFileName() + ".tmp");
                file.delete();
                try {
                    URL _url = new URL(url);
                    URLConnection urlConnection = _url.openConnection();
                    urlConnection.connect();
                    is = urlConnection.getInputStream();
                    fos = new FileOutputStream(tmp);
                    byte[] buff=new byte[READ_SIZE];
                    int total = 0;
                    // Cancel is checked before each read, so it takes effect after at most one
                    // more chunk of up to READ_SIZE bytes.
                    while(mCanceled.get() ==false){
                        int got=is.read(buff);
                        if(got == -1)
                            break;
                        else{
                            fos.write(buff, 0, got);
                            total += got;
                            // Reports the running byte count against the expected size: three full
                            // chunks report 1024, 2048 and 3072.
                            mListener.OnProgress(total,mFirmwareInfo.size);
                            Log.v(TAG, "download: " + total + "/" + mFirmwareInfo.size);
                        }
                    }
                    is.close();
                    fos.flush();
                    fos.close();

                    // On cancel the temporary file is deleted, 603 is reported and no rename
                    // happens.
                    if (mCanceled.get()) {
                        Log.d(TAG, "download has cancled.");
                        mListener.onResult(603, "download has canceled.");
                        tmp.delete();
                        return;
                    }
                    tmp.renameTo(file);
                    Log.d(TAG, "rename file:" + file + " exist?" + file.exists());
                    mFile = file;

                    Log.d(TAG, "ota file is ready. file:" + mFile);
                    String localMd5 = Util.md5(mFile);
                    // The MD5 is taken over the renamed file; on a mismatch mFile still points to
                    // that file and 603 is reported.
                    if (!IGNORE_MD5_CHECK && mFirmwareInfo.md5.equalsIgnoreCase(localMd5) == false) {
                        Log.w(TAG, "md5 check unmatch. expected:" + mFirmwareInfo.md5 + " but actual:" + localMd5);
                        mListener.onResult(603, "ota md5 don't match.");
                        return;
                    }
                    Log.d(TAG, "md5 check match.");
                    mListener.onResult(0, "");
                } catch (IOException e) {
                    e.printStackTrace();
                    BundleFileUtils.closeQuietly(is);
                    BundleFileUtils.closeQuietly(fos);
                    tmp.delete();
                    mListener.onResult(604, e.getMessage());
                } catch (Error e) {
                    e.printStackTrace();
                    mListener.onResult(603, e.getMessage());
                } finally {
                    BundleFileUtils.closeQuietly(is);
                    BundleFileUtils.closeQuietly(fos);
                }

            }
        };

        t.start();
    }

}
