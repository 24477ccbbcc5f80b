package com.obvalin.customview;

import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.obvalin.R;
import com.obvalin.adapter.CustomFieldImageAdapter;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Restring;
import com.obvalin.model.ImageListItem;
import com.obvalin.utility.ImageUtils;
import com.obvalin.utility.Utils;

import java.util.ArrayList;

/**
 * An Image custom field of a task: its images in a row, an add button (camera or gallery, result
 * {@link #REQUEST_CODE_IMAGE} to the host, which hands it to {@link #onImageResult(Intent)}) and a
 * delete per image (the host calls {@link #deleteImage(int)}). The field's value is the JSON list
 * of the images' server urls.
 */
public class CustomFieldImageView extends CustomFieldFilesView {

    public static final int REQUEST_CODE_IMAGE = 532;

    private final ImageUtils imageUtils;

    /**
     * @param context the host activity, a {@link com.obvalin.listener.CustomViewListener}
     */
    public CustomFieldImageView(Context context) {
        super(context);
        imageUtils = new ImageUtils(activity);
        urlsType = new ImageTypeToken(this).getType();
    }

    @Override
    protected void pick() {
        imageUtils.showDocumentTypeExpiryChooserDialog(REQUEST_CODE_IMAGE);
    }

    @Override
    protected RecyclerView.Adapter<?> newAdapter() {
        return new CustomFieldImageAdapter(taskListener, files, customField);
    }

    /**
     * Takes the camera or gallery result and uploads the picked image.
     */
    public void onImageResult(Intent data) {
        imageUtils.onImageResult(data);
        String path = imageUtils.compressImage();
        if (path == null) {
            Utils.snackBar(activity, Restring.getString(activity, R.string.could_not_read_from_source_text), 0);
        } else {
            uploadImage(path);
        }
    }

    /**
     * Adds the image at path to the list and uploads it to storage.
     */
    public void uploadImage(String path) {
        AppManager.getInstance().updateImage(activity, path, "task_images", new ImageUploadListener(this, addUploading(path), "", path));
    }

    /**
     * The file is stored: the field is sent with its url added.
     */
    public void onImageUploaded(ImageListItem item, String url, String caption) {
        saveUrls(url, new ImageUploadResolver(this, activity, false, true, item, url, caption));
    }

    public void cacheImage(ImageListItem item, String url, String caption) {
        cache(item, url);
    }

    /**
     * Removes the image at position and sends the field without it.
     */
    public void deleteImage(int position) {
        String serverUrl = remove(position);
        if (serverUrl != null) saveUrls(null, new ImageDeleteResolver(this, activity, true, true, serverUrl));
    }

    public void updateImageList() {
        updateUrls();
    }

    public ArrayList<ImageListItem> getImageList() {
        return files;
    }
}
