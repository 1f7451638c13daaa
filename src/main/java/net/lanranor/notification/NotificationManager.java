package net.lanranor.notification;

import com.onesignal.OneSignal;

import org.json.JSONException;
import org.json.JSONObject;

/** Push subscription of this device. */
public final class NotificationManager {
    /** Tags this device with the event and the person, so pushes can target them. */
    public static void subscribe(String slug, long personId) {
        try {
            // The keys are constant and not null, so put does not throw here and the exception is
            // ignored.
            OneSignal.sendTags(new JSONObject().put("event_slug", slug).put("person_id", personId));
        } catch (JSONException ignored) {}
    }
}
