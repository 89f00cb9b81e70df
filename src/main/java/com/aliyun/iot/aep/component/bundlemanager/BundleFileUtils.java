/*
 * Provides the bundle manager's file helpers: Okio-based reading and writing, fastjson parsing of
 * JSON files, deleting and moving file trees, and checking that a bundle directory has the
 * expected layout. Failures are returned as Result codes rather than thrown: 351 for a missing
 * file and 350 for read, write or parse errors. readFileAsList and readFileAsObject build on
 * readText. saveToCache builds on writeText and always targets BundleFiles.cacheConfigFile().
 */
package com.aliyun.iot.aep.component.bundlemanager;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.component.bundlemanager.bean.Result;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class BundleFileUtils {

    /**
     * Creates any missing parent directories, then drains the whole source into the file. Both
     * streams are closed in finally, so the caller must not reuse the source afterwards. Any
     * exception becomes code 350 carrying the exception message.
     */
    public static Result<String> saveSource(BufferedSource source, File file) {
        BufferedSink bufferedSink = null;
        try {
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            bufferedSink = Okio.buffer(Okio.sink(file));
            bufferedSink.writeAll(source);
            bufferedSink.flush();
            return Result.success();
        } catch (Exception e) {
            e.printStackTrace();
            return Result.failure(350, e.getMessage());
        } finally {
            Util.closeQuietly(bufferedSink);
            // The source is closed even on success; ZipBundleExtractor relies on this to release
            // each entry stream it passes in.
            Util.closeQuietly(source);
        }
    }

    /**
     * A missing file returns 351 without opening anything. Otherwise the whole file is read into
     * memory as UTF-8.
     */
    public static Result<String> readText(File file) {
        BufferedSource bufferedSource = null;
        try {
            if (!file.exists()) {
                return Result.failure(351, "file not exits!  file:" + file.getAbsolutePath());
            }
            bufferedSource = Okio.buffer(Okio.source(file));
            return Result.success(bufferedSource.readUtf8());
        } catch (IOException e) {
            e.printStackTrace();
            return Result.failure(350, e);
        } finally {
            closeQuietly(bufferedSource);
        }
    }

    /**
     * A null or nonexistent target is a no-op; directories are handed to deleteRecursively.
     */
    public static void deleteFile(File target) {

        if (target != null && target.exists()) {
            if (target.isDirectory()) {
                deleteRecursively(target);
            } else {
                target.delete();
            }
        }
    }

    /**
     * Works depth first, because File.delete fails on a non-empty directory. Any exception,
     * including one from a directory that cannot be listed, is only printed and stops the walk,
     * leaving the remaining entries in place.
     */
    public static void deleteRecursively(File targetDir) {

        try {
            File[] files = targetDir.listFiles();

            for (File file : files) {

                if (file.isDirectory()) {
                    deleteRecursively(file);
                } else {
                    file.delete();
                }
            }
            // The directory itself goes last, once its children are gone.
            targetDir.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A 351 for a missing file, a 350 read error and empty content all collapse into the same 350
     * message, and parse exceptions also give 350. Callers can only tell success from failure.
     */
    public static <T> Result<List<T>> readFileAsList(File file, Class<T> clazz) {

        try {
            Result<String> content = BundleFileUtils.readText(file);
            if (content.code != 200 || TextUtils.isEmpty(content.result)) {
                return Result.failure(350, "result cant not empty");
            } else {
                return Result.success(JSON.parseArray(content.result, clazz));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return Result.failure(350, e);
        }
    }

    public static Result saveToCache(String jsonStr) {
        return BundleFileUtils.writeText(BundleFiles.cacheConfigFile(), jsonStr);
    }

    /**
     * Returns true only for an existing directory holding non-empty regular files describe.json
     * and package.json plus a "resource" entry with at least one child. For example, a directory
     * whose resource folder is empty returns false.
     */
    public static boolean isValidBundle(File extraBundleDir) {
        if (extraBundleDir == null) {
            return false;
        }

        if (!extraBundleDir.exists()) {
            return false;
        }

        if (extraBundleDir.isFile()) {
            return false;
        }

        File extraBundleResource = new File(extraBundleDir, "resource");
        File extraBundleDescribe = new File(extraBundleDir, "describe.json");
        File extraBundlePackage = new File(extraBundleDir, "package.json");

        // Because && short-circuits, resource.list() runs only after every other check has passed.
        boolean valid = extraBundleResource.exists()
                && extraBundleDescribe.exists() && extraBundleDescribe.isFile() && extraBundleDescribe.length() != 0
                && extraBundlePackage.exists() && extraBundlePackage.isFile() && extraBundlePackage.length() != 0
                && extraBundleResource.list().length != 0;

        return valid;
    }

    /**
     * Overwrites the file from the start. Unlike saveSource it creates no parent directories, so
     * the parent must already exist.
     */
    public static Result writeText(File file, String text) {
        BufferedSink bufferedSink = null;
        try {
            bufferedSink = Okio.buffer(Okio.sink(file));
            bufferedSink.writeUtf8(text);
            bufferedSink.flush();
            return Result.success();
        } catch (IOException e) {
            e.printStackTrace();
            return Result.failure(350, e);
        } finally {
            Util.closeQuietly(bufferedSink);
        }
    }

    public static <T> Result<T> readFileAsObject(File file, Class<T> clazz) {
        try {
            Result<String> content = BundleFileUtils.readText(file);
            if (content.code != 200 || TextUtils.isEmpty(content.result)) {
                return Result.failure(350, "result cant not empty");
            } else {
                return Result.success(JSON.parseObject(content.result, clazz));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return Result.failure(350, e);
        }
    }

    /**
     * Mirrors the tree of from under to. mkdir creates a single level only, so the parent of to
     * must already exist. Files are handed to copyFile, which moves rather than copies them.
     */
    public static void copyRecursively(File from, File to) {

        if (from.isDirectory()) {
            if (!to.exists()) {
                to.mkdir();
            }

            for (String child : from.list()) {
                copyRecursively(new File(from, child), new File(to, child));
            }
        } else {
            copyFile(from, to);
        }
    }

    /**
     * Moves the file with renameTo, so after a successful rename the source no longer exists. An
     * existing target is deleted first so the rename has a free destination.
     */
    public static void copyFile(File from, File to) {

        if (!from.exists()) {
            return;
        }

        if (to.exists()) {
            to.delete();
        }
        ALog.d("BundleManager", "copy file to :" + to.getAbsolutePath());
        from.renameTo(to);
    }

    /**
     * Accepts null and swallows the IOException thrown by close.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {

            }
        }
    }

    /**
     * A null or empty path returns false without touching the file system.
     */
    public static boolean fileExists(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }

        File file = new File(filePath);
        return file.exists();
    }
}
