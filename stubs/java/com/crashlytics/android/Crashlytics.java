// Stand-in for Crashlytics (not served): the user's details are kept in memory only.
package com.crashlytics.android;

public final class Crashlytics {
    static String sUserIdentifier, sUserEmail, sUserName;

    public static void setUserIdentifier(String identifier) {
        sUserIdentifier = identifier;
    }

    public static void setUserEmail(String email) {
        sUserEmail = email;
    }

    public static void setUserName(String name) {
        sUserName = name;
    }
}
