package com.aliyun.alink.sdk.alirn;

import android.graphics.Typeface;

import com.aliyun.alink.alirn.log.RNLogHolder;
import com.facebook.react.views.text.ReactFontManager;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Makes a plugin's icon font known to React Native's text views under a family name, and forgets
 * it when the page goes.
 */
public class FontRegistrar {
    private static final String TAG = "FontRegistrar";

    public void register(String fontFamily, Typeface typeface) {
        ReactFontManager.getInstance().setTypeface(fontFamily, Typeface.NORMAL, typeface);
    }

    public void unregister(String fontFamily) {
        // React Native's font manager has no removal; its cache of families is dropped from here.
        try {
            Field cacheField = ReactFontManager.class.getDeclaredField("mFontCache");
            cacheField.setAccessible(true);
            ((Map<?, ?>) cacheField.get(ReactFontManager.getInstance())).remove(fontFamily);
        } catch (Exception e) {
            RNLogHolder.e(TAG, "can not unregister font " + fontFamily + ": " + e.getMessage());
        }
    }
}
