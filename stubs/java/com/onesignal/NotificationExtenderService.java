// Stand-in for OneSignal (not served): the push service that hands a delivered push to the app.
package com.onesignal;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A push is delivered to the service declared for
 * "com.onesignal.NotificationExtender" as an Intent with extras "title", "body" and
 * "additionalData" (a JSON object as text).
 */
public abstract class NotificationExtenderService extends IntentService {
    private static int sNotificationId;
    private OSNotificationReceivedResult mResult;

    public static class OverrideSettings {
        public NotificationCompat.Extender extender;
    }

    public NotificationExtenderService() {
        super("NotificationExtenderService");
    }

    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult);

    @Override
    protected void onHandleIntent(Intent intent) {
        mResult = new OSNotificationReceivedResult();
        mResult.payload = new OSNotificationPayload();
        mResult.payload.title = intent.getStringExtra("title");
        mResult.payload.body = intent.getStringExtra("body");
        try {
            String data = intent.getStringExtra("additionalData");
            mResult.payload.additionalData = data == null ? null : new JSONObject(data);
        } catch (JSONException ignored) {}
        // The return value is ignored here, unlike OneSignal, which shows the push itself when it
        // is false.
        onNotificationProcessing(mResult);
    }

    /** Builds the push's notification (a tap opens the app's launcher activity), lets the extender change it and posts it unless the extender returns null. */
    protected void displayNotification(OverrideSettings overrideSettings) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setContentTitle(mResult.payload.title)
                .setContentText(mResult.payload.body)
                .setSmallIcon(getApplicationInfo().icon)
                .setContentIntent(PendingIntent.getActivity(this, 0,
                        getPackageManager().getLaunchIntentForPackage(getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT))
                .setAutoCancel(true);
        if (overrideSettings != null && overrideSettings.extender != null) {
            builder = overrideSettings.extender.extend(builder);
        }
        if (builder != null) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(++sNotificationId, builder.build());
        }
    }
}
