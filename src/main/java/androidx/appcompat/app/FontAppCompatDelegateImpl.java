/*
 * Replaces the typeface of each TextView the AppCompat delegate inflates whenever the current
 * locale's country is not CN, choosing a bold or regular font bundled in the assets from the
 * view's textStyle attribute. Other views, and every view under a CN locale, are returned exactly
 * as the superclass built them.
 */
package androidx.appcompat.app;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import androidx.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.util.Locale;

public class FontAppCompatDelegateImpl extends AppCompatDelegateImpl {
    public FontAppCompatDelegateImpl(Context context, Window window, AppCompatCallback callback) {
        super(context, window, callback);
    }

    @Override
    public View createView(View parent, final String name, @NonNull Context context, @NonNull AttributeSet attrs) {
        /**
         * 不同语言选择字体
         */
        View view = super.createView(parent, name, context, attrs);
        if (view instanceof TextView) {
            final Configuration config = context.getResources().getConfiguration();
            final Locale appLocale = config.locale; //语言
            String st = null;
            // Only the first textStyle attribute counts; when there is none, st stays null and the
            // regular font is used.
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String attributeName = attrs.getAttributeName(i);
                if ("textStyle".equals(attributeName)) {
                    st = attrs.getAttributeValue(i);
                    break;
                }
            }
            if (!"CN".equals(appLocale.getCountry())) { // 针对非中文选择尝试更换字体
                // Only the exact value string 0x1 picks the bold file and any other value gets
                // regular; a new Typeface is loaded from assets for every view.
                final Typeface tf = (st != null && st.equals("0x1")) ? Typeface.createFromAsset(context.getAssets(), "fonts/alibabasans_bold.otf") : Typeface.createFromAsset(context.getAssets(), "fonts/alibabasans_regular.otf");
                ((TextView) view).setTypeface(tf);
            }
        }
        return view;
    }
}
