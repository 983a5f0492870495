// Stand-in for the store cloud SDK's HsviewClientEnvironment (the vendor SDK is not part of this project): holds the account token and user id that every store-cloud request carries.
package com.hsview.client;

public class HsviewClientEnvironment {
    private static String appToken = "";
    private static String userId = "";

    public static void setAppToken(String token) {
        appToken = token;
    }

    public static String getAppToken() {
        return appToken;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static String getUserId() {
        return userId;
    }
}
