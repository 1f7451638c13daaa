package net.lanranor.model;

import android.database.Cursor;

import net.lanranor.AppgradeApplication;
import net.lanranor.database.AppgradeDatabase;

// An event inside the app's event, looked up by its slug.
public class Subevent {
    private long mId;

    public long getId() { return mId; }

    // The app event's subevent with that slug; id 0 when there is none.
    public static Subevent retrieveData(String slug) {
        Subevent subevent = new Subevent();
        Cursor cursor = AppgradeDatabase.query("SELECT _id FROM subevent WHERE slug = ? AND event_slug = ?",
                slug, AppgradeApplication.getAppEventSlug());
        // Only _id is selected, so column 0 is the id.
        if (cursor.moveToFirst()) subevent.mId = cursor.getLong(0);
        cursor.close();
        return subevent;
    }
}
