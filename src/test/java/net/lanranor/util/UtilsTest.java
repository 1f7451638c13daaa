/*
 * Checks the app's link, bitmap, image view, list and thread helpers under Robolectric with native
 * graphics, so bitmap creation, JPEG and PNG encoding, decoding and EXIF work on real image data.
 * Each test builds its own input, calls one helper through its static, Companion or INSTANCE entry
 * point, and asserts only on the output. None of the tests shares state with another one.
 */
package net.lanranor.util;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilsTest {

    @Test
    public void clickableLinksKeepTheirCaseAndGetAScheme() {
        // The text keeps its characters; the helper only adds URLSpans, whose URLs are asserted
        // next.
        Spanned text = LinkUtils.Companion.withClickableLinks("See WWW.Example.com/A and HTTPS://Foo.org");
        assertEquals("See WWW.Example.com/A and HTTPS://Foo.org", text.toString());
        URLSpan[] spans = text.getSpans(0, text.length(), URLSpan.class);
        assertEquals("http://WWW.Example.com/A", spans[0].getURL());
        assertEquals("https://Foo.org", spans[1].getURL());
    }

    @Test
    public void hyperlinkCheckHonoursTheLimit() {
        assertTrue(LinkUtils.Companion.stringHasHyperlink("hello www.example.com", 0));
        // The same text passes with 0 and fails with 6; "hello " is six characters long, so 6 is
        // exactly where the link starts.
        assertFalse(LinkUtils.Companion.stringHasHyperlink("hello www.example.com", 6));
        assertFalse(LinkUtils.Companion.stringHasHyperlink("no link here", 0));
    }

    @Test
    public void decodedFileIsSampledAndRotatedByItsExif() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 400x300 JPEG; its orientation tag is added afterwards by ExifInterface.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        // saveAttributes rewrites the file, so the decoder reads the new orientation.
        exif.saveAttributes();

        Bitmap bitmap = BitmapUtils.decodeSampledBitmapFromResource(file.getPath(), 100, 75);
        // Asking for 100x75 from 400x300 gives a 100x75 image, which the 90 degree orientation
        // turns into 75 wide and 100 high.
        assertEquals(75, bitmap.getWidth());
        assertEquals(100, bitmap.getHeight());
    }

    @Test
    public void bitmapToFileScalesTheShortSideTo640AsPng() {
        File file = BitmapUtils.bitmapToFile(Bitmap.createBitmap(1280, 960, Bitmap.Config.ARGB_8888));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        assertEquals("image/png", options.outMimeType);
        // The short side 960 scales to 640, a factor of 2/3, so the long side 1280 becomes 853.33,
        // stored as 853.
        assertEquals(853, options.outWidth);
        assertEquals(640, options.outHeight);
    }

    /**
     * Decoding only the bounds reads the size and MIME type of the written file without building a
     * bitmap.
     */
    @Test
    public void tintsApplyOnlyWhereThereIsADrawable() {
        ImageView empty = new ImageView(RuntimeEnvironment.getApplication());
        BitmapUtils.applyColor(empty, Color.RED);
        // An ImageView with no drawable gets no color filter at all.
        assertNull(empty.getColorFilter());
        ImageView image = new ImageView(RuntimeEnvironment.getApplication());
        image.setImageDrawable(new ColorDrawable(Color.WHITE));
        BitmapUtils.applyColor(image, Color.RED);
        assertNotNull(image.getColorFilter());

        TextView text = new TextView(RuntimeEnvironment.getApplication());
        text.setCompoundDrawables(new ColorDrawable(Color.WHITE), null, null, null);
        BitmapUtils.tintCompoundColoredDrawables(text, Color.BLUE);
        // PorterDuffColorFilter compares by color and mode, so this checks for a SRC_ATOP tint
        // with blue on the left drawable.
        assertEquals(new PorterDuffColorFilter(Color.BLUE, PorterDuff.Mode.SRC_ATOP),
                text.getCompoundDrawables()[0].getColorFilter());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void bannerHeightFollowsTheScreenWidth() {
        ImageView image = new ImageView(RuntimeEnvironment.getApplication());
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the height 410 can only come from
        // applyProportion.
        image.setLayoutParams(new android.view.ViewGroup.LayoutParams(-1, -2));
        ImageViewUtils.INSTANCE.applyProportion(image, RuntimeEnvironment.getApplication());
        assertEquals(410, image.getLayoutParams().height);
    }

    @Test
    public void filterKeepsOrderAndLeavesItsInput() {
        List<Integer> input = Arrays.asList(5, 1, 4, 2);
        assertEquals(Arrays.asList(5, 4), ListUtils.INSTANCE.filter(input, x -> x > 3));
        // The input list must be unchanged, so filter builds a new list instead of removing from
        // the one it is given.
        assertEquals(Arrays.asList(5, 1, 4, 2), input);
    }

    @Test
    public void runOnBackgroundRunsOffTheMainThreadAndEnds() throws Exception {
        AtomicReference<Thread> ran = new AtomicReference<>();
        ThreadHelperKt.runOnBackground(() -> ran.set(Thread.currentThread()));
        // Polls for up to five seconds until the task has recorded the thread it ran on.
        long end = System.currentTimeMillis() + 5000;
        while (ran.get() == null && System.currentTimeMillis() < end) Thread.sleep(10);
        assertNotEquals(Looper.getMainLooper().getThread(), ran.get());
        ran.get().join(5000);
        // The thread must end once the task is done, so a worker thread that stays alive would
        // fail here.
        assertFalse(ran.get().isAlive());
    }
}
