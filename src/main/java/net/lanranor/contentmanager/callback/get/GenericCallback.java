/*
 * Drives a paged download: each answer is saved by the subclass, then either the next page is
 * requested through getPage or UPDATE_FINISHED is broadcast with the event slug. The shared
 * RequestParams is changed in place, so getPage must read mParams.page to get the new page number.
 */
package net.lanranor.contentmanager.callback.get;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.ContentManager;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.model.ralf.RequestJson;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** A paged list request: each page is saved, the next one asked while pages come full, then "finished" is broadcast. */
public abstract class GenericCallback<T> implements Callback<RequestJson<T>> {

    protected RequestParams mParams;

    public GenericCallback(RequestParams params) {
        mParams = params;
    }

    protected abstract void getPage();

    protected abstract void saveData(RequestJson<T> requestJson);

    @Override
    public void success(RequestJson<T> requestJson, Response response) {
        saveData(requestJson);
        // With rpp 50, a page of 50 items asks for page 2 and a page of 37 ends the run; when the
        // total is a multiple of rpp, one final empty page ends it.
        if (requestJson.content.size() == mParams.rpp) {
            mParams.page++;
            getPage();
        } else {
            sendFinishedStatus();
        }
    }

    @Override
    public void failure(RetrofitError error) {
        sendFinishedStatus();
    }

    void sendFinishedStatus() {
        Intent intent = new Intent(ContentManager.UPDATE_FINISHED);
        intent.putExtra("event_slug", mParams.eventSlug);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
    }
}
