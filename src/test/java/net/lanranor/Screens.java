/*
 * Draws an activity's decor view into an ARGB bitmap and writes it as a PNG under target/screens.
 */
package net.lanranor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/** Test helper: draws an activity's window into target/screens/NAME.png. */
public final class Screens {
    public static void save(Activity a, String name) {
        View v = a.getWindow().getDecorView();
        // Each side is at least 1 pixel because createBitmap rejects zero, which a view that has
        // not been laid out reports.
        Bitmap b = Bitmap.createBitmap(Math.max(v.getWidth(), 1), Math.max(v.getHeight(), 1), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        File f = new File("target/screens/" + name + ".png");
        // Creates target/screens when it is missing. Any write error fails the test unchecked.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
