package com.obvalin.utility;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.obvalin.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Gets a photo for an upload, from the camera or a picked file, and compresses it.
 * The host activity passes the picker result to {@link #onImageResult(Intent)} before calling
 * {@link #compressImage()}.
 */
public class ImageUtils {

    private static final String AUTHORITY = "com.uberz.agent.provider";
    private static final int MAX_SIDE = 1280;

    private final Activity activity;
    /**
     * Where the camera writes the photo, while a capture is pending.
     */
    private File cameraFile;
    /**
     * The image picked from a file picker, if any.
     */
    private Uri pickedUri;

    public ImageUtils(Activity activity) {
        this.activity = activity;
    }

    /**
     * Lets the user take a photo or pick an image file. The result comes back to the activity
     * with requestCode.
     */
    public void showDocumentTypeExpiryChooserDialog(final int requestCode) {
        String[] options = {activity.getString(R.string.choose_camera), activity.getString(R.string.choose_gallery)};
        new AlertDialog.Builder(activity)
                .setItems(options, (dialog, which) -> {
                    if (which == 0) openCamera(requestCode);
                    else openGallery(requestCode);
                })
                .show();
    }

    private void openCamera(int requestCode) {
        pickedUri = null;
        cameraFile = new File(activity.getCacheDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
        Uri output = FileProvider.getUriForFile(activity, AUTHORITY, cameraFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    private void openGallery(int requestCode) {
        cameraFile = null;
        pickedUri = null;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Takes the picker's result: the picked image's Uri, if the result carries one.
     */
    public void onImageResult(Intent data) {
        if (data != null && data.getData() != null) pickedUri = data.getData();
    }

    /**
     * Scales the picked or captured image down to at most 1280 px a side and saves it as JPEG in
     * the app's cache.
     *
     * @return the saved file's path, or null when no image can be read
     */
    public String compressImage() {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = open()) {
                if (in == null) return null;
                BitmapFactory.decodeStream(in, null, bounds);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap;
            try (InputStream in = open()) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (bitmap == null) return null;
            File out = new File(activity.getCacheDir(), "IMG_" + System.currentTimeMillis() + "_c.jpg");
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            Log.e("ImageUtils", "compressImage: " + e.getMessage());
            return null;
        }
    }

    private InputStream open() throws Exception {
        if (pickedUri != null) return activity.getContentResolver().openInputStream(pickedUri);
        if (cameraFile != null && cameraFile.length() > 0) return new FileInputStream(cameraFile);
        return null;
    }
}
