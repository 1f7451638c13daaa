package net.lanranor.appgrade.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.lead.LeadFragment;
import net.lanranor.appgrade.ongoing.OnGoingDetailFragment;
import net.lanranor.appgrade.ongoing.OnGoingFragment;
import net.lanranor.contentmanager.ContentManager;
import net.lanranor.framework.app.BaseActivity;
import net.lanranor.util.CredentialFragment;
import net.lanranor.util.ResourceManager;

/**
 * The launcher: the event's ongoing list, synced with the server on start. Opened by an alarm
 * notification (extras event_slug, element_id, entity_name) it shows that item's detail.
 */
public class MainActivity extends BaseActivity {

    private final BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // new content: rebuild the list (its tabs depend on the data) unless another screen shows
            if (getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof OnGoingFragment) showList();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        String slug = getIntent().getStringExtra("event_slug");
        if (slug != null) AppgradeApplication.setCurrentEventSlug(slug);
        LocalBroadcastManager.getInstance(this).registerReceiver(mUpdateReceiver, new IntentFilter(ContentManager.UPDATE_FINISHED));
        if (savedInstanceState != null) return;
        showList();
        String id = getIntent().getStringExtra("element_id");
        if ("ongoing".equals(getIntent().getStringExtra("entity_name")) && id != null)
            switchContent(OnGoingDetailFragment.Companion.newInstance(Long.parseLong(id), AppgradeApplication.getCurrentEventSlug()));
        new ContentManager(AppgradeApplication.getCurrentEventSlug()).update();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mUpdateReceiver);
        super.onDestroy();
    }

    private void showList() {
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame,
                OnGoingFragment.Companion.newInstance(ResourceManager.getString(R.string.home_ongoing_type))).commitAllowingStateLoss();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_credential) switchContent(new CredentialFragment());
        else if (item.getItemId() == R.id.menu_leads) switchContent(new LeadFragment());
        else return super.onOptionsItemSelected(item);
        return true;
    }
}
