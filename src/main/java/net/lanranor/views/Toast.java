/*
 * Passes toast creation straight to the platform Toast and exposes LENGTH_LONG with the same
 * value, so callers need only this class.
 */
package net.lanranor.views;

import android.content.Context;

/** The app's toast: gives the platform toast. */
public final class Toast {
    public static final int LENGTH_LONG = android.widget.Toast.LENGTH_LONG;

    public static android.widget.Toast makeText(Context context, CharSequence text, int duration) {
        return android.widget.Toast.makeText(context, text, duration);
    }
}
