/*
 * Converts between dp or sp and pixels using the display's scaled density, after first snapping it
 * up to one of the buckets 1, 1.5, 2 or 3.
 */
package com.aliyun.iot.aep.Util;

import android.content.Context;

public class DensityUtil {


    /**
     * 生成dp与px相互转换的工具类
     */

    //获得当前屏幕密度
    public static float getScale(Context context) {
        float density = context.getResources().getDisplayMetrics().scaledDensity;
        return findScale(density);
    }

    /**
     * Rounds up to the next bucket, so 0.75 becomes 1 and 2.625 becomes 3; densities above 3 are
     * returned unchanged.
     */
    public static float findScale(float density) {
        float finalScale = density;
        if (density <= 1.0) finalScale = 1;
        else if (density <= 1.5) finalScale = (float) 1.5;
        else if (density <= 2.0) finalScale = 2;
        else if (density <= 3.0) finalScale = 3;
        return finalScale;
    }

    /**
     * dp转为px
     */
    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds to the nearest value for positive inputs: 7dp at
        // scale 1.5 is 10.5, giving 11px.
        return (int) (dpValue * getScale(context) + 0.5f);
    }

    /**
     * px转为dp
     */
    public static int px2dip(Context context, float pxValue) {
        return (int) (pxValue / getScale(context) + 0.5f);
    }

    /**
     * sp转为px
     */
    public static int sp2px(Context context, float spValue) {
        return (int) (spValue * getScale(context) + 0.5f);
    }

    /**
     * px转为sp
     */
    public static int px2sp(Context context, float pxValue) {
        return (int) (pxValue / getScale(context) + 0.5f);
    }
}
