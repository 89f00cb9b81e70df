/*
 * Accumulates log bytes in one heap ByteBuffer of fixed capacity, whose position is the number of
 * bytes cached. Callers check isMemoryFull before add, read a copy with getCachedBuffer, then call
 * clear to reuse the whole capacity.
 */
package com.aliyun.alink.linksdk.logextra.storage;

import com.aliyun.alink.linksdk.tools.ALog;

import java.nio.ByteBuffer;

/**
 * 字节流内存缓存
 */
public class BytesMemoryCache {
    public static final String TAG = "[logextra]BytesMemoryCache";

    public int mMaxCacheSize;
    public ByteBuffer mByteBuffer;

    public BytesMemoryCache() {
        // 74*1024 gives a default capacity of 75776 bytes.
        this(74*1024);
    }

    public BytesMemoryCache(int maxSize) {
        mByteBuffer = ByteBuffer.allocate(maxSize);
        mMaxCacheSize = maxSize;
    }

    /**
     * @param  data 添加的字节数组
     */
    public void add(byte[] data) {
        if (data == null || data.length < 1) {
            ALog.d(TAG, "add data empty");
            return;
        }

        // put throws BufferOverflowException if data exceeds the remaining space, so callers must
        // check isMemoryFull first.
        mByteBuffer.put(data);
    }

    /**
     * 清空缓存
     */
    public void clear() {
        mByteBuffer.clear();
    }

    /**
     * 获取缓存的数据
     * @return null or byte array
     */
    public byte[] getCachedBuffer() {
        byte[] bytes = null;
        try {
            int len = mByteBuffer.position();
            bytes = new byte[len];
            // Absolute get(i) reads bytes 0 to position-1 without moving the position, so the
            // cache keeps its contents after the copy.
            for (int i = 0; i < len; i++) {
                bytes[i] = mByteBuffer.get(i);
            }
        } catch (Exception e) {
            ALog.e(TAG, "getCachedBuffer e:"+e.toString());
            return null;
        }
        return bytes;
    }

    public int getCachedSize() {
        return mByteBuffer.position();
    }

    /**
     * 内存是否满了，不能放下新塞进来的内容
     * @param usedLen
     * @return
     */
    public boolean isMemoryFull(int usedLen) {
        return usedLen > mByteBuffer.remaining();
    }

}
