package net.lanranor.model;

import android.database.Cursor;

/**
 * Something of an event that can be bookmarked, reported or blocked: its id, its kind
 * ("ongoing", "person", "lead"), its event and the person owning it (0 when nobody).
 */
public class Entity {
    protected long mId;
    protected String mEntity;
    protected String mEventSlug;
    protected long mOwnerId;

    public long getId() { return mId; }
    public String getEntity() { return mEntity; }
    public String getEventSlug() { return mEventSlug; }
    public long getOwnerId() { return mOwnerId; }

    public boolean belongsToSomeone() {
        return mOwnerId != 0;
    }

    static String text(Cursor cursor, String column) {
        // Throws IllegalArgumentException when the column is missing; a NULL value reads as null.
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    static long number(Cursor cursor, String column) {
        // Also throws when the column is missing.
        return cursor.getLong(cursor.getColumnIndexOrThrow(column));
    }
}
