/*
 * Reports whether the active network is connected. It uses the application context, so it needs no
 * caller context.
 */
package net.lanranor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import net.lanranor.AppgradeApplication;

/** Whether the device has a connected active network. */
public final class Reachability {
    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) AppgradeApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network info is null, which counts as offline.
        return info != null && info.isConnected();
    }
}
