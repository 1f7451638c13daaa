/*
 * Builds filled oval drawables for a person's picture, with one colour while loading and another
 * when there is no picture. Both colours are read through ResourceManager.getColor, so an event
 * setting can replace them.
 */
package net.lanranor.util;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import net.lanranor.R;

/** Round placeholders shown while a person's picture loads or when there is none. */
public final class Placeholder {
    public static Drawable loadingPersonImage() {
        return circle(R.color.person_placeholder_loading);
    }

    public static Drawable emptyPersonImage() {
        return circle(R.color.person_placeholder_empty);
    }

    /**
     * A new drawable on every call, so callers can recolour or resize one without affecting
     * others.
     */
    private static Drawable circle(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(ResourceManager.getColor(color));
        return drawable;
    }
}
