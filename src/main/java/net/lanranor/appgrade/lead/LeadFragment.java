package net.lanranor.appgrade.lead;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.contentmanager.callback.get.LeadCallback;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.model.Lead;
import net.lanranor.util.BarcodeReaderActivity;
import net.lanranor.util.ResourceManager;

/** The event's leads; a scanned credential becomes a new lead, backed up and sent. */
public class LeadFragment extends ContentFragment {

    private static final int SCAN_REQUEST = 1;
    private LeadAdapter mAdapter;
    private final String mSlug = AppgradeApplication.getCurrentEventSlug();

    private final BroadcastReceiver mLeadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reload();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        RequestsManager.getLeads(mSlug);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getBaseActivity().configureActionBar(ResourceManager.getString(R.string.lead_list_title));
        ListView listView = new ListView(getContext());
        mAdapter = new LeadAdapter(getContext(), Lead.retrieveAll(mSlug));
        listView.setAdapter(mAdapter);
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mLeadReceiver, new IntentFilter(LeadCallback.REQUEST_ACTION));
        reload();
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mLeadReceiver);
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
        String text = data == null ? null : data.getStringExtra(BarcodeReaderActivity.CAPTURED_TEXT);
        if (requestCode != SCAN_REQUEST || resultCode != Activity.RESULT_OK || TextUtils.isEmpty(text)) return;
        Lead lead = Lead.saveCaptured(text, mSlug);
        LeadBackup backup = new LeadBackup();
        backup.save(lead);
        backup.send();
        reload();
    }

    @Override
    public String getPageName() {
        return "Leads";
    }
}
