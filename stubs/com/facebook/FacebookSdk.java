// Stand-in for the Facebook sign-in SDK's FacebookSdk: keeps the application id the app sets; no sign-in service.
package com.facebook;

public final class FacebookSdk {

    private static volatile String applicationId;

    private FacebookSdk() {
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static String getApplicationId() {
        return applicationId;
    }
}
