/*
 * A text view whose colour is set to AppgradeApplication.mainColor. setTextColor runs after super,
 * so it overrides any text colour given in XML attributes.
 */
package net.lanranor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import net.lanranor.AppgradeApplication;

/** A TextView in the app's main colour. */
public class ColoredTextView extends TextView {
    public ColoredTextView(Context context) {
        this(context, null);
    }

    public ColoredTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(AppgradeApplication.mainColor);
    }
}
