/*
 * Static bitmap helpers. decodeSampledBitmapFromResource decodes an image file at reduced
 * resolution and then turns it upright by its EXIF orientation, chaining calculateInSampleSize,
 * resolveBitmapOrientation and applyOrientation. Other helpers tint an ImageView or a TextView's
 * compound drawables, and bitmapToFile scales a bitmap to a fixed short side and saves it as a PNG
 * on external storage.
 */
package net.lanranor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class BitmapUtils {

    /**
     * Target length in pixels of the shorter side in bitmapToFile.
     */
    public static final int MAX_SIZE = 640;
    public static final int THUMBNAIL_SIZE = 104;

    public static Bitmap decodeSampledBitmapFromResource(String path, int reqWidth, int reqHeight){
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight, without allocating pixels, so the
        // sample size can be chosen before the real decode.
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(path, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        final Bitmap bitmap = BitmapFactory.decodeFile(path, options);

        Bitmap rotatedBitmap = bitmap;
        try {
            rotatedBitmap = applyOrientation(bitmap, resolveBitmapOrientation(path));
        } catch (IOException e) {
            e.printStackTrace();
        }

        return rotatedBitmap;
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight){
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // The factor comes from the shorter side. For example, 4000x3000 with a 1000x1000 request
        // gives round(3000/1000) = 3. An image already inside the bounds keeps 1.
        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                inSampleSize = Math.round((float)height / (float)reqHeight);
            } else {
                inSampleSize = Math.round((float)width / (float)reqWidth);
            }
        }
        return inSampleSize;
    }

    private static Bitmap applyOrientation(Bitmap bitmap, int orientation) {
        int rotate = 0;

        // Only 90, 180 and 270 degree rotations are applied. Normal, flipped or transposed
        // orientations return the input bitmap itself.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotate = 180;
                break;

            case ExifInterface.ORIENTATION_ROTATE_90:
                rotate = 90;
                break;

            case ExifInterface.ORIENTATION_ROTATE_270:
                rotate = 270;
                break;

            default:
                return bitmap;
        }

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        Matrix mtx = new Matrix();
        mtx.postRotate(rotate);

        // A new bitmap is created with filtering. For 90 and 270 degrees its width and height are
        // swapped compared with the input.
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
    }

    private static int resolveBitmapOrientation(String path) throws IOException {
        ExifInterface ei = new ExifInterface(path);

        // A missing tag reads as ORIENTATION_NORMAL, which means no rotation.
        return ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
    }

    public static void applyColor(ImageView view, int color) {

        if (view.getDrawable() != null)
            view.setColorFilter(color);
    }

    public static void tintCompoundDrawables(TextView textView, int color)
    {
        // The compound drawables are left, top, right and bottom; empty slots are null and
        // skipped. mutate keeps the tint from spreading to other views that share the same
        // drawable state.
        for (Drawable drawable : textView.getCompoundDrawables()) {
            if (drawable != null) {
                drawable = drawable.mutate();
                // Here the color argument goes through ResourceManager.getColor, whereas
                // tintCompoundColoredDrawables applies its argument directly as a color value.
                drawable.setColorFilter(ResourceManager.getColor(color), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    public static void tintCompoundColoredDrawables(TextView textView, int color)
    {
        for (Drawable drawable : textView.getCompoundDrawables()) {
            if (drawable != null) {
                drawable = drawable.mutate();
                drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    /**
     * Scales so that the shorter side becomes 640 px. For example, 1280x960 becomes 853x640. Small
     * images are scaled up. Returns null when the file cannot be written.
     */
    public static File bitmapToFile(Bitmap bitmap) {

        float scalingFactor;

        if (bitmap.getHeight() > bitmap.getWidth())
            scalingFactor = (float) MAX_SIZE / bitmap.getWidth();
        else
            scalingFactor = (float) MAX_SIZE / bitmap.getHeight();

        // A factor of exactly 1 skips scaling. For example, 1280x960 gives 640/960, about 0.667,
        // and 853x640 after truncation.
        if (scalingFactor != 1)
        {
            int width = (int) (bitmap.getWidth() * scalingFactor);
            int height = (int) (bitmap.getHeight() * scalingFactor);
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
        }

        long now = Calendar.getInstance().getTimeInMillis();

        // The name is the current time in milliseconds, so two calls in the same millisecond write
        // to the same file.
        File f = new File(Environment.getExternalStorageDirectory().toString(), now + ".png");
        try {
            f.createNewFile();

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument 0 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
            byte[] bitmapdata = bos.toByteArray();

            try (FileOutputStream fos = new FileOutputStream(f)) {
                fos.write(bitmapdata);
                fos.flush();
            }

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return f;
    }

}
