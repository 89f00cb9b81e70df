/*
 * Collects log lines, each followed by the platform line separator, in a StringBuilder until its
 * owner drains it. Size is counted in chars, so the UTF-8 bytes from getCachedBuffer can exceed
 * mMaxCacheSize for non-ASCII text.
 */
package com.aliyun.alink.linksdk.logextra.storage;

import android.text.TextUtils;

import com.aliyun.alink.linksdk.tools.ALog;

/**
 * In-memory log buffer; its capacity is fixed at creation and reset on clear().
 */
public class MemoryCache {
    public static final String TAG = "[logextra]MemoryCache";
    public StringBuilder mStringBuilder;
    public int mMaxCacheSize;

    public MemoryCache() {
        this(1024 * 74); // 74kB;
    }

    /**
     * isMemoryFull compares against mMaxCacheSize, which is set to memorySize.
     */
    public MemoryCache(int memorySize) {
        mStringBuilder = new StringBuilder(memorySize);
        mMaxCacheSize = memorySize;
    }

    public void add(String s) {
        // Null or empty input appends nothing, not even a separator.
        if (TextUtils.isEmpty(s)) {
            ALog.d(TAG, "add data empty");
            return;
        }
        mStringBuilder.append(s).append(System.lineSeparator());
    }

    public boolean isMemoryFull(int append) {
        // True only when the sum is strictly greater: with a limit of 100 and 90 chars buffered,
        // appending 10 more is still allowed.
        if ((mStringBuilder.length() + append) > mMaxCacheSize) {
            return true;
        }
        return false;
    }

    public void clear() {
        mStringBuilder = new StringBuilder(mMaxCacheSize);
    }

    public int getCachedSize() {
        return mStringBuilder.length();
    }

    public String getCachedString() {
        return mStringBuilder.toString();
    }

    public byte[] getCachedBuffer() {
        // Stays null if encoding fails, so callers must check the result before use.
        byte[] result = null;
        try {
            result = mStringBuilder.toString().getBytes("utf-8");
        } catch (Exception e) {
            ALog.e(TAG, "getCachedBuffer e:" + e.toString());
        }
        return result;
    }
}
