// Stand-in for OneSignal (not served): the device's tags are kept in memory.
package com.onesignal;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public final class OneSignal {
    private static final JSONObject sTags = new JSONObject();

    public static synchronized void sendTags(JSONObject tags) {
        try {
            for (Iterator<String> keys = tags.keys(); keys.hasNext(); ) {
                String key = keys.next();
                sTags.put(key, tags.get(key));
            }
        } catch (JSONException ignored) {}
    }
}
