/*
 * Reads an entity's bookmarks in one event from the bookmark table into a map keyed by action, and
 * maps lead ratings to colours. Rows are matched on both the entity kind (mode) and its id (link),
 * so the same id under two kinds never mixes.
 */
package net.lanranor.model;

import android.database.Cursor;

import java.util.HashMap;

import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.util.ResourceManager;

// An action stored on an entity (favorite, rsvp, rating, alarm, recommendation); active 1 = set.
public class Bookmark {
    private long mId;
    private String mAction;
    private double mValue;
    private int mActive;
    private String mEventSlug;

    /**
     * Package-private: bookmarks come from retrieve, or from Lead's zero rating placeholder.
     */
    Bookmark(String action, double value) {
        mAction = action;
        mValue = value;
    }

    public long getId() { return mId; }
    public double getValue() { return mValue; }
    public int getActive() { return mActive; }
    public String getEventSlug() { return mEventSlug; }

    // Lead rating (1..5) -> its colour.
    public static HashMap<Integer, Integer> hashRatingColors() {
        int[] colors = {R.color.rating_1_color, R.color.rating_2_color, R.color.rating_3_color,
                R.color.rating_4_color, R.color.rating_5_color};
        HashMap<Integer, Integer> hash = new HashMap<>();
        // Index i maps to rating i + 1, so rating 1 gets rating_1_color and rating 5 gets
        // rating_5_color.
        for (int i = 0; i < colors.length; i++) hash.put(i + 1, ResourceManager.getColor(colors[i]));
        return hash;
    }

    public static HashMap<String, Bookmark> retrieveSingleBookmarksByEntityId(Entity entity, String slug) {
        return retrieve(entity.getEntity(), entity.getId(), slug);
    }

    // action -> bookmark of that entity in the event (the latest row per action).
    static HashMap<String, Bookmark> retrieve(String mode, long link, String slug) {
        HashMap<String, Bookmark> bookmarks = new HashMap<>();
        Cursor cursor = AppgradeDatabase.query("SELECT * FROM bookmark WHERE mode = ? AND link = ? AND event_slug = ? ORDER BY rowid",
                mode, String.valueOf(link), slug);
        // Rows arrive in insertion order, and put replaces any earlier row with the same action,
        // so the last row read is kept.
        while (cursor.moveToNext()) {
            Bookmark bookmark = new Bookmark(Entity.text(cursor, "action"), cursor.getDouble(cursor.getColumnIndexOrThrow("value")));
            bookmark.mId = Entity.number(cursor, "_id");
            bookmark.mActive = (int) Entity.number(cursor, "active");
            bookmark.mEventSlug = slug;
            bookmarks.put(bookmark.mAction, bookmark);
        }
        cursor.close();
        return bookmarks;
    }
}
