package net.lanranor.report;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import net.lanranor.AppgradeApplication;
import net.lanranor.Screens;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.backend.BackendServer;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

// Shared test steps.
public final class Flow {
    public static final String SLUG = "demo-event";

    /** A fresh stand-in; logged in as anna (user 1, person 11) when asked. */
    public static void start(boolean login) {
        try {
            BackendServer.start();
            BackendServer.reset();
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
        if (login) AppgradeApplication.getContext().getSharedPreferences(SLUG, 0).edit().putBoolean("userLoggedIn", true)
                .putString("userUsername", "anna").putString("userId", "1").putString("userAuthorization", "hash-anna")
                .putLong("userParticipantId", 11).commit();
    }

    public static MainActivity main(boolean login) {
        start(login);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    public static void show(MainActivity a, Fragment f) {
        a.switchContent(f);
        idle();
    }

    public static void shot(Activity a, String name) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Screens.save(a, name);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitFor(String what, BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            idle();
            try { Thread.sleep(50); } catch (InterruptedException ignored) { }
        }
        assertTrue(what, done.getAsBoolean());
    }

    public static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    public static void clickDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }
}
