package com.onesignal;

/** Stand-in for OneSignal (not served): a delivered push. */
public class OSNotificationReceivedResult {
    public OSNotificationPayload payload;
}
