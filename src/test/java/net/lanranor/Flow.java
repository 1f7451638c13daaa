/*
 * Test steps built on Robolectric and the local BackendServer. start restarts and resets the
 * server, login writes the preferences a finished log-in leaves, and set inserts an event setting
 * through InsertionContentManager. waitFor, idle and the dialog helpers drive the main looper.
 */
package net.lanranor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.backend.BackendServer;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawConfig;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

// Shared test steps: a fresh stand-in, a stored log-in, settings, waiting, dialogs and screenshots.
public final class Flow {
    /**
     * The event slug used throughout, and also the name of the preferences file.
     */
    public static final String SLUG = "demo-event";

    /** A fresh stand-in; logged in as anna when asked. */
    public static void start(boolean login) {
        try {
            BackendServer.start();
            BackendServer.reset();
        } catch (java.io.IOException e) {
            // An IOException from starting or resetting the server fails the test as an unchecked
            // exception.
            throw new RuntimeException(e);
        }
        if (login) login("anna", 1, "hash-anna");
    }

    /** A stored session on demo-event, as the log-in leaves it (the seed's user id N has person 10 + N). */
    public static void login(String name, long id, String hash) {
        // The participant id is 10 plus the user id, so user 2 gets 12. commit writes
        // synchronously, so the next read in the test already sees the session.
        prefs().edit().putBoolean("userLoggedIn", true).putString("userUsername", name).putString("userId", String.valueOf(id))
                .putString("userAuthorization", hash).putLong("userParticipantId", 10 + id).commit();
    }

    public static SharedPreferences prefs() {
        return AppgradeApplication.getContext().getSharedPreferences(SLUG, 0);
    }

    /** A setting of demo-event, stored as the sync stores it. */
    public static void set(String name, String value) {
        RawConfig config = new RawConfig();
        // The name's hash becomes the row id, so setting the same name twice produces the same id.
        config.id = name.hashCode();
        config.name = name;
        config.value = value;
        InsertionContentManager.INSTANCE.manageMeta(InsertionContentManager.INSTANCE.createListItem(config), SLUG);
    }

    public static MainActivity main(boolean login) {
        start(login);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    public static void shot(Activity a, String name) {
        // Runs main-looper work due within 100 ms of simulated time, so the screen has settled
        // before it is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Screens.save(a, name);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitFor(String what, BooleanSupplier done) {
        // Polls up to 200 times, 50 ms apart (about 10 s), idling the main looper each round
        // because posted callbacks run only when the test idles it.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            idle();
            try { Thread.sleep(50); } catch (InterruptedException ignored) { }
        }
        // Checks once more after the loop, so a condition that is still false fails with what as
        // the message.
        assertTrue(what, done.getAsBoolean());
    }

    public static String dialogText(int id) {
        // Reads a text view of the latest dialog; an id that is not a TextView throws
        // ClassCastException.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    public static void clickDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        // Idles afterwards so the work posted by the click runs before the test continues.
        idle();
    }
}
