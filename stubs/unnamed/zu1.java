/* Stands in for Twitter Kit (not served), under the obfuscated name the third-party sign-in provider imports: a plain sign-in stand-in, no Twitter service behind it. */
package unnamed;

import android.content.Context;

/** Starts the kits the app uses with its context. */
public class zu1 {
    private static Context context;
    private static Object[] kits;

    public static void a(Context appContext, Object... started) {
        context = appContext.getApplicationContext();
        kits = started;
    }
}
