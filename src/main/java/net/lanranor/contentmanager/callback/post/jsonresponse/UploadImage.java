package net.lanranor.contentmanager.callback.post.jsonresponse;

/** Answer to an image upload: its URL. */
public class UploadImage {
    /**
     * Stays null when the answer has no image key.
     */
    public String image;
}
