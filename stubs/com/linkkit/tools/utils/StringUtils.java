// Stand-in for the device SDK tools' StringUtils: the int in a string (surrounding blanks allowed), 0 where there is
// none.
package com.linkkit.tools.utils;

public final class StringUtils {

    private StringUtils() {
    }

    public static int getIntFromString(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
