/* Stands in for Twitter Kit (not served), under the obfuscated name the third-party sign-in provider imports: a plain sign-in stand-in, no Twitter service behind it. */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.TwitterAuthToken;

import java.security.SecureRandom;

/**
 * Authorises the app with the phone's Twitter user: the stand-in answers at once with that user's session (one user
 * a phone, the same on each authorisation), so no result comes back through the activity.
 */
public class vn1 {
    private static final int REQUEST_CODE = 140;
    private static final SecureRandom random = new SecureRandom();
    private static mn1 phoneUser;

    public void a(Activity activity, ym1<mn1> callback) {
        synchronized (vn1.class) {
            if (phoneUser == null) {
                long userId = Math.abs(random.nextLong() % 1000000000000L);
                phoneUser = new mn1(new TwitterAuthToken(Long.toHexString(random.nextLong()), Long.toHexString(random.nextLong())),
                        userId, "user" + userId);
            }
        }
        callback.success(new cn1<>(phoneUser));
    }

    public int a() {
        return REQUEST_CODE;
    }

    public void a(int requestCode, int resultCode, Intent data) {
        // the authorisation answered in a(activity, callback): nothing is pending
    }
}
