/*
 * Looks up colors, drawables and strings by resource ID through the application's Resources, so
 * callers need no Context. Each call fetches Resources afresh, and an ID that does not exist makes
 * Resources throw NotFoundException.
 */
package com.aliyun.iot.ilop.page.message.utils;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.aliyun.iot.aep.sdk.framework.AApplication;

public class ResourceUtil {

    public static int getColor(int colorId){
        Resources resources = AApplication.getInstance().getResources();
        int color = resources.getColor(colorId);
        return color;
    }

    public static Drawable getDrawable(int drawableId){
        Resources resources = AApplication.getInstance().getResources();
        Drawable drawable = resources.getDrawable(drawableId);
        return drawable;
    }

    public static String getString(int stringId){
        Resources resources = AApplication.getInstance().getResources();
        String value = resources.getString(stringId);
        return value;
    }
}
