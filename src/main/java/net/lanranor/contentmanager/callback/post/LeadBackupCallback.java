/*
 * Reports the end of a lead backup upload to listeners through a local broadcast; it holds no
 * state, and the ids the server returns are ignored.
 */
package net.lanranor.contentmanager.callback.post;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.List;

import net.lanranor.AppgradeApplication;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** Broadcasts LEAD_BACKUP_BROADCAST with "success" telling whether the lead backup upload succeeded. */
public class LeadBackupCallback implements Callback<List<Long>> {

    public static final String LEAD_BACKUP_BROADCAST = "LEAD_BACKUP_BROADCAST";

    @Override
    public void success(List<Long> ids, Response response) {
        sendFinishedStatus(true);
    }

    @Override
    public void failure(RetrofitError error) {
        sendFinishedStatus(false);
    }

    private void sendFinishedStatus(boolean success) {
        Intent intent = new Intent(LEAD_BACKUP_BROADCAST);
        // Both outcomes send the same action, so receivers must check this extra to tell them
        // apart.
        intent.putExtra("success", success);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
    }
}
