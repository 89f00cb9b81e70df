package com.aliyun.iot;

/**
 * App-wide flags of the current session.
 */
public class Constant {

    /**
     * Set while the account signs out, so an unbind event from the cloud is not taken for a
     * device the user removed.
     */
    public static boolean isLogout = false;

    /**
     * Set while a sign-in runs for a third-party service authorisation; the start then returns to
     * that authorisation page instead of the home page.
     */
    public static boolean isGoogleAuth_login = false;
}
