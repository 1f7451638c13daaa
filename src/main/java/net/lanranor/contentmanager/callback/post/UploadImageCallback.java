/*
 * Handles the reply to an image upload by caching the uploaded bitmap and announcing the result.
 * When the image list is non-empty, success saves the bitmap in the image loader's disk and memory
 * caches under the first returned URL. It then broadcasts true with that URL and the first
 * thumbnail URL. An empty image list or a Retrofit failure broadcasts false with two empty strings
 * instead.
 */
package net.lanranor.contentmanager.callback.post;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.callback.post.jsonresponse.NewUploadImage;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UploadImageCallback implements Callback<NewUploadImage> {

    /**
     * The action and extra keys are public so that receivers read the broadcast with the same
     * strings.
     */
    public static final String UPLOAD_IMAGE_BROADCAST = "upload_image_broadcast";
    public static final String SUCCESS = "success";
    public static final String ATTACHMENT_IMAGE = "attachment_image";
    public static final String ATTACHMENT_THUMBNAIL = "attachment_thumbnail";
    private Bitmap mBitmap;

    public UploadImageCallback(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    @Override
    public void success(NewUploadImage newUploadImage, Response response) {
        // Save the detailed bitmap without compression to the disk
        // file name is based on url
        if (newUploadImage.image.size() > 0) {
            ImageLoader imageLoader = ImageLoader.getInstance();

            // A failed disk write is only printed. The memory-cache put after it is skipped, but
            // the success broadcast below still goes out.
            try {
                imageLoader.getDiskCache().save(newUploadImage.image.get(0), mBitmap);
                ImageLoader.getInstance().getMemoryCache().put(newUploadImage.image.get(0), mBitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }

            sendFinishedStatus(true,
                    newUploadImage.image.get(0),
                    newUploadImage.thumbnail.get(0));
        } else {
            // There were no image
            sendFinishedStatus(false, "", "");
        }
    }

    @Override
    public void failure(RetrofitError error) {
        sendFinishedStatus(false, "", "");
    }

    /**
     * Each outcome of this callback sends exactly one broadcast through here.
     */
    private void sendFinishedStatus(boolean success, String image, String thumbnail) {
        Intent intent = new Intent(UPLOAD_IMAGE_BROADCAST);
        intent.putExtra(SUCCESS, success);
        intent.putExtra(ATTACHMENT_IMAGE, image);
        intent.putExtra(ATTACHMENT_THUMBNAIL, thumbnail);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
    }
}
