/*
 * Copies numeric React Native arrays into float arrays, narrowing each double to a float.
 */
package com.aliyun.alink.sdk.rn.external;

import com.facebook.react.bridge.ReadableArray;

import javax.annotation.Nullable;

public class ReadableArrayUtils {
    @Nullable
    public static float[] toFloatArray(@Nullable ReadableArray readableArray) {
        // A null input yields null.
        if (readableArray != null) {
            float[] array = new float[readableArray.size()];
            copyToFloats(readableArray, array);
            return array;
        }
        return null;
    }

    public static int copyToFloats(ReadableArray readableArray, float[] array) {
        int size = readableArray.size();
        // At most array.length values are copied. The return value is the source's full size, so 5
        // values copied into a 3-slot array fill 3 slots and return 5.
        if (size> array.length) {
            size = array.length;
        }
        for (int i = 0; i < size; i++) {
            array[i] = (float) readableArray.getDouble(i);
        }
        return readableArray.size();
    }
}
