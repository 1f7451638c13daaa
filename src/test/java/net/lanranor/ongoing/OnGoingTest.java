package net.lanranor.ongoing;

import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import net.lanranor.R;
import net.lanranor.Screens;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.appgrade.ongoing.OnGoingDetailFragment;
import net.lanranor.backend.BackendServer;
import net.lanranor.contentmanager.BookmarkManager;
import net.lanranor.contentmanager.ContentManager;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawConfig;
import net.lanranor.database.model.ralf.RawOnGoing;
import net.lanranor.model.OnGoing;
import net.lanranor.notification.AlarmReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Ongoing list, detail, favourite alarm and RSVP, on the stand-in's demo-event (talks 41, 42 past; 43, 44 upcoming). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnGoingTest {
    static final String SLUG = "demo-event";
    static final InsertionContentManager DB = InsertionContentManager.INSTANCE;
    int mFinished;
    MainActivity mMain;

    @Before
    public void setUp() throws Exception {
        BackendServer.start();
        BackendServer.reset();
        LocalBroadcastManager.getInstance(getApplication()).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) { mFinished++; }
        }, new IntentFilter(ContentManager.UPDATE_FINISHED));
    }

    /** MainActivity (synced) for an event, then, given an item's id, as its notification opens it. */
    MainActivity open(String slug, String id) throws Exception {
        Intent intent = new Intent(getApplication(), MainActivity.class).putExtra("event_slug", slug);
        show(intent);
        return id == null ? mMain : show(intent.putExtra("element_id", id).putExtra("entity_name", "ongoing"));
    }

    MainActivity show(Intent intent) throws Exception {
        mMain = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        for (int seen = -1, quiet = 0; quiet < 15; quiet = mFinished == seen ? quiet + 1 : 0) {
            seen = mFinished;
            Thread.sleep(30);
            waitFor(() -> true);
        }
        return mMain;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300; i++, Thread.sleep(30)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
        }
        fail();
    }

    String tabs() {
        ViewPager pager = mMain.findViewById(R.id.pager);
        String titles = "";
        for (int i = 0; i < pager.getAdapter().getCount(); i++) titles += pager.getAdapter().getPageTitle(i) + ",";
        return titles;
    }

    ListView list(int tab) {
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = mMain.findViewById(R.id.pager);
        pager.setCurrentItem(tab, false);
        return ((ListFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab)).getListView();
    }

    String rows(int tab) {
        String names = "";
        for (int i = 0; i < list(tab).getCount(); i++) names += ((OnGoing) list(tab).getItemAtPosition(i)).getName() + ",";
        return names;
    }

    static TextView find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    OnGoingDetailFragment detail() {
        return (OnGoingDetailFragment) mMain.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    TextView find(String text) {
        return find(mMain.findViewById(R.id.content_frame), text);
    }

    void set(String name, String value) {
        RawConfig config = new RawConfig();
        config.id = name.hashCode();
        config.name = name;
        config.value = value;
        DB.manageMeta(DB.createListItem(config), SLUG);
    }

    void login(String hash) {
        getApplication().getSharedPreferences(SLUG, 0).edit().putBoolean("userLoggedIn", true).putString("userId", "1")
                .putString("userAuthorization", hash).commit();
    }

    /** Clicks the RSVP cell, answers its dialog (if one shows) and waits for the toast. */
    String rsvp() throws Exception {
        int toasts = ShadowToast.shownToastCount();
        Object before = ShadowDialog.getLatestDialog();
        ((View) find("Attendance").getParent().getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        if (ShadowDialog.getLatestDialog() != before)
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void tabsFollowTheData() throws Exception {
        open("no-such-event", null);
        assertEquals("Upcoming,", tabs());
        assertEquals(0, list(0).getCount());
        open(SLUG, null);
        assertEquals("Upcoming,Past,", tabs());
        assertEquals("Kotlin in practice,Syncing to the cloud,", rows(0));
        assertEquals("Opening keynote,Android today,", rows(1));
        BookmarkManager.saveActionAsync(OnGoing.retrieveData(44, SLUG), "recommendation", 1);
        open(SLUG, null);
        assertEquals("Upcoming,Past,Recommended,", tabs());
        assertEquals("Syncing to the cloud,", rows(2));
    }

    @Test
    public void searchAndFavouriteFilterNarrowTheList() throws Exception {
        open(SLUG, null);
        BookmarkManager.saveActionAsync(OnGoing.retrieveData(44, SLUG), "favorite", 1);
        shadowOf(mMain).clickMenuItem(R.id.menu_filter_favorite);
        assertEquals("Syncing to the cloud,", rows(0));
        shadowOf(mMain).clickMenuItem(R.id.menu_filter_favorite);
        shadowOf(mMain).clickMenuItem(R.id.menu_search);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0)).setText("kotlin");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Kotlin in practice,", rows(0));
    }

    @Test
    public void rowTapOpensTheDetailWithItsCards() throws Exception {
        open(SLUG, null);
        waitFor(() -> list(0).getChildCount() > 0);
        Screens.save(mMain, "ongoing_list");
        list(0).performItemClick(list(0).getChildAt(0), 0, 0);
        waitFor(() -> find("kotlinlang.org") != null);
        for (String shown : new String[]{"Kotlin in practice", "Acme", "Main Hall", "Anna Lima", "Bruno Costa", "Mobile", "Cloud"})
            assertNotNull(shown, find(shown));
        Screens.save(mMain, "ongoing_detail");
    }

    @Test
    public void favouriteSetsAnAlarmWhoseNotificationOpensTheDetail() throws Exception {
        open(SLUG, "44");
        RoboMenuItem star = new RoboMenuItem(R.id.menu_favorite);
        detail().onOptionsItemSelected(star);
        assertEquals(1, OnGoing.retrieveData(44, SLUG).getBookmarks().get("favorite").getActive());
        AlarmManager alarms = (AlarmManager) getApplication().getSystemService(Context.ALARM_SERVICE);
        assertEquals(OnGoing.retrieveData(44, SLUG).getStartDate() - 600000, shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime);
        new AlarmReceiver().onReceive(getApplication(), shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent());
        NotificationManager notifications = (NotificationManager) getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        show(shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent());
        assertNotNull(find("Syncing to the cloud"));
        assertNotNull(find("Room B"));
        detail().onOptionsItemSelected(star);
        assertEquals(0, OnGoing.retrieveData(44, SLUG).getBookmarks().get("favorite").getActive());
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }

    @Test
    public void rsvpSavedLocallyCountsUpAndDown() throws Exception {
        login("local");
        open(SLUG, "44");
        assertEquals("Attendance confirmed", rsvp());
        assertNotNull(find("1 person attending"));
        assertEquals("Attendance cancelled", rsvp());
        assertNotNull(find("0 people attending"));
    }

    @Test
    public void rsvpSyncedThroughTheServer() throws Exception {
        login("hash-anna");
        set("rsvp_sync_enable", "1");
        open(SLUG, "44");
        assertEquals("Attendance confirmed", rsvp());
        assertNotNull(find("1 person attending"));
        assertEquals(3, BackendServer.items(SLUG, "bookmark").size());
        assertEquals("Attendance cancelled", rsvp());
        assertNotNull(find("0 people attending"));
        assertEquals(2, BackendServer.items(SLUG, "bookmark").size());
        login("wrong");
        assertEquals("Attendance could not be saved", rsvp());
        assertNotNull(find("0 people attending"));
    }

    @Test
    public void rsvpClosesAtStartTimeoutOrEnd() throws Exception {
        RawOnGoing talk = new RawOnGoing();
        talk.id = 900;
        talk.name = "Running now";
        talk.type = "talk";
        talk.company = 21;
        talk.rsvp_enable = 1;
        talk.start_date = System.currentTimeMillis() - 1800000;
        talk.end_date = talk.start_date + 3600000;
        DB.manageOnGoings(DB.createListItem(talk), SLUG);
        open(SLUG, "900");
        // logged out: an open RSVP asks to log in
        assertEquals("Attendance changes are closed", rsvp());
        set("rsvp_close_timeout", "60");
        assertEquals("Please log in first", rsvp());
        set("rsvp_close_timeout", "10");
        assertEquals("Attendance changes are closed", rsvp());
        set("rsvp_close_on_end_enable", "1");
        assertEquals("Please log in first", rsvp());
    }
}
