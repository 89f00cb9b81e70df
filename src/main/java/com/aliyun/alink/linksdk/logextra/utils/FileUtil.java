package com.aliyun.alink.linksdk.logextra.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Reads the log files the device log helper stored. */
public class FileUtil {
    /** The text of the file at path, or "" when there is none. */
    public static String getFileInfo(String path, Context context) throws IOException {
        File file = new File(path);
        if (!file.isFile()) {
            return "";
        }
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
