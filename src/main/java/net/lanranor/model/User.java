package net.lanranor.model;

import android.content.Context;
import android.content.SharedPreferences;

import net.lanranor.AppgradeApplication;

/**
 * Login state of the current event (the preferences named by its slug that the login callbacks
 * write); an instance is the sign-up body.
 */
public class User {
    public String name;
    public String email;
    public String password;
    public String phone;
    public String info;
    public String jobTitle;
    public String company;
    public String linkedin_url;
    public String categories;

    public String getName() { return name; }

    private static SharedPreferences prefs() {
        // One preferences file per event slug, so changing the current event changes whose login
        // is read.
        return AppgradeApplication.getContext()
                .getSharedPreferences(AppgradeApplication.getCurrentEventSlug(), Context.MODE_PRIVATE);
    }

    public static boolean isLoggedIn() {
        return prefs().getBoolean("userLoggedIn", false);
    }

    public static String getLogin() {
        return prefs().getString("userUsername", "");
    }

    public static String getUserId() {
        return prefs().getString("userId", "");
    }

    public static long getParticipantId() {
        // When nothing is stored, each getter falls back to its default: false, "" or 0.
        return prefs().getLong("userParticipantId", 0);
    }
}
