// Stand-in for the crash-report SDK's native bridge. There is no native library on this host: a native crash the
// debug page asks for is thrown as an Error on the calling thread instead.
package com.uc.crashsdk;

public final class JNIBridge {

    private JNIBridge() {
    }

    public static void nativeCrash(int type, int flag) {
        throw new Error("native crash requested (type " + type + ", flag " + flag + ")");
    }
}
