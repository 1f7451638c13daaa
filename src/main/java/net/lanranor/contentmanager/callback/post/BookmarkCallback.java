/*
 * Mirrors a confirmed bookmark change into the local bookmark table and tells listeners through a
 * local broadcast. The RequestParams supplies the event slug that scopes every delete and insert,
 * and the RawBookmark is the one sent to the server.
 */
package net.lanranor.contentmanager.callback.post;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawBookmark;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * A bookmark created (CREATE: stored with the server's id) or deleted (DELETE: its row removed) on the
 * server; broadcasts the action with the same-named boolean extra = success.
 */
public class BookmarkCallback implements Callback<List<Long>> {

    public static final String CREATE = "BOOKMARK_CREATE";
    public static final String DELETE = "BOOKMARK_DELETE";
    private final RequestParams mParams;
    private final String mAction;
    private final RawBookmark mBookmark;

    public BookmarkCallback(RequestParams params, String action, RawBookmark bookmark) {
        mParams = params;
        mAction = action;
        mBookmark = bookmark;
    }

    @Override
    public void success(List<Long> ids, Response response) {
        // Any action other than CREATE is handled as a delete.
        if (mAction.equals(CREATE)) {
            // it replaces the entity's earlier bookmark of that action
            AppgradeDatabase.mSqliteDatabase.delete("bookmark", "mode = ? AND link = ? AND action = ? AND event_slug = ?",
                    new String[]{mBookmark.mode, String.valueOf(mBookmark.link), mBookmark.action, mParams.eventSlug});
            // The server's answer lists the new id first; the old row is removed before this
            // insert so that an earlier bookmark with another id cannot remain beside it.
            mBookmark.id = ids.get(0);
            InsertionContentManager.INSTANCE.manageBookmark(InsertionContentManager.INSTANCE.createListItem(mBookmark), mParams.eventSlug);
        } else {
            AppgradeDatabase.mSqliteDatabase.delete("bookmark", "_id = ? AND event_slug = ?",
                    new String[]{String.valueOf(mBookmark.id), mParams.eventSlug});
        }
        sendFinishedStatus(true);
    }

    @Override
    public void failure(RetrofitError error) {
        // On failure the local table is left as it was.
        sendFinishedStatus(false);
    }

    private void sendFinishedStatus(boolean success) {
        Intent intent = new Intent(mAction);
        // The action string serves as both the intent action and the extra's key, so receivers
        // call getBooleanExtra with that same constant.
        intent.putExtra(mAction, success);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
    }
}
