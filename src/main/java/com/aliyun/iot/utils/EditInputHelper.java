/*
 * Supplies InputFilters that strip characters from typed or pasted text, and setProhibitEmoji
 * installs both on an EditText. The emoji filter drops each character getIsEmoji flags, including
 * both halves of a surrogate pair. The second filter then drops whatever getIsSp flags. Each check
 * shows a toast every time it flags a character, so one paste with several rejected characters
 * shows several toasts.
 */
package com.aliyun.iot.utils;

import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.EditText;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.ilop.component.base.R;
import com.aliyun.iot.link.ui.component.LinkToast;

public class EditInputHelper {

    public static final String TAG = "EditInputHelper";

    public static InputFilter getInputFilterProhibitEmoji() {
        return new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                StringBuffer buffer = new StringBuffer();
                for (int i = start; i < end; i++) {
                    // Works on UTF-16 chars, not code points. E.g. U+1F600 arrives as D83D DE00;
                    // the high surrogate D83D is flagged, and i++ also skips DE00.
                    char codePoint = source.charAt(i);
                    if (!getIsEmoji(codePoint)) {
                        buffer.append(codePoint);
                    } else {
                        i++;
                    }
                }
                // The result always replaces the source range, even when nothing was removed.
                // Spans from the source range are copied to the start of the result; if that copy
                // throws, the message is logged and the text is kept.
                if (source instanceof Spanned) {
                    SpannableString sp = new SpannableString(buffer);
                    if (sp.length() > 0) {
                        try {
                            TextUtils.copySpansFrom((Spanned) source, start, Math.min(end, source.length() - 1), null, sp, 0);
                        } catch (Exception e) {
                            ILog.e(TAG, e.getMessage());
                        }
                    }
                    return sp;
                } else {
                    return buffer;
                }
            }
        };
    }

    public static InputFilter getInputFilterProhibitSP() {
        return new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                StringBuffer buffer = new StringBuffer();
                for (int i = start; i < end; i++) {
                    char codePoint = source.charAt(i);
                    // Unlike the emoji filter, only the flagged char is dropped and the next one
                    // is kept.
                    if (!getIsSp(codePoint)) {
                        buffer.append(codePoint);
                    }
                }
                if (source instanceof Spanned) {
                    SpannableString sp = new SpannableString(buffer);
                    if (sp.length() > 0) {
                        try {
                            TextUtils.copySpansFrom((Spanned) source, start, Math.min(end, source.length() - 1), null, sp, 0);
                        } catch (Exception e) {
                            ILog.e(TAG, e.getMessage());
                        }
                    }
                    return sp;
                } else {
                    return buffer;
                }
            }
        };
    }

    public static boolean getIsSp(char codePoint) {
        boolean isSpChar = false;

            if ((codePoint == '@' || codePoint == ' ' || codePoint == '-' || codePoint == '(' || codePoint == ')'))
                {
                isSpChar = false;
            } else if (Character.getType(codePoint) <= 10) {
                isSpChar = false;
            } else {
                isSpChar = true;
            }


            if (isSpChar) {
                LinkToast.makeText(AApplication.getInstance().getApplicationContext(), R.string.device_only_alphabetic).setGravity(Gravity.CENTER).show();
            }
            return isSpChar;

    }

    public static boolean getIsEmoji(char codePoint) {
        boolean isEmoji = false;

        // A char is at most 0xFFFF, so the last range never matches here. What gets flagged is the
        // controls below 0x20 other than 0, 9, A and D, the surrogates D800–DFFF, and FFFE and
        // FFFF.
        if ((codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) ||
                (codePoint == 0xD) ||
                ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) ||
                ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF))) {
            isEmoji = false;
        } else {
            isEmoji = true;
        }

        if (isEmoji) {
            LinkToast.makeText(AApplication.getInstance().getApplicationContext(), R.string.device_only_alphabetic).setGravity(Gravity.CENTER).show();
        }
        return isEmoji;
    }

    public static void setProhibitEmoji(EditText editText) {
        InputFilter inputFilterProhibitEmoji = getInputFilterProhibitEmoji();
        InputFilter inputFilterProhibitSP = getInputFilterProhibitSP();
        // setFilters replaces any filters the EditText already had, such as a length limit.
        // Filters run in array order, so the emoji filter sees the input first.
        editText.setFilters(new InputFilter[]{inputFilterProhibitEmoji, inputFilterProhibitSP});
    }
}
