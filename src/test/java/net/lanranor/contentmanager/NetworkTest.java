package net.lanranor.contentmanager;

import static org.junit.Assert.*;
import static net.lanranor.report.Flow.waitFor;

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
import net.lanranor.database.model.ralf.RawLead;
import net.lanranor.model.User;
import net.lanranor.util.ResourceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit.RestAdapter;
import retrofit.mime.TypedByteArray;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    private static final String SLUG = "demo-event";

    @Before
    public void setUp() throws IOException {
        BackendServer.start();
        BackendServer.reset();
    }

    // Runs the call and returns the broadcast it leads to.
    private static Intent await(String action, Runnable call) {
        Intent[] got = new Intent[1];
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) { got[0] = intent; }
        }, new IntentFilter(action));
        call.run();
        waitFor(action, () -> got[0] != null);
        return got[0];
    }

    private static long count(String sql) {
        Cursor cursor = AppgradeDatabase.query(sql, SLUG);
        cursor.moveToFirst();
        long count = cursor.getLong(0);
        cursor.close();
        return count;
    }

    private static SharedPreferences prefs() {
        return AppgradeApplication.getContext().getSharedPreferences(SLUG, Context.MODE_PRIVATE);
    }

    private static void session(String userId, String passHash) {
        prefs().edit().putBoolean("userLoggedIn", true).putString("userId", userId).putString("userAuthorization", passHash).commit();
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

    private static void login(User user) {
        RequestParams p = RequestsManager.params(SLUG);
        p.request.login(SLUG, user, new UserAttendeeCallback(p, user));
    }

    private static void loginPasshash(UserPasshash user) {
        RequestParams p = RequestsManager.params(SLUG);
        p.request.loginPasshash(SLUG, user, new UserAttendeePasshashCallback(p, user));
    }

    @Test
    public void loginStoresSessionAndPersonThenSyncs() {
        assertEquals(0, await("form_login_broadcast", () -> login(user("anna", "secret"))).getIntExtra("error", -1));
        assertEquals("hash-anna", prefs().getString("userAuthorization", ""));
        assertEquals(11, prefs().getLong("userParticipantId", 0));
        assertEquals(1, count("SELECT COUNT(*) FROM person WHERE _id = 11 AND name = 'Anna Lima' AND event_slug = ?"));
        waitFor("leads synced", () -> count("SELECT COUNT(*) FROM lead WHERE event_slug = ?") == 3);
    }

    @Test
    public void passhashLoginStoresSession() {
        Intent intent = await("form_login_unified_broadcast", () -> loginPasshash(passhash("bruno", "hash-bruno")));
        assertEquals(0, intent.getIntExtra("error", -1));
        assertEquals("2", prefs().getString("userId", ""));
        assertEquals(12, prefs().getLong("userParticipantId", 0));
        waitFor("content synced", () -> count("SELECT COUNT(*) FROM ongoing WHERE event_slug = ?") == 4);
    }

    @Test
    public void loginErrorCodes() {
        // name, secret, code of the password login, code of the passhash login
        Object[][] cases = {{"nobody", "x", 6, 6}, {"anna", "wrong", 7, 7}, {"blocked", "secret", 5, 8},
                {"pending", "secret", 4, 4}, {"locked", "secret", 1, 1}, {"expired", "secret", 5, 9}};
        for (Object[] c : cases) {
            String name = (String) c[0], secret = (String) c[1], hash = secret.equals("secret") ? "hash-" + c[0] : secret;
            assertEquals(name, c[2], await("form_login_broadcast", () -> login(user(name, secret))).getIntExtra("error", -1));
            assertEquals(name, c[3], await("form_login_unified_broadcast",
                    () -> loginPasshash(passhash(name, hash))).getIntExtra("error", -1));
        }
    }

    @Test
    public void loginTransportErrorCodes() {
        RalfRequest unknownHost = new RestAdapter.Builder().setEndpoint("http://unknown-host.invalid").build().create(RalfRequest.class);
        RalfRequest cut = new RestAdapter.Builder().setEndpoint(ResourceManager.getString(R.string.api_url))
                .setClient(request -> { throw new IOException("cut"); }).build().create(RalfRequest.class);
        RequestParams params = new RequestParams();
        params.eventSlug = SLUG;
        User user = user("anna", "secret");
        UserPasshash hash = passhash("anna", "hash-anna");
        for (RalfRequest request : new RalfRequest[]{unknownHost, cut}) {
            int code = request == cut ? 1 : 2;
            assertEquals(code, await("form_login_broadcast",
                    () -> request.login(SLUG, user, new UserAttendeeCallback(params, user))).getIntExtra("error", -1));
            assertEquals(code, await("form_login_unified_broadcast",
                    () -> request.loginPasshash(SLUG, hash, new UserAttendeePasshashCallback(params, hash))).getIntExtra("error", -1));
        }
    }

    @Test
    public void editPersonStoresTeam() {
        AppgradeDatabase.mSqliteDatabase.execSQL("INSERT INTO person (_id, team, event_slug) VALUES (12, 'Red', ?)", new Object[]{SLUG});
        NewPerson person = new NewPerson();
        person.id = 12;
        person.team = "Green";
        RequestParams p = RequestsManager.params(SLUG);
        assertTrue(await("PERSON_POST_BROADCAST", () -> p.request.editPerson(SLUG, 12, person, new EditPersonCallback(p, person)))
                .getBooleanExtra("success", false));
        assertEquals(1, count("SELECT COUNT(*) FROM person WHERE _id = 12 AND team = 'Green' AND event_slug = ?"));
        assertEquals("Green", BackendServer.items(SLUG, "person").get(1).get("team"));
    }

    @Test
    public void organizationLeadAndBackupTrigger() {
        session("1", "hash-anna");
        RawLead lead = new RawLead();
        lead.credential_id = "C-0500";
        RequestParams p = RequestsManager.getPassportRequestParamsForUser();
        assertTrue(await("organization_lead_broadcast", () -> p.request.createOrganizationLead(p.userId, p.source, lead,
                new CreateOrganizationLeadCallback())).getBooleanExtra("success", false));
        Map<String, Object> stored = BackendServer.items(SLUG, "lead").get(3);
        assertEquals(Arrays.asList("C-0500", 11L), Arrays.asList(stored.get("credential_id"), stored.get("from_person")));
        assertTrue(await("TRIGGER_LEAD_BACKUP_BROADCAST", () -> p.request.triggerLeadBackup(p.userId, p.source, new HashMap<>(),
                new TriggerLeadBackupCallback())).getBooleanExtra("success", false));
        assertEquals(1L, BackendServer.items(SLUG, "trigger").get(0).get("user"));
    }

    @Test
    public void imageUploadAndLeadImage() {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        TypedByteArray image = new TypedByteArray("image/png", new byte[]{1, 2, 3});
        RequestParams p = RequestsManager.params(SLUG);
        Intent intent = await(UploadImageCallback.UPLOAD_IMAGE_BROADCAST, () -> p.request.uploadImage(SLUG, image, new UploadImageCallback(bitmap)));
        assertTrue(intent.getBooleanExtra(UploadImageCallback.SUCCESS, false));
        assertTrue(intent.getStringExtra(UploadImageCallback.ATTACHMENT_IMAGE).startsWith(ResourceManager.getString(R.string.api_url) + "/images/"));

        AppgradeDatabase.mSqliteDatabase.execSQL("INSERT INTO lead (_id, ralf_id, event_slug) VALUES (7, 81, ?)", new Object[]{SLUG});
        AppgradeDatabase.mSqliteDatabase.execSQL("INSERT INTO attachment (mode, link, sync, event_slug) VALUES ('lead', 7, 0, ?)", new Object[]{SLUG});
        p.request.uploadLeadImage(SLUG, 81, image, new LeadImageCallback(p, 81, bitmap));
        waitFor("attachment synced", () -> count("SELECT COUNT(*) FROM attachment WHERE sync = 1 AND event_slug = ?") == 1);
        Cursor cursor = AppgradeDatabase.query("SELECT source FROM attachment");
        cursor.moveToFirst();
        assertEquals(BackendServer.items(SLUG, "lead").get(0).get("photo"), cursor.getString(0));
        cursor.close();
    }

    @Test
    public void leadsComeInPages() {
        session("1", "hash-anna");
        RequestParams p = RequestsManager.getPassportRequestParamsForUser();
        p.rpp = 2;
        await(LeadCallback.REQUEST_ACTION, () -> p.request.responseLead(p.userId, 0, p.source, 1, 2, new LeadCallback(p)));
        assertEquals(2, p.page);
        assertEquals(3, count("SELECT COUNT(*) FROM lead WHERE ralf_id IN (81, 82, 83) AND event_slug = ?"));
    }

    private static void leadCount() {
        RequestParams p = RequestsManager.getPassportRequestParamsForUser();
        p.request.leadCount(p.userId, p.source, new LeadCountCallback(SLUG));
    }

    @Test
    public void leadCountFromHeaderAndItsAbsence() {
        session("1", "hash-anna");
        assertEquals(3, await("lead_count", NetworkTest::leadCount).getIntExtra("count", -1));
        assertEquals(3, prefs().getInt("net.lanranor.model.Lead.OFF-COUNT", 0));
        session("2", "hash-bruno");
        assertEquals(0, await("lead_count", NetworkTest::leadCount).getIntExtra("count", -1));
    }

    @Test
    public void updateSyncsEveryTypeAndUpdateEntityOneType() {
        session("1", "hash-anna");
        assertEquals(SLUG, await(ContentManager.UPDATE_FINISHED, () -> new ContentManager(SLUG).update()).getStringExtra("event_slug"));
        String expected = "meta 2 category 2 person 3 ongoing 4 hyperlink 1 entry 1 mail 1 bookmark 1 blacklist 1 lead 3 ";
        waitFor(expected, () -> {
            StringBuilder counts = new StringBuilder();
            for (String table : expected.split(" \\d+ "))
                counts.append(table).append(' ').append(count("SELECT COUNT(*) FROM " + table + " WHERE event_slug = ?")).append(' ');
            return counts.toString().equals(expected);
        });
        assertEquals(0, count("SELECT COUNT(*) FROM ongoing WHERE event_slug != ?"));

        Map<String, Object> late = new HashMap<>();
        late.put("name", "Late talk");
        late.put("type", "talk");
        BackendServer.add(SLUG, "ongoing", late);
        new ContentManager(SLUG).updateEntity("ongoing");
        waitFor("new talk", () -> count("SELECT COUNT(*) FROM ongoing WHERE name = 'Late talk' AND event_slug = ?") == 1);
    }
}
