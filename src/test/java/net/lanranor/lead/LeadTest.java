/*
 * Drives the lead capture, credential and barcode scanner screens through Robolectric against a
 * local backend. The Flow helpers main, waitFor, idle and shot start a synced MainActivity and
 * wait for background work. Lead rows are read back as text with a star count and the sync
 * indicator's state. Scanning is simulated either by answering the scanner activity's result or by
 * calling its private decode callback through reflection, and server effects are checked through
 * BackendServer.items. The scanner tests cover event join codes, container-mode refusals and the
 * timeout dialog.
 */
package net.lanranor.lead;

import static net.lanranor.Flow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static net.lanranor.util.BarcodeReaderActivity.CAPTURED_TEXT;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.*;
import android.widget.*;
import com.google.zxing.*;
import com.journeyapps.barcodescanner.*;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import net.lanranor.*;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.backend.BackendServer;
import net.lanranor.contentmanager.BookmarkManager;
import net.lanranor.model.*;
import net.lanranor.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LeadTest {
    /**
     * a is the main activity under test; tests that open another event replace it with the new
     * activity.
     */
    private MainActivity a;
    /**
     * The lead list, set by leads() and read by row().
     */
    private ListView mList;

    /**
     * Logs in, waits until three leads have synced, and rates the third one 3 so its stars show.
     * It then opens the lead list; the content frame's fragment view is itself the ListView.
     */
    private void leads() {
        a = main(true);
        waitFor("leads synced", () -> Lead.retrieveAll(SLUG).size() == 3);
        BookmarkManager.saveActionAsync(Lead.retrieveAll(SLUG).get(2), "rating", 3);
        shadowOf(a).clickMenuItem(R.id.menu_leads);
        idle();
        mList = (ListView) a.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        waitFor("leads", () -> mList.getCount() == 3);
    }

    /**
     * Builds a fresh row view from the adapter rather than reading a visible child, so off-screen
     * positions read too. The result is the row text, the number of visible stars out of five, and
     * whether the sync indicator shows, for example "Anna Lima Participant C-0042 Details not
     * loaded yet 0 true" for a lead not yet sent.
     */
    private String row(int position) {
        View row = mList.getAdapter().getView(position, null, mList);
        int stars = 0;
        for (int id : new int[]{R.id.rating_bar_1, R.id.rating_bar_2, R.id.rating_bar_3, R.id.rating_bar_4, R.id.rating_bar_5})
            stars += row.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
        return ShadowView.innerText(row) + " " + stars + " " + (row.findViewById(R.id.sync_indicator).getVisibility() == View.VISIBLE);
    }

    /**
     * Answers the scan menu's request the way the scanner would: it checks that the started
     * activity is BarcodeReaderActivity, then returns RESULT_OK carrying the given text.
     */
    private void scan(String text) {
        shadowOf(a).clickMenuItem(R.id.lead_scan);
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(BarcodeReaderActivity.class.getName(), started.intent.getComponent().getClassName());
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra(CAPTURED_TEXT, text));
        idle();
    }

    @Test
    public void listRowsAndTypedOrScannedLeadsSentAndBackedUp() throws Exception {
        leads();
        // An empty scan result opens the manual entry dialog, whose custom frame holds the text
        // field as its first child.
        scan("");
        AlertDialog manual = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) manual.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0)).setText("C-0042");
        manual.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The typed lead tops the list with no stars, and its sync indicator shows until it is
        // sent.
        assertEquals("Anna Lima Participant C-0042 Details not loaded yet 0 true", row(0));
        shot(a, "lead_list");
        scan("C-0014");
        // After the second scan, both new leads are sent and fetched back, making five rows, with
        // the indicators on the top two hidden.
        waitFor("sent and fetched", () -> mList.getCount() == 5 && row(0).endsWith("false") && row(1).endsWith("false"));
        assertEquals("Anna Lima Dan Reis Initech 0 false", row(0));
        // The lead rated in leads() now sits last and still shows 3 stars.
        assertEquals("Anna Lima Bruno Costa Globex 3 false", row(4));
        // The JSON backup on external storage, under the package and event folders, holds the
        // typed credential id. The server receives two backup items, and the first is from user 1.
        File file = new File(Environment.getExternalStorageDirectory(), "net.lanranor.sbad/demo-event/anna.json");
        assertTrue(new String(Files.readAllBytes(file.toPath())).contains("\"mCredentialId\":\"C-0042\""));
        waitFor("backup", () -> BackendServer.items(SLUG, "backup").size() == 2);
        Map<String, Object> backup = BackendServer.items(SLUG, "backup").get(0);
        assertTrue(backup.get("user").equals(1L) && backup.get("file").toString().contains("C-0042"));
    }

    private static String result(Activity s) {
        return shadowOf(s).getResultIntent().getStringExtra(CAPTURED_TEXT);
    }

    /**
     * Reads a private field by reflection. getDeclaredField only finds fields declared on the
     * object's own class, not on its superclasses.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Takes the scanner through its full start-up lifecycle with the given intent, which may be
     * null.
     */
    private static BarcodeReaderActivity scanner(Intent intent) {
        return Robolectric.buildActivity(BarcodeReaderActivity.class, intent).setup().get();
    }

    private static BarcodeReaderActivity read(Intent intent, String text) throws Exception {
        return decode(scanner(intent), text);
    }

    /**
     * Calls the scanner's private barcode callback with a QR result, as a camera decode would,
     * then lets the main looper run whatever that posts.
     */
    private static BarcodeReaderActivity decode(BarcodeReaderActivity s, String text) throws Exception {
        ((BarcodeCallback) field(s, "readerCallback")).barcodeResult(new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
        idle();
        return s;
    }

    @Test
    public void eventCodeOpensThatEventLoggedInByPassHash() throws Exception {
        a = main(true);
        waitFor("sync", () -> Subevent.retrieveData("other-event").getId() == 61);
        shadowOf(a).clickMenuItem(R.id.menu_scan_event);
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        // Decodes a join link for other-event. Its result goes back to MainActivity, which starts
        // a new MainActivity for that event.
        BarcodeReaderActivity s = read(started.intent, "https://eventapp.example/join?slug=other-event");
        shadowOf(a).receiveResult(started.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        a = Robolectric.buildActivity(MainActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        // The new activity ends up logged in there, with no password typed, as participant 211.
        waitFor("logged in there", () -> User.isLoggedIn() && User.getParticipantId() == 211);
        waitFor("its list", () -> ShadowView.innerText(a.findViewById(R.id.content_frame)).contains("Design systems"));
    }

    @Test
    public void containerModeRefusesUnknownSubeventOrHost() throws Exception {
        // Runs logged out; other-event exists after the sync, but the slug unknown does not.
        main(false);
        waitFor("sync", () -> Subevent.retrieveData("other-event").getId() == 61);
        String refused = AppgradeApplication.getContext().getString(R.string.container_code_not_recognized_description);
        // The isContainer extra puts the scanner in container mode, whose refusals use the
        // container message.
        Intent container = new Intent().putExtra("isContainer", true);
        BarcodeReaderActivity s = read(container, "https://eventapp.example/join?slug=unknown");
        // A refused code leaves the scanner open and shows the refusal message.
        assertFalse(s.isFinishing());
        assertEquals(refused, dialogText(android.R.id.message));
        Object shown = ShadowDialog.getLatestDialog();
        decode(s, "https://eventapp.example/join?slug=unknown"); // decoded again while in view
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS); // and the timeout passes
        // The same dialog stays on top: neither a second decode nor the timeout opens another one
        // while it shows.
        assertSame(shown, ShadowDialog.getLatestDialog());
        // A known slug on a different host is refused as well.
        assertFalse(read(container, "https://elsewhere.example/join?slug=other-event").isFinishing());
        assertEquals(refused, dialogText(android.R.id.message));
    }

    @Test
    public void timeoutDialogRetriesOrGoesManual() {
        // Without an intent the scanner waits for a code. Ten seconds of looper time pass its
        // timeout and bring up the lead not-recognised dialog.
        BarcodeReaderActivity s = scanner(null);
        shot(s, "scanner");
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(s.getString(R.string.lead_code_not_recognized_description), dialogText(android.R.id.message));
        Object first = ShadowDialog.getLatestDialog();
        // button2 retries: a new dialog shows once the next timeout passes.
        clickDialog(android.R.id.button2);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertNotSame(first, ShadowDialog.getLatestDialog());
        // button1 finishes the scanner with an empty captured text, which the lead list answers
        // with manual entry, as the first test shows.
        clickDialog(android.R.id.button1);
        assertTrue(s.isFinishing());
        assertEquals("", result(s));
    }

    /**
     * Opens the credential screen and returns the bitmap held by its private barcode image view.
     */
    private Object barcode() throws Exception {
        shadowOf(a).clickMenuItem(R.id.menu_credential);
        idle();
        return ((BitmapDrawable) ((ImageView) field(a.getSupportFragmentManager().findFragmentById(R.id.content_frame),
                "mBarcodeImageView")).getDrawable()).getBitmap();
    }

    @Test
    public void credentialShowsBarcodeOnlyWithId() throws Exception {
        a = main(true);
        // Waits until the logged-in person's data has synced, so the credential screen has
        // something to show.
        waitFor("person", () -> Person.retrieveSimpleData(11, SLUG).getName() != null);
        assertNotNull(barcode());
        assertTrue(ShadowView.innerText(a.findViewById(R.id.content_frame)).contains("anna@example.org Acme Engineer Credential id C-0011"));
        shot(a, "credential");
        // With the stored participant id changed to 99, the credential screen draws no barcode
        // bitmap.
        prefs().edit().putLong("userParticipantId", 99).commit();
        assertNull(barcode());
    }
}
