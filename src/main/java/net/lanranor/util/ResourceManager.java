package net.lanranor.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.TextUtils;

import java.util.ArrayList;

import net.lanranor.AppgradeApplication;
import net.lanranor.database.AppgradeDatabase;

/**
 * Strings, colours, flags and lists of an event: a setting of the event (meta row) overrides the
 * resource of the same entry name. Without a slug the current event is meant.
 */
public class ResourceManager {

    private static Context context() {
        return AppgradeApplication.getContext();
    }

    // The event's setting of that name, null when unset.
    private static String setting(String name, String slug) {
        // The query is parameterised. Only the first matching row counts, and the cursor is closed
        // before returning.
        Cursor cursor = AppgradeDatabase.query("SELECT value FROM meta WHERE name = ? AND event_slug = ?", name, slug);
        String value = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return value;
    }

    public static String getString(int id) {
        return getString(id, AppgradeApplication.getCurrentEventSlug());
    }

    public static String getString(int id, String slug) {
        // The resource's entry name is the setting name: R.string.time_format is looked up as
        // "time_format".
        String value = setting(context().getResources().getResourceEntryName(id), slug);
        return value != null ? value : context().getString(id);
    }

    public static String getString(String key) {
        return getString(key, AppgradeApplication.getCurrentEventSlug());
    }

    // The setting, else the string resource of that name, else "".
    public static String getString(String key, String slug) {
        String value = setting(key, slug);
        if (value != null) return value;
        // getIdentifier returns 0 when there is no string resource of that name.
        int id = context().getResources().getIdentifier(key, "string", context().getPackageName());
        return id != 0 ? context().getString(id) : "";
    }

    public static boolean getFlag(String key) {
        String value = getString(key);
        // Only exactly "1" or "true" count. An unset key gives "" and so false, and "True" is
        // false.
        return value.equals("1") || value.equals("true");
    }

    public static int getColor(int id) {
        return getColor(id, AppgradeApplication.getCurrentEventSlug());
    }

    // A colour setting such as "#ff0000", else the colour resource.
    public static int getColor(int id, String slug) {
        String value = setting(context().getResources().getResourceEntryName(id), slug);
        // An empty setting falls back to the resource. A malformed one makes parseColor throw.
        return !TextUtils.isEmpty(value) ? Color.parseColor(value) : context().getResources().getColor(id);
    }

    // The drawable icon_<type>, 0 when there is none.
    public static int getDetailIcon(String type) {
        return context().getResources().getIdentifier("icon_" + type, "drawable", context().getPackageName());
    }

    // The comma list of that setting, empty when unset.
    public static ArrayList<String> getConfigList(String key) {
        return getConfigTabOrderList(getString(key));
    }

    /**
     * Splits on commas, trims each item and drops blanks: " a, ,b " gives [a, b], and "" gives an
     * empty list.
     */
    public static ArrayList<String> getConfigTabOrderList(String csv) {
        ArrayList<String> list = new ArrayList<>();
        for (String item : csv.split(","))
            if (!item.trim().isEmpty()) list.add(item.trim());
        return list;
    }
}
