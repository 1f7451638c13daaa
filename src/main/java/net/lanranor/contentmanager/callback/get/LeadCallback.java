/*
 * Fetches leads page by page through the GenericCallback hooks. getPage sends the lead request
 * with the user, last update, source and paging values from RequestParams, and passes itself as
 * the callback. saveData hands each parsed page and the event slug to the insertion manager.
 * sendFinishedStatus runs the parent's finish handling first, then sends a local broadcast with
 * REQUEST_ACTION.
 */
package net.lanranor.contentmanager.callback.get;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawLead;
import net.lanranor.database.model.ralf.RequestJson;

public class LeadCallback extends GenericCallback<RawLead>{

    public static final String REQUEST_ACTION = "LEAD_REQUEST_DONE";

    public LeadCallback(RequestParams params) {
        super(params);
    }

    @Override
    protected void getPage() {
        mParams.request.responseLead(mParams.userId, mParams.lastUpdate, mParams.source, mParams.page, mParams.rpp, this);
    }

    @Override
    protected void saveData(RequestJson<RawLead> requestJson) {
        InsertionContentManager.INSTANCE.manageLead(requestJson, mParams.eventSlug);
    }

    @Override
    void sendFinishedStatus() {
        super.sendFinishedStatus();
        Intent intent = new Intent(REQUEST_ACTION);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
    }
}
