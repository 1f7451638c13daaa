/*
 * Sets the current event from the event_slug extra. It then either hands over to the log-in or
 * shows the ongoing list, may open one item's detail, and starts a content sync. For an event
 * other than the app's own, it also starts a passhash log-in when nobody is logged in. A receiver
 * for finished syncs stays registered from onCreate to onDestroy and refreshes the menu and the
 * list. Scanning an event code restarts this activity in a fresh task for that event.
 */
package net.lanranor.appgrade.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.lead.LeadFragment;
import net.lanranor.appgrade.login.LoginActivity;
import net.lanranor.appgrade.ongoing.OnGoingDetailFragment;
import net.lanranor.appgrade.ongoing.OnGoingFragment;
import net.lanranor.appgrade.ongoing.OnGoingListFragment;
import net.lanranor.contentmanager.ContentManager;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.BaseActivity;
import net.lanranor.model.User;
import net.lanranor.util.BarcodeReaderActivity;
import net.lanranor.util.CredentialFragment;
import net.lanranor.util.ResourceManager;

/**
 * The launcher: the event's ongoing list, synced with the server on start. Opened by an alarm
 * notification (extras event_slug, element_id, entity_name) it shows that item's detail. A restricted
 * event opens the log-in instead while nobody is logged in.
 */
public class MainActivity extends BaseActivity {

    private static final int SCAN_EVENT_REQUEST = 1;
    // which tabs the shown list has (they depend on the data)
    private String mTabs;

    private final BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // the login state may have changed with the synced user
            invalidateOptionsMenu();
            Fragment shown = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            // Any other screen in the frame is left as it is.
            if (!(shown instanceof OnGoingFragment)) return;
            // new content: rebuild the list when its tabs change, else reload the tabs' lists, keeping their search and filters
            if (!tabs().equals(mTabs)) showList();
            else for (Fragment tab : shown.getChildFragmentManager().getFragments())
                if (tab instanceof OnGoingListFragment) ((OnGoingListFragment) tab).update();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        String slug = getIntent().getStringExtra("event_slug");
        // Set before anything below reads the current slug.
        if (slug != null) AppgradeApplication.setCurrentEventSlug(slug);
        // The log-in screen takes over, and nothing below runs: no list is shown and no sync is
        // started.
        if (ResourceManager.getFlag("event_restricted") && !User.isLoggedIn()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(mUpdateReceiver, new IntentFilter(ContentManager.UPDATE_FINISHED));
        // After a recreation the fragment manager restores whatever was shown, so the list, the
        // detail and the sync are only set up on a fresh start.
        if (savedInstanceState != null) return;
        showList();
        String id = getIntent().getStringExtra("element_id");
        // element_id arrives as a string and is parsed as a long; a value that is not a number
        // throws NumberFormatException.
        if ("ongoing".equals(getIntent().getStringExtra("entity_name")) && id != null)
            switchContent(OnGoingDetailFragment.Companion.newInstance(Long.parseLong(id), AppgradeApplication.getCurrentEventSlug()));
        String current = AppgradeApplication.getCurrentEventSlug();
        new ContentManager(current).update();
        // For example, a scanned event "x" with nobody logged in starts a passhash log-in for "x".
        // On the app's own event no such request is sent.
        if (!current.equals(AppgradeApplication.getAppEventSlug()) && !User.isLoggedIn()) RequestsManager.loginPasshash(current);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mUpdateReceiver);
        super.onDestroy();
    }

    private String tabs() {
        String type = ResourceManager.getString(R.string.home_ongoing_type);
        AppgradeDatabase db = AppgradeDatabase.getInstance();
        // A signature of the list's tabs made of the type followed by three booleans. For type "T"
        // with upcoming items only, it gives "Ttruefalsefalse". Equal strings mean the same tabs.
        return type + (db.retrieveNextOnGoingsByType(type) > 0) + (db.retrievePastOnGoingsByType(type) > 0)
                + db.hasAnyRecommendation("ongoing", type);
    }

    private void showList() {
        // Saved before the replace, so the receiver compares later syncs with the tabs this list
        // was built for.
        mTabs = tabs();
        // commitAllowingStateLoss is used because the receiver can call this after the state is
        // saved, when commit would throw.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame,
                OnGoingFragment.Companion.newInstance(ResourceManager.getString(R.string.home_ongoing_type))).commitAllowingStateLoss();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main, menu);
        // Evaluated again on every invalidateOptionsMenu call, which the receiver makes after each
        // sync.
        menu.findItem(R.id.menu_login).setVisible(!User.isLoggedIn());
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_credential) switchContent(new CredentialFragment());
        else if (item.getItemId() == R.id.menu_leads) switchContent(new LeadFragment());
        else if (item.getItemId() == R.id.menu_login) startActivity(new Intent(this, LoginActivity.class));
        else if (item.getItemId() == R.id.menu_scan_event)
            startActivityForResult(new Intent(this, BarcodeReaderActivity.class).putExtra("isContainer", true), SCAN_EVENT_REQUEST);
        else return super.onOptionsItemSelected(item);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String slug = data == null ? null : data.getStringExtra(BarcodeReaderActivity.CAPTURED_TEXT);
        // an empty code: the user chose the shown event list
        if (requestCode != SCAN_EVENT_REQUEST || resultCode != RESULT_OK || slug == null || slug.isEmpty()) return;
        // NEW_TASK together with CLEAR_TASK ends this task's activities. The new MainActivity then
        // starts with no saved state and runs the full start for the scanned slug.
        startActivity(new Intent(this, MainActivity.class).putExtra("event_slug", slug)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }
}
