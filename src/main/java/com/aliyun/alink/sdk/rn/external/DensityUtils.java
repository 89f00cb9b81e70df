/*
 * Converts density-independent pixels to physical pixels using the context's display metrics; for
 * example, 10 dip on a screen with density 2.0 gives 20.0.
 */
package com.aliyun.alink.sdk.rn.external;

import android.content.Context;
import android.util.TypedValue;

public class DensityUtils {

    public static double dipToPx(Context context, float dipValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue,
                context.getResources().getDisplayMetrics());
    }

}
