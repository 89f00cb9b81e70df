/* Stands in for the account SDK (sign-in service) the account pages build on: the country list's index letter. */
package com.alibaba.sdk.android.openaccount.ui.model;

import android.text.TextUtils;

import java.util.Locale;

/** Gives the index letter a country row is filed under in the country list. */
public class GetCountryNameSort {

    /**
     * The first letter of the sort key (pinyin or the name itself), upper-cased; "#" for a key
     * that is empty or starts with anything but a Latin letter.
     */
    public String getSortLetterBySortKey(String sortKey) {
        if (TextUtils.isEmpty(sortKey)) {
            return "#";
        }
        String letter = sortKey.trim().length() == 0 ? "#" : sortKey.trim().substring(0, 1).toUpperCase(Locale.ENGLISH);
        if (letter.matches("[A-Z]")) {
            return letter;
        }
        return "#";
    }
}
