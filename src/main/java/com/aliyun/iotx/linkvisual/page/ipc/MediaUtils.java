package com.aliyun.iotx.linkvisual.page.ipc;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The camera album's files: snapshots, downloaded pictures and recorded clips, kept in the pictures folder
 * under "linkvision".
 */
public class MediaUtils {

    public static final String ALBUM_FOLDER = "linkvision";

    public static File getAlbumDir() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), ALBUM_FOLDER);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static String getLinkvisionFilePath(String fileName) {
        return new File(getAlbumDir(), fileName).getAbsolutePath();
    }

    public static boolean isFileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    /** A snapshot, saved under the time it was taken; returns its path, or null when it could not be written. */
    public static String saveImage(Context context, Bitmap bitmap) {
        return saveImage(context, bitmap, "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    public static String saveImage(Context context, Bitmap bitmap, String fileName) {
        if (bitmap == null || TextUtils.isEmpty(fileName)) {
            return null;
        }
        File file = new File(getAlbumDir(), fileName);
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return file.getAbsolutePath();
    }

    public static Uri getImageUri(Context context, String fileName) {
        return Uri.fromFile(new File(getLinkvisionFilePath(fileName)));
    }

    /** The clip's first frame, or null when the file holds no video that can be read. */
    public static Bitmap extractVideoFrame(String path) {
        if (!isFileExists(path)) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** Copies a recorded clip into the album; returns the copy's path, or null. */
    public static String saveVideoFile(Context context, File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        File target = new File(getAlbumDir(), file.getName());
        if (target.getAbsolutePath().equals(file.getAbsolutePath())) {
            return target.getAbsolutePath();
        }
        try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            return null;
        }
        return target.getAbsolutePath();
    }
}
