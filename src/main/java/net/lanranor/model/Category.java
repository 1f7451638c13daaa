package net.lanranor.model;

import android.database.Cursor;

import java.util.ArrayList;

import net.lanranor.database.AppgradeDatabase;

// A category of an event, with its tag colour ("#rrggbb", may be empty).
public class Category {
    private long mId;
    private String mName;
    private String mColor;

    public long getId() { return mId; }
    public String getName() { return mName; }
    public String getColor() { return mColor; }

    // The event's categories by name.
    public static ArrayList<Category> retrieveAll(String slug) {
        return read(AppgradeDatabase.query("SELECT * FROM category WHERE event_slug = ? ORDER BY name", slug));
    }

    // The categories of the given comma id list that exist in the event, in list order.
    static ArrayList<Category> retrieveByIds(String ids, String slug) {
        ArrayList<Category> categories = new ArrayList<>();
        // A null or empty list gives no categories, without a query.
        if (ids == null || ids.isEmpty()) return categories;
        for (String id : ids.split(","))
            categories.addAll(read(AppgradeDatabase.query("SELECT * FROM category WHERE _id = ? AND event_slug = ?", id.trim(), slug)));
        return categories;
    }

    private static ArrayList<Category> read(Cursor cursor) {
        ArrayList<Category> categories = new ArrayList<>();
        while (cursor.moveToNext()) {
            Category category = new Category();
            category.mId = Entity.number(cursor, "_id");
            category.mName = Entity.text(cursor, "name");
            category.mColor = Entity.text(cursor, "color");
            categories.add(category);
        }
        // Closes the cursor it is given, so each caller passes a fresh query.
        cursor.close();
        return categories;
    }
}
