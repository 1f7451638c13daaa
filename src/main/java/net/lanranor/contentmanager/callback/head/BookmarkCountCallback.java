/*
 * Turns the answer to an RSVP bookmark request into a local broadcast of the entity's count, which
 * is taken from a response header rather than from the body.
 */
package net.lanranor.contentmanager.callback.head;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import net.lanranor.AppgradeApplication;
import net.lanranor.database.model.ralf.RawBookmark;
import net.lanranor.database.model.ralf.RequestJson;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;

/** Reads an entity's RSVP count from header ralf-count-bookmark and broadcasts "bookmark_count". */
public class BookmarkCountCallback implements Callback<RequestJson<RawBookmark>> {

    private final long mEntityId;

    public BookmarkCountCallback(long entityId) {
        mEntityId = entityId;
    }

    @Override
    public void success(RequestJson<RawBookmark> json, Response response) {
        int count = 0;
        for (Header header : response.getHeaders()) {
            // Header names match in any case; with no such header the count stays 0, and if the
            // header repeats, the last value wins.
            if ("ralf-count-bookmark".equalsIgnoreCase(header.getName())) count = Integer.parseInt(header.getValue());
        }
        Intent intent = new Intent("bookmark_count");
        intent.putExtra("rsvp_count", count);
        intent.putExtra("entity_id", mEntityId);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
    }

    /**
     * Nothing is broadcast on failure, so listeners receive no count at all.
     */
    @Override
    public void failure(RetrofitError error) {
    }
}
