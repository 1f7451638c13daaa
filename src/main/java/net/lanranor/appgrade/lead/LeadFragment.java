/*
 * Lists the current event's leads from the database and adds new ones from a barcode scan or a
 * code typed by hand. A capture is first stored locally. It is then written to a backup that is
 * sent, posted to the server, and the list reloads at once. While the fragment is resumed, two
 * local broadcasts keep the list current. A finished lead fetch reloads the list from the
 * database, and a successful lead post starts a fresh fetch.
 */
package net.lanranor.appgrade.lead;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.contentmanager.callback.get.LeadCallback;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.model.Lead;
import net.lanranor.util.BarcodeReaderActivity;
import net.lanranor.util.ResourceManager;

/** The event's leads; a scanned or typed credential becomes a new lead, backed up and sent to the server. */
public class LeadFragment extends ContentFragment {

    private static final int SCAN_REQUEST = 1;
    private LeadAdapter mAdapter;
    /**
     * Read once, when the fragment is constructed, so a later change of the current event does not
     * move this screen to another event's leads.
     */
    private final String mSlug = AppgradeApplication.getCurrentEventSlug();

    private final BroadcastReceiver mLeadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reload();
        }
    };

    // a lead sent to the server: fetch the leads again, so the captured row becomes the server's
    private final BroadcastReceiver mCreatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // When the "success" extra is missing it defaults to false, so a failed post leaves
            // the locally captured lead as it is.
            if (intent.getBooleanExtra("success", false)) RequestsManager.getLeads(mSlug);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Fetched once per fragment creation, not on every resume, so coming back from the scanner
        // does not refetch.
        RequestsManager.getLeads(mSlug);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getBaseActivity().configureActionBar(ResourceManager.getString(R.string.lead_list_title));
        ListView listView = new ListView(getContext());
        // The adapter is created here, before onResume calls reload, which uses it.
        mAdapter = new LeadAdapter(getContext(), Lead.retrieveAll(mSlug));
        listView.setAdapter(mAdapter);
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mLeadReceiver, new IntentFilter(LeadCallback.REQUEST_ACTION));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mCreatedReceiver, new IntentFilter("organization_lead_broadcast"));
        // Reloading on resume picks up leads that changed while the receivers were unregistered.
        reload();
    }

    @Override
    public void onPause() {
        // The receivers are only registered between onResume and onPause, so broadcasts that
        // arrive while the scanner is open are missed; the reload in onResume makes up for them.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mLeadReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mCreatedReceiver);
        super.onPause();
    }

    private void reload() {
        mAdapter.updateData(Lead.retrieveAll(mSlug));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_lead, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.lead_scan) return super.onOptionsItemSelected(item);
        startActivityForResult(new Intent(getContext(), BarcodeReaderActivity.class), SCAN_REQUEST);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null intent also gives a null text, so the one check below covers both a missing
        // result and a missing extra.
        String text = data == null ? null : data.getStringExtra(BarcodeReaderActivity.CAPTURED_TEXT);
        if (requestCode != SCAN_REQUEST || resultCode != Activity.RESULT_OK || text == null) return;
        // an empty result: the user chose to enter the code by hand
        if (text.isEmpty()) enterCode();
        else capture(text);
    }

    private void enterCode() {
        EditText input = new EditText(getContext());
        new AlertDialog.Builder(getContext()).setTitle(ResourceManager.getString(R.string.lead_code_not_recognized_manual))
                .setView(input).setPositiveButton(android.R.string.ok, (d, w) -> capture(input.getText().toString()))
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    private void capture(String text) {
        // An empty or null entry from the manual dialog is dropped, so pressing OK on a blank
        // field adds nothing.
        if (TextUtils.isEmpty(text)) return;
        // The lead is stored first, so the same lead object goes to the backup and to the server
        // post.
        Lead lead = Lead.saveCaptured(text, mSlug);
        LeadBackup backup = new LeadBackup();
        backup.save(lead);
        backup.send();
        RequestsManager.createOrganizationLead(lead);
        // Shows the new local row at once, without waiting for any server answer.
        reload();
    }

    @Override
    public String getPageName() {
        return "Leads";
    }
}
