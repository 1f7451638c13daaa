/*
 * Tests push handling by starting whichever service the manifest declares for the OneSignal
 * notification-extender action, with a title, the body "Hello" and JSON additional data as extras.
 * push() starts that service with one command, waits until it has stopped itself, and returns the
 * last notification the shadow NotificationManager holds, or null. Each test then checks rows
 * stored for the event SLUG: a push with only an id becomes an entry, pushes with a mode lead to
 * mail, ongoing and person rows, and a restricted event posts and stores nothing.
 */
package net.lanranor.push;

import static net.lanranor.Flow.*;
import static net.lanranor.database.AppgradeDatabase.count;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.*;
import android.content.pm.ResolveInfo;
import java.util.List;
import net.lanranor.*;
import net.lanranor.model.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushTest {

    // via the manifest's OneSignal service; the posted notification or null
    private static Notification push(String title, String data) throws Exception {
        Context context = AppgradeApplication.getContext();
        Intent intent = new Intent("com.onesignal.NotificationExtender").setPackage(context.getPackageName());
        // get(0) throws when no service matches the action; the class name is read from the
        // manifest, so the test relies only on that declaration.
        ResolveInfo declared = context.getPackageManager().queryIntentServices(intent, 0).get(0);
        intent.putExtra("title", title).putExtra("body", "Hello").putExtra("additionalData", data);
        Service service = Robolectric.buildService((Class<Service>) Class.forName(declared.serviceInfo.name), intent)
                .create().startCommand(0, 1).get();
        // The service is only known to be done once it stops itself, and the database and
        // notification checks need it done.
        waitFor("handled", () -> shadowOf(service).isStoppedBySelf());
        List<Notification> posted = shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications();
        // Takes the last entry because a test that pushes twice finds every notification posted so
        // far in the list.
        return posted.isEmpty() ? null : posted.get(posted.size() - 1);
    }

    @Test
    public void pushWithoutModeIsSavedAsEntry() throws Exception {
        Notification n = push("", "{\"id\": 500}");
        // The id 500 from additionalData becomes the entry's _id, and the body "Hello" becomes its
        // info.
        assertEquals(1, count("SELECT COUNT(*) FROM entry WHERE _id = ? AND type = ? AND info = ? AND event_slug = ?", "500", "push", "Hello", SLUG));
        assertEquals("Demo Event", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(R.drawable.ic_menu_notification, n.getSmallIcon().getResId());
    }

    @Test
    public void modesFetchFromStandIn() throws Exception {
        start(true);
        assertEquals(R.drawable.icon_mail, push("", "{\"mode\": \"mail\"}").getSmallIcon().getResId());
        waitFor("mail", () -> count("SELECT COUNT(*) FROM mail WHERE _id = ? AND event_slug = ?", "111", SLUG) == 1);
        push("", "{\"mode\": \"ongoing\", \"dependency\": {\"person\": [13]}}");
        waitFor("ongoing", () -> count("SELECT COUNT(*) FROM ongoing WHERE _id = ? AND event_slug = ?", "43", SLUG) == 1);
        waitFor("person", () -> "Carla Dias".equals(Person.retrieveSimpleData(13, SLUG).getName()));
        // Only person 13, the one named in the dependency, may be stored for the event.
        assertEquals(0, count("SELECT COUNT(*) FROM person WHERE _id <> ? AND event_slug = ?", "13", SLUG));
    }

    @Test
    public void restrictedEventSuppressesPushWhenLoggedOut() throws Exception {
        set("event_restricted", "1");
        assertNull(push("", "{\"id\": 501}"));
        assertEquals(0, count("SELECT COUNT(*) FROM entry WHERE event_slug = ?", SLUG));
    }
}
