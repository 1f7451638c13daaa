// Stand-in for OneSignal (not served): what a push carries.
package com.onesignal;

import org.json.JSONObject;

/**
 * OneSignal's own payload carries many more fields than these three.
 */
public class OSNotificationPayload {
    public String title;
    public String body;
    public JSONObject additionalData;
}
