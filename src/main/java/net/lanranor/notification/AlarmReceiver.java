/*
 * Turns an alarm broadcast into a system notification that opens the main activity. onReceive
 * reads a six-part string message from the intent, builds a one-shot pending intent that carries
 * the slug, id and mode, picks a small icon by type with a fallback, and posts the notification
 * under the numeric id. Any exception along the way, such as a missing extra, a message with fewer
 * than six parts or a non-numeric id, is caught and only printed, so no notification appears.
 */
package net.lanranor.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import java.util.List;

import net.lanranor.R;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.util.ResourceManager;

/**
 * Alarm receiver
 */
public class AlarmReceiver extends BroadcastReceiver
{

    /**
     * Key of the message extra. Senders may store it as an ArrayList<String> or as a String[], and
     * both forms are read by the same positions.
     */
    public static String EXTRA_KEY_ALARM_MESSAGE = "alarm_message";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        try {

            CharSequence alarmTitle;
            CharSequence alarmText;
            CharSequence slug;
            CharSequence mode;
            CharSequence id;
            CharSequence type;

            // Both branches read fixed positions: 0 title, 1 text, 2 id, 3 mode, 4 type, 5 slug.
            if (intent.getStringArrayListExtra(EXTRA_KEY_ALARM_MESSAGE) == null){
                String[] msg = intent.getStringArrayExtra(EXTRA_KEY_ALARM_MESSAGE);
                alarmTitle = msg[0];
                alarmText = msg[1];
                id = msg[2];
                mode = msg[3];
                type = msg[4];
                slug = msg[5];
            }else {
                List<String> msg = intent.getStringArrayListExtra(EXTRA_KEY_ALARM_MESSAGE);
                alarmTitle = msg.get(0);
                alarmText = msg.get(1);
                id = msg.get(2);
                mode = msg.get(3);
                type = msg.get(4);
                slug = msg.get(5);
            }

            long when = System.currentTimeMillis();

            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            Intent notificationIntent = new Intent(context, MainActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            notificationIntent.putExtra("event_slug", slug);
            notificationIntent.putExtra("element_id", id);
            notificationIntent.putExtra("entity_name", mode);

            /* get alarm icon */
            int iconDrawable = ResourceManager.getDetailIcon(type.toString());

            /* set default icon */
            if (iconDrawable == 0) iconDrawable = R.drawable.icon_alarm;

            // The request code is the current time cut to an int, so alarms fired at different
            // milliseconds get separate pending intents and keep their own extras.
            PendingIntent contentIntent = PendingIntent.getActivity(context, (int) when, notificationIntent, PendingIntent.FLAG_ONE_SHOT);

            Notification.Builder builder = new Notification.Builder(context);

            builder.setContentTitle(alarmTitle);
            builder.setContentText(alarmText);
            builder.setSmallIcon(iconDrawable);
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
            builder.setContentIntent(contentIntent);
            builder.setAutoCancel(true);

            if (nm != null) {
                // The message id is also the notification id, so a later alarm with the same id
                // replaces the earlier notification. A non-numeric id throws
                // NumberFormatException, which the catch below absorbs.
                nm.notify(Integer.parseInt(id.toString()), builder.build());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


}
