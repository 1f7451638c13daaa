package net.lanranor.lead;

import static net.lanranor.report.Flow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static net.lanranor.util.BarcodeReaderActivity.CAPTURED_TEXT;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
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
import net.lanranor.appgrade.lead.LeadFragment;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.backend.BackendServer;
import net.lanranor.contentmanager.BookmarkManager;
import net.lanranor.contentmanager.callback.get.LeadCallback;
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
    private MainActivity a;
    private ListView mList;

    private void leads() {
        a = main(true);
        waitFor("person", () -> Person.retrieveSimpleData(11, SLUG).getName() != null);
        show(a, new LeadFragment());
        mList = (ListView) a.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        waitFor("leads", () -> mList.getCount() == 3);
    }

    private String row(int position) {
        View row = mList.getAdapter().getView(position, null, mList);
        int stars = 0;
        for (int id : new int[]{R.id.rating_bar_1, R.id.rating_bar_2, R.id.rating_bar_3, R.id.rating_bar_4, R.id.rating_bar_5})
            stars += row.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
        return ShadowView.innerText(row) + " " + stars + " " + (row.findViewById(R.id.sync_indicator).getVisibility() == View.VISIBLE);
    }

    private void scan(String text) {
        shadowOf(a).clickMenuItem(R.id.lead_scan);
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(BarcodeReaderActivity.class.getName(), started.intent.getComponent().getClassName());
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra(CAPTURED_TEXT, text));
        idle();
    }

    @Test
    public void listRowsAndScannedLeadBackedUp() throws Exception {
        leads();
        BookmarkManager.saveActionAsync(Lead.retrieveAll(SLUG).get(2), "rating", 3);
        LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent(LeadCallback.REQUEST_ACTION));
        scan("");
        assertEquals(3, mList.getCount());
        scan("C-0042");
        assertEquals("Anna Lima Bruno Costa Globex 3 false", row(3));
        assertEquals("Anna Lima Participant C-0042 Details not loaded yet 0 true", row(0));
        shot(a, "lead_list");
        File file = new File(Environment.getExternalStorageDirectory(), "net.lanranor.sbad/demo-event/anna.json");
        assertTrue(new String(Files.readAllBytes(file.toPath())).contains("\"mCredentialId\":\"C-0042\""));
        waitFor("backup", () -> BackendServer.items(SLUG, "backup").size() == 1);
        Map<String, Object> backup = BackendServer.items(SLUG, "backup").get(0);
        assertTrue(backup.get("user").equals(1L) && backup.get("file").toString().contains("C-0042"));
    }

    private static String result(Activity s) {
        return shadowOf(s).getResultIntent().getStringExtra(CAPTURED_TEXT);
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static BarcodeReaderActivity scanner(boolean container) {
        Intent intent = container ? new Intent().putExtra("isContainer", true) : null;
        return Robolectric.buildActivity(BarcodeReaderActivity.class, intent).setup().get();
    }

    private static String containerScan(String text) throws Exception {
        BarcodeReaderActivity s = scanner(true);
        ((BarcodeCallback) field(s, "readerCallback")).barcodeResult(new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
        idle();
        return s.isFinishing() ? result(s) : null;
    }

    @Test
    public void containerModeAcceptsKnownSubeventOnExpectedHost() throws Exception {
        main(false);
        waitFor("sync", () -> Subevent.retrieveData("other-event").getId() == 61);
        assertEquals("other-event", containerScan("https://eventapp.example/join?slug=other-event"));
        String refused = AppgradeApplication.getContext().getString(R.string.container_code_not_recognized_description);
        assertNull(containerScan("https://eventapp.example/join?slug=unknown"));
        assertEquals(refused, dialogText(android.R.id.message));
        assertNull(containerScan("https://elsewhere.example/join?slug=other-event"));
        assertEquals(refused, dialogText(android.R.id.message));
    }

    @Test
    public void timeoutDialogRetriesOrGoesManual() {
        BarcodeReaderActivity s = scanner(false);
        shot(s, "scanner");
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(s.getString(R.string.lead_code_not_recognized_description), dialogText(android.R.id.message));
        Object first = ShadowDialog.getLatestDialog();
        clickDialog(android.R.id.button2);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertNotSame(first, ShadowDialog.getLatestDialog());
        clickDialog(android.R.id.button1);
        assertTrue(s.isFinishing());
        assertEquals("", result(s));
    }

    private Object barcode() throws Exception {
        CredentialFragment c = new CredentialFragment();
        show(a, c);
        return ((BitmapDrawable) ((ImageView) field(c, "mBarcodeImageView")).getDrawable()).getBitmap();
    }

    @Test
    public void credentialShowsBarcodeOnlyWithId() throws Exception {
        a = main(true);
        waitFor("person", () -> Person.retrieveSimpleData(11, SLUG).getName() != null);
        assertNotNull(barcode());
        assertTrue(ShadowView.innerText(a.findViewById(R.id.content_frame)).contains("anna@example.org Acme Engineer Credential id C-0011"));
        shot(a, "credential");
        AppgradeApplication.getContext().getSharedPreferences(SLUG, 0).edit().putLong("userParticipantId", 99).commit();
        assertNull(barcode());
    }
}
