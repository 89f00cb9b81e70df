// Stand-in for the Twitter sign-in SDK's TwitterAuthToken: the access token (a) and its secret (b), under the short
// field names the app's code reads.
package com.twitter.sdk.android.core;

public class TwitterAuthToken {

    public final String a;
    public final String b;

    public TwitterAuthToken(String token, String secret) {
        this.a = token;
        this.b = secret;
    }
}
