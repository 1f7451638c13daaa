/*
 * Reports the outcome of a report-creation request as a local broadcast. Both Retrofit outcomes
 * end in sendFinishedStatus, which puts true on success and false on failure under
 * send_report_status. The returned list of ids is not read.
 */
package net.lanranor.contentmanager.callback.post;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.List;

import net.lanranor.AppgradeApplication;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CreateReportCallback implements Callback<List<Long>> {

    @Override
    public void failure(RetrofitError error) {
        sendFinishedStatus(false);
    }

    @Override
    public void success(List<Long> response, Response httpResponse) {
        sendFinishedStatus(true);
    }

    /**
     * Send broadcast to interested members that report request is completed.
     */
    private void sendFinishedStatus(boolean status) {
        // Receivers must register for this exact action string and read the status under the key
        // below.
        Intent intent = new Intent("send_report_broadcast");
        intent.putExtra("send_report_status", status);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
    }

}
