/*
 * Runs the ongoing-item screens end to end on the synced event: the tabbed list and its filters,
 * the detail with its cards, the favourite alarm and its notification, and RSVP with and without
 * server sync. setUp counts every UPDATE_FINISHED broadcast in mFinished, and show uses that count
 * to wait until syncs stop before a test reads the screen. list, rows and find read the
 * ViewPager's list fragments and the content frame as plain text, and rsvp drives the attendance
 * cell through to its toast. Settings change through set between screens, and server state is
 * checked through BackendServer.
 */
package net.lanranor.ongoing;

import static net.lanranor.Flow.*;
import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import net.lanranor.R;
import net.lanranor.Screens;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.backend.BackendServer;
import net.lanranor.contentmanager.BookmarkManager;
import net.lanranor.contentmanager.ContentManager;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawOnGoing;
import net.lanranor.model.Bookmark;
import net.lanranor.model.OnGoing;
import net.lanranor.notification.AlarmReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Ongoing list, detail, favourite alarm and RSVP, on the stand-in's demo-event (talks 41, 42 past; 43, 44 upcoming). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnGoingTest {
    /**
     * Writes records straight into the local database, for items the server does not have.
     */
    static final InsertionContentManager DB = InsertionContentManager.INSTANCE;
    /**
     * Counts the UPDATE_FINISHED broadcasts received since setUp; show waits until it stops
     * changing.
     */
    int mFinished;
    /**
     * The activity most recently shown; find and the menu clicks act on it, and mController drives
     * its lifecycle.
     */
    MainActivity mMain;
    ActivityController<MainActivity> mController;

    @Before
    public void setUp() {
        // start(false) runs first, so each test begins logged out, and the receiver then counts
        // every finished content update.
        start(false);
        LocalBroadcastManager.getInstance(getApplication()).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) { mFinished++; }
        }, new IntentFilter(ContentManager.UPDATE_FINISHED));
    }

    /** MainActivity (synced) for an event, then, given an item's id, as its notification opens it. */
    MainActivity open(String slug, String id) throws Exception {
        // The first show loads the event. When an id is given, the item's extras are added to the
        // same intent for a second show.
        Intent intent = new Intent(getApplication(), MainActivity.class).putExtra("event_slug", slug);
        show(intent);
        return id == null ? mMain : show(intent.putExtra("element_id", id).putExtra("entity_name", "ongoing"));
    }

    MainActivity show(Intent intent) throws Exception {
        // Replaces the current activity and controller with a new one built from the intent.
        mController = Robolectric.buildActivity(MainActivity.class, intent).setup();
        mMain = mController.get();
        // Each round reads the count, sleeps 30 ms and idles the looper, and it counts as quiet
        // only if no broadcast arrived meanwhile. Fifteen quiet rounds in a row, about 450 ms, end
        // the wait, and any broadcast resets the run to 0.
        for (int seen = -1, quiet = 0; quiet < 15; quiet = mFinished == seen ? quiet + 1 : 0) {
            seen = mFinished;
            Thread.sleep(30);
            idle();
        }
        return mMain;
    }

    String tabs() {
        ViewPager pager = mMain.findViewById(R.id.pager);
        String titles = "";
        // Collects the titles each followed by a comma, for example "Upcoming,Past,".
        for (int i = 0; i < pager.getAdapter().getCount(); i++) titles += pager.getAdapter().getPageTitle(i) + ",";
        return titles;
    }

    ListView list(int tab) {
        // Idles first so pending updates reach the list, then switches to the tab at once, without
        // smooth scrolling, and returns the list of the fragment the adapter gives for that
        // position.
        idle();
        ViewPager pager = mMain.findViewById(R.id.pager);
        pager.setCurrentItem(tab, false);
        return ((ListFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab)).getListView();
    }

    String rows(int tab) {
        String names = "";
        // Item names each followed by a comma; every call to list idles again, so the rows read
        // are current.
        for (int i = 0; i < list(tab).getCount(); i++) names += ((OnGoing) list(tab).getItemAtPosition(i)).getName() + ",";
        return names;
    }

    /**
     * Searches depth first and returns the first TextView whose text contains the given text, or
     * null if there is none.
     */
    static TextView find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    TextView find(String text) {
        return find(mMain.findViewById(R.id.content_frame), text);
    }

    /** Clicks the RSVP cell, answers its dialog (if one shows) and waits for the toast. */
    String rsvp() throws Exception {
        int toasts = ShadowToast.shownToastCount();
        Object before = ShadowDialog.getLatestDialog();
        ((View) find("Attendance").getParent().getParent()).performClick();
        idle();
        // A new dialog is recognised by identity against the one that was latest before the click.
        if (ShadowDialog.getLatestDialog() != before)
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("toast", () -> ShadowToast.shownToastCount() > toasts);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void tabsFollowTheData() throws Exception {
        // An event with no data shows only the Upcoming tab, and it is empty.
        open("no-such-event", null);
        assertEquals("Upcoming,", tabs());
        assertEquals(0, list(0).getCount());
        open(SLUG, null);
        // Once past items exist, a Past tab follows Upcoming.
        assertEquals("Upcoming,Past,", tabs());
        assertEquals("Kotlin in practice,Syncing to the cloud,", rows(0));
        assertEquals("Opening keynote,Android today,", rows(1));
        // A recommendation on talk 44 adds a Recommended tab listing just that talk; the event is
        // opened again so the tabs are rebuilt.
        BookmarkManager.saveActionAsync(OnGoing.retrieveData(44, SLUG), "recommendation", 1);
        open(SLUG, null);
        assertEquals("Upcoming,Past,Recommended,", tabs());
        assertEquals("Syncing to the cloud,", rows(2));
        set("talk_tab_order", "past,upcoming");
        // The order setting also decides which tabs exist: the Recommended tab is left out even
        // though talk 44 is still recommended.
        open(SLUG, null);
        assertEquals("Past,Upcoming,", tabs());
    }

    /**
     * Clicks the menu item and returns the dialog it opened.
     */
    AlertDialog dialog(int menuItem) {
        shadowOf(mMain).clickMenuItem(menuItem);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Sets the date filter to the given day, closes the picker with the given button, and reads
     * the Upcoming list.
     */
    String day(Calendar day, int button) {
        shadowOf(mMain).clickMenuItem(R.id.menu_filter_day);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(button).performClick();
        return rows(0);
    }

    @Test
    public void filtersNarrowTheListAndHoldThroughASync() throws Exception {
        open(SLUG, null);
        // With the favourite filter on, only talk 44 shows; a second click turns the filter off.
        BookmarkManager.saveActionAsync(OnGoing.retrieveData(44, SLUG), "favorite", 1);
        shadowOf(mMain).clickMenuItem(R.id.menu_filter_favorite);
        assertEquals("Syncing to the cloud,", rows(0));
        shadowOf(mMain).clickMenuItem(R.id.menu_filter_favorite);
        AlertDialog categories = dialog(R.id.menu_filter_categories);
        categories.getListView().performItemClick(null, 1, 0); // Mobile (Cloud, Mobile)
        categories.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Kotlin in practice,", rows(0));
        // The day of talk 43 keeps it, and the following day empties the list. The neutral button
        // then clears the day filter and brings the talk back.
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(OnGoing.retrieveData(43, SLUG).getStartDate());
        assertEquals("Kotlin in practice,", day(start, DialogInterface.BUTTON_POSITIVE));
        start.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals("", day(start, DialogInterface.BUTTON_POSITIVE));
        assertEquals("Kotlin in practice,", day(start, DialogInterface.BUTTON_NEUTRAL));
        AlertDialog search = dialog(R.id.menu_search);
        ((EditText) ((ViewGroup) search.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0)).setText("kotlin");
        search.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Kotlin in practice,", rows(0));
        // a sync brings two new Mobile talks: the one that matches the search shows
        for (String name : new String[]{"Kotlin next", "Swift next"}) {
            Map<String, Object> talk = new HashMap<>();
            talk.put("name", name);
            talk.put("type", "talk");
            // Both new talks start half an hour from now, in category 1.
            talk.put("start_date", System.currentTimeMillis() + 1800000);
            talk.put("end_date", System.currentTimeMillis() + 3600000);
            talk.put("category", Arrays.asList(1));
            BackendServer.add(SLUG, "ongoing", talk);
        }
        // The update runs the sync path, and the category and search filters set above must
        // survive it, so Swift next stays hidden.
        new ContentManager(SLUG).update();
        waitFor("synced", () -> rows(0).equals("Kotlin next,Kotlin in practice,"));
    }

    @Test
    public void rowTapOpensTheDetailWithItsCards() throws Exception {
        open(SLUG, null);
        waitFor("rows", () -> list(0).getChildCount() > 0);
        Screens.save(mMain, "ongoing_list");
        // Taps the first upcoming row to open its detail.
        list(0).performItemClick(list(0).getChildAt(0), 0, 0);
        waitFor("detail", () -> find("kotlinlang.org") != null);
        for (String shown : new String[]{"Kotlin in practice", "Acme", "Main Hall", "Anna Lima", "Bruno Costa", "Mobile", "Cloud"})
            assertNotNull(shown, find(shown));
        Screens.save(mMain, "ongoing_detail");
        // a past item's review card: a tap on the fourth of its five stars rates it 4
        mMain.onBackPressed();
        list(1).performItemClick(list(1).getChildAt(0), 0, 0);
        waitFor("past detail", () -> find("Your rating") != null);
        // The rating bar is the last child of the card that holds the label.
        ViewGroup review = (ViewGroup) find("Your rating").getParent();
        RatingBar bar = (RatingBar) review.getChildAt(review.getChildCount() - 1);
        // Down and up at 70% of the width: across five stars that is 3.5, inside the fourth star,
        // so the value becomes 4.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            bar.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, bar.getWidth() * 0.7f, bar.getHeight() / 2f, 0));
        // Talk 41 is the first row of the Past tab.
        Bookmark rating = OnGoing.retrieveData(41, SLUG).getBookmarks().get("rating");
        assertEquals(4, rating.getValue(), 0);
        mMain.onBackPressed(); // its receivers go with it (broadcasts outlive a test)
    }

    @Test
    public void favouriteSetsAnAlarmWhoseNotificationOpensTheDetail() throws Exception {
        // Opens talk 44's detail directly, the way a notification would.
        open(SLUG, "44");
        shadowOf(mMain).getOptionsMenu().performIdentifierAction(R.id.menu_favorite, 0);
        assertEquals(1, OnGoing.retrieveData(44, SLUG).getBookmarks().get("favorite").getActive());
        AlarmManager alarms = (AlarmManager) getApplication().getSystemService(Context.ALARM_SERVICE);
        // The alarm is set 600000 ms, ten minutes, before the talk starts.
        assertEquals(OnGoing.retrieveData(44, SLUG).getStartDate() - 600000, shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime);
        // Firing the receiver with the alarm's saved intent posts a notification, whose content
        // intent reopens the detail.
        new AlarmReceiver().onReceive(getApplication(), shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent());
        NotificationManager notifications = (NotificationManager) getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        show(shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent());
        assertNotNull(find("Syncing to the cloud"));
        assertNotNull(find("Room B"));
        // Unfavouring deactivates the bookmark and cancels the alarm.
        shadowOf(mMain).getOptionsMenu().performIdentifierAction(R.id.menu_favorite, 0);
        assertEquals(0, OnGoing.retrieveData(44, SLUG).getBookmarks().get("favorite").getActive());
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }

    @Test
    public void rsvpSavedLocallyCountsUpAndDown() throws Exception {
        login("anna", 1, "local");
        open(SLUG, "44");
        // With sync off, the RSVP toggles locally: confirming raises the count to 1, and a second
        // tap cancels it back to 0.
        assertEquals("Attendance confirmed", rsvp());
        assertNotNull(find("1 person attending"));
        assertEquals("Attendance cancelled", rsvp());
        assertNotNull(find("0 people attending"));
    }

    @Test
    public void rsvpSyncedThroughTheServer() throws Exception {
        // With rsvp_sync_enable set, the RSVP goes through the server.
        login("anna", 1, "hash-anna");
        set("rsvp_sync_enable", "1");
        open(SLUG, "44");
        mController.pause().resume(); // a screen briefly over the detail
        assertEquals("Attendance confirmed", rsvp());
        assertNotNull(find("1 person attending"));
        // The server's bookmark items go from 2 to 3 on confirm and back to 2 on cancel.
        assertEquals(3, BackendServer.items(SLUG, "bookmark").size());
        assertEquals("Attendance cancelled", rsvp());
        assertNotNull(find("0 people attending"));
        assertEquals(2, BackendServer.items(SLUG, "bookmark").size());
        // The same user logged in with "wrong" as the third argument gets a failure toast, and the
        // count stays at 0.
        login("anna", 1, "wrong");
        assertEquals("Attendance could not be saved", rsvp());
        assertNotNull(find("0 people attending"));
    }

    @Test
    public void rsvpClosesAtStartTimeoutOrEnd() throws Exception {
        // A talk inserted directly with RSVP enabled; it started half an hour ago and ends in half
        // an hour.
        RawOnGoing talk = new RawOnGoing();
        talk.id = 900;
        talk.name = "Running now";
        talk.type = "talk";
        talk.company = 21;
        talk.rsvp_enable = 1;
        talk.start_date = System.currentTimeMillis() - 1800000;
        talk.end_date = talk.start_date + 3600000;
        // createListItem wraps the single item in the list envelope that manageOnGoings takes.
        DB.manageOnGoings(DB.createListItem(talk), SLUG);
        open(SLUG, "900");
        // logged out: an open RSVP asks to log in
        assertEquals("Attendance changes are closed", rsvp());
        set("rsvp_close_timeout", "60");
        // A timeout of 60 keeps RSVP open half an hour after the start, so the tap reaches the
        // login check; a timeout of 10 closes it again.
        assertEquals("Please log in first", rsvp());
        set("rsvp_close_timeout", "10");
        assertEquals("Attendance changes are closed", rsvp());
        set("rsvp_close_on_end_enable", "1");
        // With close-on-end on, RSVP stays open until the end, despite the timeout of 10.
        assertEquals("Please log in first", rsvp());
    }
}
