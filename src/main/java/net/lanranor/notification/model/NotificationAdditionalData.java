/*
 * Parses a push's additional data JSON into mode, slug, id and dependency lists. get never returns
 * null, and missing fields are left as "" or 0.
 */
package net.lanranor.notification.model;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.lanranor.AppgradeApplication;

/**
 * A push's additional data: {"mode": entity to refresh or "mail", "slug": event, "id": entry id,
 * "dependency": {"person": [ids]}}. Every field is optional.
 */
public class NotificationAdditionalData {
    private String mMode = "";
    private String mSlug = "";
    private long mId;
    private final HashMap<String, List<Long>> mDependency = new HashMap<>();

    public static NotificationAdditionalData get(JSONObject json) {
        NotificationAdditionalData data = new NotificationAdditionalData();
        // A null payload gives the defaults: empty mode and slug, id 0 and no dependencies.
        if (json == null) return data;
        data.mMode = json.optString("mode");
        data.mSlug = json.optString("slug");
        data.mId = json.optLong("id");
        JSONObject dependency = json.optJSONObject("dependency");
        if (dependency != null) {
            for (Iterator<String> keys = dependency.keys(); keys.hasNext(); ) {
                String key = keys.next();
                JSONArray ids = dependency.optJSONArray(key);
                List<Long> list = new ArrayList<>();
                // A value that is not an array gives an empty list, and an entry that cannot be
                // read as a number becomes 0; {"person": [3, 5]} gives person -> [3, 5].
                for (int i = 0; ids != null && i < ids.length(); i++) list.add(ids.optLong(i));
                data.mDependency.put(key, list);
            }
        }
        return data;
    }

    public String getMode() {
        return mMode;
    }

    /** The push's event, else the app's event. */
    public String getSlug() {
        return TextUtils.isEmpty(mSlug) ? AppgradeApplication.getAppEventSlug() : mSlug;
    }

    public long getId() {
        return mId;
    }

    public HashMap<String, List<Long>> getDependency() {
        // The map itself is returned, so any change a caller makes shows in this object.
        return mDependency;
    }
}
