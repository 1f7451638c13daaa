/*
 * Drives the report form of MainActivity. menu() opens an ongoing item's detail from the same
 * extras a notification carries, clicks its Report menu item and returns the dialog's block view.
 * send() fills the info field and presses the form's button. The fields a and c hold the current
 * activity and its controller, so send() works only after menu() and the dialog click have opened
 * the form, and each menu() call replaces both. The tests check that a sent report reaches
 * BackendServer with the expected fields, the messages for a failing send, empty text and no
 * network, and when blocking is offered.
 */
package net.lanranor.report;

import static net.lanranor.Flow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import java.util.Map;
import net.lanranor.*;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.appgrade.ongoing.OnGoingDetailFragment;
import net.lanranor.backend.BackendServer;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.OnGoing;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportTest {
    private MainActivity a;
    private ActivityController<MainActivity> c;

    // the item's detail (opened as its notification opens it), then its Report menu item
    private View menu(long ongoing) {
        // Ongoing 44 is the sync marker whatever id is passed; the detail can only load once the
        // synced data is present locally.
        waitFor("synced", () -> OnGoing.retrieveData(44, SLUG).getName() != null);
        // element_id is passed as a string, as the notification extras carry it.
        Intent open = new Intent().putExtra("element_id", String.valueOf(ongoing)).putExtra("entity_name", "ongoing");
        c = Robolectric.buildActivity(MainActivity.class, open).setup();
        a = c.get();
        waitFor("detail", () -> a.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof OnGoingDetailFragment);
        shadowOf(a).clickMenuItem(R.id.menu_report);
        idle();
        return ShadowDialog.getLatestDialog().findViewById(R.id.block);
    }

    private void send(String info) {
        ((EditText) a.findViewById(R.id.infoEditText)).setText(info);
        a.findViewById(R.id.button).performClick();
        idle();
    }

    @Test
    public void reportIsSentAndKept() {
        a = main(true);
        menu(43);
        clickDialog(R.id.report);
        c.pause(); // a screen partly over the form until the result comes
        send("Wrong");
        waitFor("sent", () -> a.getString(R.string.report_form_sent).equals(ShadowToast.getTextOfLatestToast()));
        c.resume();
        Map<String, Object> report = BackendServer.items(SLUG, "report").get(0);
        // Joins the five stored fields with spaces so that a single assertion covers info, mode,
        // link, user and from_person.
        assertEquals("Wrong ongoing 43 1 11", report.get("info") + " " + report.get("mode") + " "
                + report.get("link") + " " + report.get("user") + " " + report.get("from_person"));
        idle();
        // After resuming and idling, the form's field is gone, so a successful send also closes
        // the form.
        assertNull(a.findViewById(R.id.infoEditText));
    }

    @Test
    public void failedEmptyAndOfflineReports() {
        a = main(false);
        menu(43);
        // Switches to an event slug that BackendServer does not hold, so it answers 404 and the
        // send fails with the not-sent message.
        AppgradeApplication.setCurrentEventSlug("no-such-event");
        clickDialog(R.id.report);
        send("Seat broken");
        String notSent = a.getString(R.string.report_form_error_message_not_sent);
        waitFor("not sent", () -> notSent.equals(dialogText(android.R.id.message)));
        shot(a, "report_form");
        ((EditText) a.findViewById(R.id.infoEditText)).setText("");
        a.findViewById(R.id.button).performClick();
        // An empty info field is refused at once with a toast, before any request, so no idle is
        // needed.
        assertEquals(a.getString(R.string.report_form_error_empty_required_fields), ShadowToast.getTextOfLatestToast());
        // With no active network the next click ends in the no-connection dialog instead of a
        // request.
        shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        a.findViewById(R.id.button).performClick();
        assertEquals(a.getString(R.string.report_form_error_no_connection), dialogText(android.R.id.message));
    }

    @Test
    public void blockOfferedOnlyWhenPossible() {
        a = main(false);
        // Not logged in: block stays hidden even for item 43.
        assertEquals(View.GONE, menu(43).getVisibility());
        a = main(true);
        // Logged in, item 41 still hides block; only item 43 shows it.
        assertEquals(View.GONE, menu(41).getVisibility());
        View block = menu(43);
        assertEquals(View.VISIBLE, block.getVisibility());
        block.performClick();
        clickDialog(android.R.id.button1);
        // Confirming the block stores an active blacklist row for person 12 in the current event.
        waitFor("blocked", () -> AppgradeDatabase.count("SELECT COUNT(*) FROM blacklist WHERE mode = ? AND link = ?"
                + " AND active = ? AND event_slug = ?", "person", "12", "1", SLUG) == 1);
    }
}
