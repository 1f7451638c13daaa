/*
 * Handles the reply to a lead image upload by linking the returned image URL to the lead's
 * attachment and caching the bitmap locally. success first finds the lead row by its remote id and
 * event slug. It then updates the matching attachment row with the returned source and sync 1.
 * Finally it stores the bitmap in the image loader's disk and memory caches under that URL, so
 * later loads of the URL find it there instead of downloading it.
 */
package net.lanranor.contentmanager.callback.post;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.BaseColumns;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.callback.post.jsonresponse.UploadImage;
import net.lanranor.database.AppgradeDatabase;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LeadImageCallback implements Callback<UploadImage> {

    private RequestParams mParams;
    private long mLeadRalfId;
    private Bitmap mBitmap;

    public LeadImageCallback(RequestParams params, long leadRalfId, Bitmap bitmap) {
        mLeadRalfId = leadRalfId;
        mBitmap = bitmap;
        mParams = params;
    }

    @Override
    public void success(UploadImage uploadImage, Response response) {
        // Set image source for the lead's attachment and switch sync to 1
        String query = "SELECT * FROM lead WHERE ralf_id = ? AND event_slug = ?";
        // Only the first matching row is used. With no match, neither the attachment nor the
        // caches change, and the cursor is still closed below.
        Cursor cursor = AppgradeDatabase.mSqliteDatabase.rawQuery(query, new String[]{String.valueOf(mLeadRalfId), mParams.eventSlug});
        if (cursor.moveToNext()) {
            long leadTableId = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
            ContentValues values = new ContentValues();
            values.put("source", uploadImage.image);
            values.put("sync", 1);
            // Attachments refer to their lead by the local _ID read above, not by the remote id,
            // which is why the lookup must come first.
            AppgradeDatabase.mSqliteDatabase.update("attachment",
                    values,
                    "mode =? AND link =? AND event_slug = ?",
                    new String[]{"lead", String.valueOf(leadTableId), mParams.eventSlug});
            // Save the detailed bitmap without compression to the disk
            // file name is based on url
            ImageLoader imageLoader = ImageLoader.getInstance();

            try {
                imageLoader.getDiskCache().save(uploadImage.image, mBitmap);
                ImageLoader.getInstance().getMemoryCache().put(uploadImage.image, mBitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        cursor.close();
    }

    @Override
    public void failure(RetrofitError error) {

    }
}
