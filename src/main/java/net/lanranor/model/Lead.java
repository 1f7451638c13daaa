/*
 * Reads an event's leads from the lead table and stores newly captured ones. retrieveAll builds
 * each lead with create and fills it from its row. It takes the photo from a matching attachment
 * when there is one. It loads bookmarks, keyed by the server id, only once that id is set.
 * saveCaptured inserts a row holding only credential, owner and event, so the lead it returns is
 * unsynced.
 */
package net.lanranor.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;

import net.lanranor.database.AppgradeDatabase;

/**
 * A contact captured at an event. Its id is the server id (0 until synced); the photo is the
 * uploaded attachment's when there is one.
 */
public class Lead extends Entity {
    private long mPersonId;
    private String mName;
    private String mCompanyName;
    private String mCredentialId;
    private String mPhoto;
    private HashMap<String, Bookmark> mBookmarks;

    /**
     * The capturing person is kept as the entity owner, read from from_person.
     */
    public long getFromPerson() { return mOwnerId; }
    public long getPersonId() { return mPersonId; }
    public String getName() { return mName; }
    public String getCompanyName() { return mCompanyName; }
    public String getCredentialId() { return mCredentialId; }
    public String getPhoto() { return mPhoto; }

    public boolean isSynced() {
        return mId != 0;
    }

    // action -> bookmark, always holding "rating" (value 0 when none is stored).
    public HashMap<String, Bookmark> getBookmarks() {
        // Unsynced leads are read without bookmarks, so the map is created here when missing
        // before the placeholder is added.
        if (mBookmarks == null) mBookmarks = new HashMap<>();
        if (!mBookmarks.containsKey("rating")) mBookmarks.put("rating", new Bookmark("rating", 0));
        return mBookmarks;
    }

    // The event's leads, newest first.
    public static ArrayList<Lead> retrieveAll(String slug) {
        ArrayList<Lead> leads = new ArrayList<>();
        // The attachment is matched on the row's local _id and event, while the lead's id comes
        // from ralf_id.
        Cursor cursor = AppgradeDatabase.query("SELECT l.*, a.source FROM lead l LEFT JOIN attachment a ON a.mode = 'lead'"
                + " AND a.link = l._id AND a.event_slug = l.event_slug WHERE l.event_slug = ? ORDER BY l._id DESC", slug);
        while (cursor.moveToNext()) {
            Lead lead = create(number(cursor, "ralf_id"), slug);
            lead.mOwnerId = number(cursor, "from_person");
            lead.mPersonId = number(cursor, "person");
            lead.mName = text(cursor, "name");
            lead.mCompanyName = text(cursor, "company_name");
            lead.mCredentialId = text(cursor, "credential_id");
            String source = text(cursor, "source");
            // The attachment source wins; a null source, from no matching attachment, falls back
            // to the photo column.
            lead.mPhoto = source != null ? source : text(cursor, "photo");
            if (lead.mId != 0) lead.mBookmarks = Bookmark.retrieve("lead", lead.mId, slug);
            leads.add(lead);
        }
        cursor.close();
        return leads;
    }

    // Stores a lead captured here by the logged-in participant: only its credential id, no server id yet.
    public static Lead saveCaptured(String credentialId, String slug) {
        Lead lead = create(0, slug);
        lead.mCredentialId = credentialId;
        // 0 when the preferences hold no participant.
        lead.mOwnerId = User.getParticipantId();
        ContentValues values = new ContentValues();
        values.put("credential_id", credentialId);
        values.put("from_person", lead.mOwnerId);
        values.put("event_slug", slug);
        // The returned lead keeps id 0, so isSynced is false and getBookmarks gives only the zero
        // rating.
        AppgradeDatabase.mSqliteDatabase.insert("lead", null, values);
        return lead;
    }

    private static Lead create(long id, String slug) {
        Lead lead = new Lead();
        lead.mId = id;
        // The "lead" kind is the mode that bookmark rows are looked up by.
        lead.mEntity = "lead";
        lead.mEventSlug = slug;
        return lead;
    }
}
