package com.aliyun.iotx.linkvisual.page.ipc;

import android.text.TextUtils;

public class DigitUtils {

    /**
     * True for a whole number, with an optional minus sign; false for null, empty or anything else.
     */
    public static boolean isNumeric(String value) {
        return !TextUtils.isEmpty(value) && value.matches("-?\\d+");
    }
}
