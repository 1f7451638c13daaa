package net.lanranor.contentmanager.callback.post.jsonresponse;

import java.util.List;

/** Answer to an image upload: the image URLs and their thumbnails' URLs. */
public class NewUploadImage {
    /**
     * Field names must match the JSON keys of the upload answer.
     */
    public List<String> image;
    public List<String> thumbnail;
}
