// Stand-in for OneSignal (not served): a delivered push.
package com.onesignal;

public class OSNotificationReceivedResult {
    public OSNotificationPayload payload;
}
