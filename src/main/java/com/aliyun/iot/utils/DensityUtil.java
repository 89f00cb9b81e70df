/*
 * Reads screen sizes and converts between dp/sp and px. Every size method goes through getDisplay,
 * which takes the WindowManager from an Activity or else from the system service. The unit
 * conversions all use getScale, which rounds scaledDensity up to a step through findScale.
 */
package com.aliyun.iot.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;

/**
 * 类说明： 设置尺寸的工具类
 */

public class DensityUtil {

    public static Display getDisplay(Context context) {
        WindowManager m;
        if (context instanceof Activity) {
            m = ((Activity) context).getWindowManager();
        } else {
            m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        // Returns null when no WindowManager is available. The size methods below use the result
        // without a check, so they need a context that yields one.
        if (m != null) {
            return m.getDefaultDisplay();
        }
        return null;
    }

    /**
     * 获取屏幕宽度(px)
     *
     * @return 宽度
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        Display d = getDisplay(context);
        // getMetrics reports the area available to the app, which can be smaller than the full
        // screen measured by getRealWidth.
        d.getMetrics(metrics);

        return metrics.widthPixels;
    }

    /**
     * 获取屏幕高度(px)
     *
     * @return 高度
     */
    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        Display d = getDisplay(context);
        d.getMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * 获取屏幕的真实宽度(px)
     *
     * @return 像素
     */
    public static int getRealWidth(Context context) {
        int widthPixels = 0;
        Display display = getDisplay(context);
        // API 17+ uses getRealMetrics. API 14–16 calls getRawWidth by reflection and falls back to
        // getScreenWidth on any exception. Below 14 the result stays 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            //新方法(4.2增加)
            DisplayMetrics metrics = new DisplayMetrics();
            display.getRealMetrics(metrics);
            widthPixels = metrics.widthPixels;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            //反射
            try {
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                widthPixels = (Integer) mGetRawW.invoke(display);
            } catch (Exception e) {
                widthPixels = getScreenWidth(context);
            }
        }
        return widthPixels;
    }

    /**
     * 获取屏幕的真实高度(px)
     *
     * @return 像素
     */
    public static int getRealHeight(Context context) {
        int heightPixels = 0;
        Display display = getDisplay(context);
        // Same three cases as getRealWidth, using getRawHeight and getScreenHeight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            //新方法(4.2增加)
            DisplayMetrics metrics = new DisplayMetrics();
            display.getRealMetrics(metrics);
            heightPixels = metrics.heightPixels;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            //反射
            try {
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                heightPixels = (Integer) mGetRawH.invoke(display);
            } catch (Exception e) {
                heightPixels = getScreenHeight(context);
            }
        }
        return heightPixels;
    }

    /**
     * 根据手机的分辨率 dp的单位 转成px(像素)
     *
     * @param context  应用的上下文
     * @param dipValue 传入值
     * @return 返回的值
     */
    public static int dip2px(Context context, float dipValue) {
        // Adding 0.5 before the int cast rounds to the nearest value for positive input. E.g.
        // scaledDensity 2.625 gives scale 3, so 10 dp gives 30.5, returned as 30.
        return (int) (dipValue * getScale(context) + 0.5f);
    }

    /**
     * 根据手机的分辨率px(像素)转成dip单位
     *
     * @param context 应用的上下文
     * @param pxValue 传入值
     * @return 返回的值
     */
    public static int px2dip(Context context, float pxValue) {
        // E.g. at scale 1.5, 45 px gives 30.5, returned as 30.
        return (int) (pxValue / getScale(context) + 0.5f);
    }

    /**
     * 这里的扩大或缩小，我们只针对1.0到3.0的放缩。低于1.0的全部变为1.0，高于3.0的保持不变
     */
    public static float getScale(Context context) {
        // scaledDensity includes the user's font size setting, so dp results change with it too.
        return findScale(context.getResources().getDisplayMetrics().scaledDensity);
    }

    // 将缩放比向上取到1、1.5、2、3之一，大于3时保持原值
    public static float findScale(float scale) {
        float num = scale;
        // E.g. 0.75 gives 1, 1.2 gives 1.5, 2.625 gives 3, and 3.5 stays 3.5.
        if (scale <= 1) {
            num = 1;
        } else if (scale > 1 && scale <= 1.5) {
            num = (float) 1.5;
        } else if (scale > 1.5 && scale <= 2) {
            num = 2;
        } else if (scale > 2 && scale <= 3) {
            num = 3;
        }
        return num;
    }

    /**
     * 根据手机的分辨率sp转成px(像素)
     */
    public static int sp2px(Context context, float spValue) {
        // Same formula as dip2px; both use the stepped scaledDensity.
        return (int) (spValue * getScale(context) + 0.5f);
    }

    /**
     * 根据手机的分辨率px(像素)转成sp单位
     */
    public static int px2sp(Context context, float pxValue) {
        return (int) (pxValue / getScale(context) + 0.5f);
    }
}
