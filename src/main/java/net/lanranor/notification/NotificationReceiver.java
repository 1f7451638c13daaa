/*
 * Intercepts incoming OneSignal pushes before they are shown. For a restricted event with no
 * logged-in user and no logout period, the push is swallowed. Otherwise the payload is copied into
 * the fields and an analytics event is sent. Then the push either triggers server refreshes, when
 * a mode is set, or is saved as a local entry, and it is displayed with an event color, an icon
 * and a fallback title. The fields are shared state between onNotificationProcessing and the two
 * private helpers, so they must be filled before doRequests or saveNotification runs.
 */
package net.lanranor.notification;

import android.text.TextUtils;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationReceivedResult;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.ContentManager;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawEntry;
import net.lanranor.database.model.ralf.RequestJson;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.User;
import net.lanranor.notification.model.NotificationAdditionalData;
import net.lanranor.util.ResourceManager;

public class NotificationReceiver extends NotificationExtenderService
{

    private String mNotificationMessage;
    private String mNotificationTitle;
    private long mNotificationDate;
    private NotificationAdditionalData mNotificationAdditionalData;

    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult)
    {
        String logoutPeriod = ResourceManager.getString("logout_periodic_time", AppgradeApplication.getAppEventSlug());
        // A missing setting counts as 0. A non-numeric value throws NumberFormatException.
        int logoutTime = TextUtils.isEmpty(logoutPeriod) ? 0 : Integer.parseInt(logoutPeriod);

        if (ResourceManager.getFlag("event_restricted") && !User.isLoggedIn() && logoutTime <= 0){
            OverrideSettings overrideSettings = new OverrideSettings();
            overrideSettings.extender = builder -> {
                return null;
            };
            // Returning true without calling displayNotification tells OneSignal the push is
            // handled, so nothing is shown to the user.
            return true;
        }
        else {
            mNotificationMessage = receivedResult.payload.body;
            mNotificationTitle = receivedResult.payload.title;
            // The time is kept in seconds since the epoch, and saveNotification uses it as both
            // publish and pin date.
            mNotificationDate = Calendar.getInstance().getTimeInMillis() / 1000;
            mNotificationAdditionalData = NotificationAdditionalData.get(receivedResult.payload.additionalData);

            Analytics.sendPushEvent("Received", mNotificationMessage, "entry", "push");

            //Check if there are updates from the server to make
            if (!TextUtils.isEmpty(mNotificationAdditionalData.getMode())) doRequests();
            else saveNotification();

            OverrideSettings overrideSettings = new OverrideSettings();
            overrideSettings.extender = builder -> {
                builder.setColor(ResourceManager.getColor(R.color.list_section_color, mNotificationAdditionalData.getSlug()));

                String suffix = mNotificationAdditionalData.getMode();

                int icon;
                // Only mode "mail" gets the mail icon. Every other mode, including no mode, gets
                // the generic notification icon.
                if (!TextUtils.isEmpty(suffix) && suffix.equals("mail")) {
                    icon = R.drawable.icon_mail;
                } else {
                    icon = R.drawable.ic_menu_notification;
                }
                builder.setSmallIcon(icon);

                if (TextUtils.isEmpty(mNotificationTitle)){
                    //use the event name as title when the notification has none
                    String eventName = ResourceManager.getString(R.string.event_name, mNotificationAdditionalData.getSlug());

                    if (!TextUtils.isEmpty(eventName)){
                        builder.setContentTitle(eventName);
                    }
                }

                return builder;
            };

            displayNotification(overrideSettings);
            return true;
        }
    }

    private void saveNotification()
    {
        RawEntry rawEntry = new RawEntry();

        // The entry takes its id from the push's additional data, is typed "push" and is marked
        // active with 1.
        rawEntry.setId(mNotificationAdditionalData.getId());
        rawEntry.setType("push");
        rawEntry.setInfo(mNotificationMessage);
        rawEntry.setPubDate(mNotificationDate);
        rawEntry.setPinDate(mNotificationDate);
        rawEntry.setActive(1);

        RequestJson<RawEntry> requestJson = InsertionContentManager.INSTANCE.createListItem(rawEntry);
        // The entry is filed under the slug from the payload, which may differ from the app's
        // current event.
        InsertionContentManager.INSTANCE.manageEntries(requestJson, mNotificationAdditionalData.getSlug());
    }

    private void doRequests()
    {
        String suffix = mNotificationAdditionalData.getMode();
        String eventSlug = mNotificationAdditionalData.getSlug();

        // "mail" fetches mails. Any other mode is passed as an entity name to ContentManager for
        // that event.
        if (suffix.equals("mail")) RequestsManager.getMails(eventSlug);
        else new ContentManager(eventSlug).updateEntity(suffix);

        HashMap<String, List<Long>> dependency = mNotificationAdditionalData.getDependency();

        // Only the "person" key triggers requests, with one getSinglePerson call per listed id.
        // Entries under other keys are iterated but produce no request.
        if (dependency.size() > 0) {
            for (String key : dependency.keySet()) {
                for (long value : dependency.get(key)) {
                    if (key.equals("person")) {
                        RequestsManager.getSinglePerson(value, eventSlug);
                    }
                }
            }
        }
    }

}
