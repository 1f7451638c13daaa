/*
 * Writes each usage event as one info line under the tag "Analytics", with its fields joined by
 * spaces; a null argument shows as "null".
 */
package net.lanranor.framework.app.analytics;

import android.util.Log;

/** Usage events: one log line each (no analytics service). */
public class Analytics {
    private static final String TAG = "Analytics";

    public static void sendPushEvent(String action, String label, String entity, String type) {
        Log.i(TAG, "push " + action + " " + label + " " + entity + " " + type);
    }

    public static void sendFilterEvent(String screen, String value, String entity, String type) {
        Log.i(TAG, "filter " + screen + " " + value + " " + entity + " " + type);
    }

    /**
     * Called with ContentFragment's page name on resume and with a tab's analytics name on each
     * tab change.
     */
    public static void sendScreenView(String name) {
        Log.i(TAG, "screen " + name);
    }
}
