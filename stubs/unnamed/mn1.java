/* Stands in for Twitter Kit (not served), under the obfuscated name the third-party sign-in provider imports: a plain sign-in stand-in, no Twitter service behind it. */
package unnamed;

import com.twitter.sdk.android.core.TwitterAuthToken;

/** A signed-in Twitter user's session: its token (a()), user id (c()) and screen name (d()). */
public class mn1 {
    private final TwitterAuthToken token;
    private final long userId;
    private final String userName;

    public mn1(TwitterAuthToken token, long userId, String userName) {
        this.token = token;
        this.userId = userId;
        this.userName = userName;
    }

    public TwitterAuthToken a() {
        return token;
    }

    public long c() {
        return userId;
    }

    public String d() {
        return userName;
    }
}
