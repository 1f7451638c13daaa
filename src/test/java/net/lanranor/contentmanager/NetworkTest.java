/*
 * Exercises the Retrofit requests and their callbacks against the local BackendServer. Each test
 * starts from a reset server, fires a request, and waits through await for the local broadcast its
 * callback sends. It then checks the intent extras, the preferences and the database rows left
 * behind. The cases cover password and pass-hash log-in with their error codes, transport
 * failures, a person edit, lead backup, image uploads, paged leads, the lead count and an
 * incremental content update.
 */
package net.lanranor.contentmanager;

import static org.junit.Assert.*;
import static net.lanranor.Flow.*;
import static net.lanranor.database.AppgradeDatabase.count;

import android.content.*;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;
import java.util.*;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.backend.BackendServer;
import net.lanranor.contentmanager.callback.get.LeadCallback;
import net.lanranor.contentmanager.callback.head.LeadCountCallback;
import net.lanranor.contentmanager.callback.put.*;
import net.lanranor.contentmanager.callback.post.*;
import net.lanranor.contentmanager.callback.post.jsonbody.*;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.OnGoing;
import net.lanranor.model.User;
import net.lanranor.util.ResourceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit.RestAdapter;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedString;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    @Before
    public void setUp() {
        // Nobody is logged in at the start; tests that need a user call login.
        start(false);
    }

    // Runs the call and returns the broadcast it leads to.
    private static Intent await(String action, Runnable call) {
        // The receiver is registered before call runs, so a broadcast sent during the call itself
        // is caught. The array lets the anonymous receiver hand back the intent.
        Intent[] got = new Intent[1];
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) { got[0] = intent; }
        }, new IntentFilter(action));
        call.run();
        // Fails with the action name when no broadcast arrives within waitFor's limit.
        waitFor(action, () -> got[0] != null);
        return got[0];
    }

    private static User user(String name, String password) {
        User user = new User();
        user.name = name;
        user.password = password;
        return user;
    }

    private static UserPasshash passhash(String name, String hash) {
        UserPasshash user = new UserPasshash();
        user.name = name;
        user.pass_hash = hash;
        return user;
    }

    private static void passwordLogin(User user) {
        RequestParams p = RequestsManager.params(SLUG);
        // The callback receives the same params and user that the request was made with.
        p.request.login(SLUG, user, new UserAttendeeCallback(p, user));
    }

    private static void loginPasshash(UserPasshash user) {
        RequestParams p = RequestsManager.params(SLUG);
        p.request.loginPasshash(SLUG, user, new UserAttendeePasshashCallback(p, user));
    }

    @Test
    public void passhashLoginStoresSession() {
        // Pass-hash log-in for the second seeded user. Error 0 means success, and the stored
        // session has user id 2 and participant 12, following the 10 + id rule of Flow.login.
        Intent intent = await("form_login_unified_broadcast", () -> loginPasshash(passhash("bruno", "hash-bruno")));
        assertEquals(0, intent.getIntExtra("error", -1));
        assertEquals("2", prefs().getString("userId", ""));
        assertEquals(12, prefs().getLong("userParticipantId", 0));
        // The test expects the log-in to be followed by a sync that leaves four ongoing rows for
        // the event.
        waitFor("content synced", () -> count("SELECT COUNT(*) FROM ongoing WHERE event_slug = ?", SLUG) == 4);
    }

    @Test
    public void loginErrorCodes() {
        // name, secret, code of the password login, code of the passhash login
        Object[][] cases = {{"nobody", "x", 6, 6}, {"anna", "wrong", 7, 7}, {"blocked", "secret", 5, 8},
                {"pending", "secret", 4, 4}, {"locked", "secret", 1, 1}, {"expired", "secret", 5, 9}};
        for (Object[] c : cases) {
            // When the secret is "secret", the hash is "hash-" plus the name (for example
            // hash-pending). Otherwise the given text is sent as the hash as well.
            String name = (String) c[0], secret = (String) c[1], hash = secret.equals("secret") ? "hash-" + c[0] : secret;
            // The name is the assertion message, so a failure shows which user it was. Each log-in
            // runs to its own broadcast before the next one starts.
            assertEquals(name, c[2], await("form_login_broadcast", () -> passwordLogin(user(name, secret))).getIntExtra("error", -1));
            assertEquals(name, c[3], await("form_login_unified_broadcast",
                    () -> loginPasshash(passhash(name, hash))).getIntExtra("error", -1));
        }
    }

    @Test
    public void loginTransportErrorCodes() {
        // Three requests that fail differently: a host under the reserved .invalid domain, which
        // never resolves; a client that throws IOException; and a 502 reply with an HTML body.
        RalfRequest unknownHost = new RestAdapter.Builder().setEndpoint("http://unknown-host.invalid").build().create(RalfRequest.class);
        RalfRequest cut = new RestAdapter.Builder().setEndpoint(ResourceManager.getString(R.string.api_url))
                .setClient(request -> { throw new IOException("cut"); }).build().create(RalfRequest.class);
        RalfRequest html = new RestAdapter.Builder().setEndpoint(ResourceManager.getString(R.string.api_url)).setClient(request ->
                new Response(request.getUrl(), 502, "Bad Gateway", new ArrayList<>(), new TypedString("<html>down</html>"))).build().create(RalfRequest.class);
        // Bare params carrying only the slug, built directly rather than through RequestsManager.
        RequestParams params = new RequestParams();
        params.eventSlug = SLUG;
        User user = user("anna", "secret");
        UserPasshash hash = passhash("anna", "hash-anna");
        for (RalfRequest request : new RalfRequest[]{unknownHost, cut, html}) {
            // Expected error: 1 for the thrown IOException, 5 for the 502 HTML reply and 2 for the
            // unknown host. Both log-in kinds must report the same code.
            int code = request == cut ? 1 : request == html ? 5 : 2;
            assertEquals(code, await("form_login_broadcast",
                    () -> request.login(SLUG, user, new UserAttendeeCallback(params, user))).getIntExtra("error", -1));
            assertEquals(code, await("form_login_unified_broadcast",
                    () -> request.loginPasshash(SLUG, hash, new UserAttendeePasshashCallback(params, hash))).getIntExtra("error", -1));
        }
    }

    @Test
    public void editPersonStoresTeam() {
        // Seeds person 12 with team Red directly in SQLite, so the later count shows whether the
        // callback wrote Green into that row.
        AppgradeDatabase.mSqliteDatabase.execSQL("INSERT INTO person (_id, team, event_slug) VALUES (?, ?, ?)", new Object[]{12, "Red", SLUG});
        NewPerson person = new NewPerson();
        person.id = 12;
        person.team = "Green";
        RequestParams p = RequestsManager.params(SLUG);
        assertTrue(await("PERSON_POST_BROADCAST", () -> p.request.editPerson(SLUG, 12, person, new EditPersonCallback(p, person)))
                .getBooleanExtra("success", false));
        // count takes its arguments as strings, so the id is passed as "12".
        assertEquals(1, count("SELECT COUNT(*) FROM person WHERE _id = ? AND team = ? AND event_slug = ?", "12", "Green", SLUG));
    }

    @Test
    public void leadBackupTrigger() {
        login("anna", 1, "hash-anna");
        // Params for the logged-in user, supplying the userId and source that these requests take.
        RequestParams p = RequestsManager.getPassportRequestParamsForUser();
        assertTrue(await("TRIGGER_LEAD_BACKUP_BROADCAST", () -> p.request.triggerLeadBackup(p.userId, p.source, new HashMap<>(),
                new TriggerLeadBackupCallback())).getBooleanExtra("success", false));
    }

    @Test
    public void imageUploadAndLeadImage() {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        TypedByteArray image = new TypedByteArray("image/png", new byte[]{1, 2, 3});
        RequestParams p = RequestsManager.params(SLUG);
        Intent intent = await(UploadImageCallback.UPLOAD_IMAGE_BROADCAST, () -> p.request.uploadImage(SLUG, image, new UploadImageCallback(bitmap)));
        assertTrue(intent.getBooleanExtra(UploadImageCallback.SUCCESS, false));

        // Lead 7 with server id 81 gets an unsynced attachment (sync 0) that points to it through
        // link = 7.
        AppgradeDatabase.mSqliteDatabase.execSQL("INSERT INTO lead (_id, ralf_id, event_slug) VALUES (?, ?, ?)", new Object[]{7, 81, SLUG});
        AppgradeDatabase.mSqliteDatabase.execSQL("INSERT INTO attachment (mode, link, sync, event_slug) VALUES (?, ?, ?, ?)", new Object[]{"lead", 7, 0, SLUG});
        p.request.uploadLeadImage(SLUG, 81, image, new LeadImageCallback(p, 81, bitmap));
        // The lead image upload is awaited by polling the sync flag rather than a broadcast.
        waitFor("attachment synced", () -> count("SELECT COUNT(*) FROM attachment WHERE sync = ? AND event_slug = ?", "1", SLUG) == 1);
        Cursor cursor = AppgradeDatabase.query("SELECT source FROM attachment");
        cursor.moveToFirst();
        // The attachment's source must equal the photo value of the first lead item on the server.
        assertEquals(BackendServer.items(SLUG, "lead").get(0).get("photo"), cursor.getString(0));
        cursor.close();
    }

    @Test
    public void leadsComeInPages() {
        login("anna", 1, "hash-anna");
        RequestParams p = RequestsManager.getPassportRequestParamsForUser();
        // Two leads per page. The seeded user has three leads, so a second page is needed.
        p.rpp = 2;
        // Asks for page 1. Afterwards p.page must be 2, and all three leads 81 to 83 must be
        // stored.
        await(LeadCallback.REQUEST_ACTION, () -> p.request.responseLead(p.userId, 0, p.source, 1, 2, new LeadCallback(p)));
        assertEquals(2, p.page);
        assertEquals(3, count("SELECT COUNT(*) FROM lead WHERE ralf_id IN (?, ?, ?) AND event_slug = ?", "81", "82", "83", SLUG));
    }

    private static void leadCount() {
        RequestParams p = RequestsManager.getPassportRequestParamsForUser();
        p.request.leadCount(p.userId, p.source, new LeadCountCallback(SLUG));
    }

    @Test
    public void leadCountFromHeaderAndItsAbsence() {
        login("anna", 1, "hash-anna");
        // The first user has three leads. The count is also kept in preferences under the Lead
        // OFF-COUNT key.
        assertEquals(3, await("lead_count", NetworkTest::leadCount).getIntExtra("count", -1));
        assertEquals(3, prefs().getInt("net.lanranor.model.Lead.OFF-COUNT", 0));
        login("bruno", 2, "hash-bruno");
        // The test expects a count of 0 for the second user.
        assertEquals(0, await("lead_count", NetworkTest::leadCount).getIntExtra("count", -1));
    }

    /**
     * Rebuilds the text from live counts and compares it whole. For example, "meta 2 category 2 "
     * splits on " 2 " into meta and category, and split drops the trailing empty piece, giving
     * "meta n category m ".
     */
    private static boolean counts(String expected) {
        StringBuilder counts = new StringBuilder();
        for (String table : expected.split(" \\d+ "))
            counts.append(table).append(' ').append(count("SELECT COUNT(*) FROM " + table + " WHERE event_slug = ?", SLUG)).append(' ');
        return counts.toString().equals(expected);
    }

    @Test
    public void updateAsksForChangesOnlyAndForTheUserOwnCollectionsWhenLoggedIn() throws Exception {
        Thread.sleep(1100); // the seed's items changed a second before this first sync
        // A full update with no user logged in.
        new ContentManager(SLUG).update();
        String content = "meta 2 category 2 person 4 ongoing 4 hyperlink 1 entry 1 ";
        // Without a log-in, the user collections mail, bookmark, blacklist and lead stay empty.
        waitFor("content", () -> counts(content + "mail 0 bookmark 0 blacklist 0 lead 0 "));
        // Nothing is stored under any other slug.
        assertEquals(0, count("SELECT COUNT(*) FROM ongoing WHERE event_slug != ?", SLUG));
        login("anna", 1, "hash-anna");
        // A local rename of item 41. The final assertion requires that the second update leaves it
        // untouched.
        AppgradeDatabase.mSqliteDatabase.execSQL("UPDATE ongoing SET name = ? WHERE _id = ?", new Object[]{"Renamed here", 41});
        Map<String, Object> late = new HashMap<>();
        late.put("name", "Late talk");
        late.put("type", "talk");
        // One new item on the server, so the second update should take ongoing from 4 to 5.
        BackendServer.add(SLUG, "ongoing", late);
        new ContentManager(SLUG).update();
        // After the log-in, the user collections arrive as well: one mail, one bookmark, one
        // blacklist entry and three leads.
        waitFor("changes", () -> counts(content.replace("ongoing 4", "ongoing 5") + "mail 1 bookmark 1 blacklist 1 lead 3 "));
        assertEquals("Renamed here", OnGoing.retrieveData(41, SLUG).getName());
    }
}
