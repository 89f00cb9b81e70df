package com.aliyun.alink.page.rn;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.io.IOException;

/**
 * The host's half of SoLoader.init (Fresco's set-up in the React Native SDK's, which the program's start runs): a
 * phone names the folder of the app's native libraries (ApplicationInfo.nativeLibraryDir), Robolectric names none;
 * here it is an empty folder of the app (the JVM loads no native library), then SoLoader's own init runs.
 */
@Implements(SoLoader.class)
public class ShadowSoLoader {

    @Implementation
    protected static void init(Context context, int flags) throws IOException {
        ApplicationInfo info = context.getApplicationInfo();
        if (info.nativeLibraryDir == null) {
            info.nativeLibraryDir = context.getDir("lib", Context.MODE_PRIVATE).getAbsolutePath();
        }
        reflector(SoLoaderReflector.class).init(context, flags);
    }

    @ForType(SoLoader.class)
    interface SoLoaderReflector {
        @Static
        @Direct
        void init(Context context, int flags);
    }
}
