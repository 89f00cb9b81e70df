/* Stands in for the account SDK (sign-in service) the account pages build on; its service is the cloud stand-in. */
package com.alibaba.sdk.android.openaccount.util;

import android.os.Build;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** What the account service is told about the device a request comes from. */
public class OpenAccountRiskControlContext {
    public static Map<String, Object> buildRiskContext() {
        Map<String, Object> context = new HashMap<String, Object>();
        context.put("model", Build.MODEL);
        context.put("osVersion", Build.VERSION.RELEASE);
        context.put("locale", Locale.getDefault().toString());
        return context;
    }
}
