/* Stands in for Twitter Kit (not served), under the obfuscated name the third-party sign-in provider imports: a plain sign-in stand-in, no Twitter service behind it. */
package unnamed;

import com.twitter.sdk.android.core.TwitterAuthConfig;

/** The Twitter core kit, set up with the app's key. */
public class in1 {
    public final TwitterAuthConfig config;

    public in1(TwitterAuthConfig config) {
        this.config = config;
    }
}
