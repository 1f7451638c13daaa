package net.lanranor.contentmanager;

import android.database.Cursor;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawBookmark;
import net.lanranor.model.Entity;

// Stores an action on an entity as a bookmark of its event.
public class BookmarkManager {

    // value 0 leaves the action inactive; a later call for the same entity and action replaces this one.
    // Synchronized: callers on other threads (Alarm) must not take the same new local id.
    public static synchronized void saveActionAsync(Entity entity, String action, int value) {
        RawBookmark bookmark = new RawBookmark();
        bookmark.mode = entity.getEntity();
        bookmark.link = entity.getId();
        bookmark.action = action;
        bookmark.value = value;
        // Any non-zero value, negative too, makes the bookmark active.
        bookmark.active = value != 0 ? 1 : 0;
        bookmark.id = localId("bookmark", "mode = ? AND link = ? AND action = ?", entity.getEventSlug(),
                bookmark.mode, String.valueOf(bookmark.link), action);
        InsertionContentManager.INSTANCE.manageBookmark(InsertionContentManager.INSTANCE.createListItem(bookmark), entity.getEventSlug());
    }

    // The id of the event's row matching where, else a new negative id (server ids are positive).
    static long localId(String table, String where, String slug, String... args) {
        String[] all = new String[args.length + 1];
        System.arraycopy(args, 0, all, 0, args.length);
        // The slug binds the last placeholder, the event_slug test appended after where.
        all[args.length] = slug;
        Cursor cursor = AppgradeDatabase.query("SELECT _id FROM " + table + " WHERE " + where + " AND event_slug = ?", all);
        if (!cursor.moveToFirst()) {
            cursor.close();
            // MIN(..., 0) - 1 keeps a new id below zero. For example, ids -1 and -4 give -5, and
            // an empty table or only positive ids give -1. The minimum spans the whole table, not
            // one event.
            cursor = AppgradeDatabase.query("SELECT MIN(IFNULL(MIN(_id), 0), 0) - 1 FROM " + table);
            cursor.moveToFirst();
        }
        long id = cursor.getLong(0);
        cursor.close();
        return id;
    }
}
