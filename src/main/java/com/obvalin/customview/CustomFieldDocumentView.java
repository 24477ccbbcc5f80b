package com.obvalin.customview;

import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.obvalin.adapter.CustomFieldDocumentAdapter;
import com.obvalin.appdata.AppManager;
import com.obvalin.model.ImageListItem;
import com.obvalin.utility.Utils;

import java.io.File;
import java.util.ArrayList;

/**
 * A Document custom field of a task: its documents in a row, an add button (a file picker, result
 * {@link #REQUEST_CODE_DOCUMENT} to the host, whose DocumentPickTask calls
 * {@link #uploadCustomFieldDocument(String, String)}) and a delete per document (the host calls
 * {@link #deleteDocument(int)}). The field's value is the JSON list of the documents' server urls.
 */
public class CustomFieldDocumentView extends CustomFieldFilesView {

    public static final int REQUEST_CODE_DOCUMENT = 533;

    /**
     * @param context the host activity, a {@link com.obvalin.listener.CustomViewListener}
     */
    public CustomFieldDocumentView(Context context) {
        super(context);
        urlsType = new DocumentTypeToken(this).getType();
    }

    @Override
    protected void pick() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(intent, REQUEST_CODE_DOCUMENT);
    }

    @Override
    protected RecyclerView.Adapter<?> newAdapter() {
        return new CustomFieldDocumentAdapter(taskListener, files, customField);
    }

    /**
     * Adds the picked document to the list and uploads it to storage.
     *
     * @param caption "path&&fileName&&mimeType", or null to build it from path
     */
    public void uploadCustomFieldDocument(String path, String caption) {
        if (Utils.isEmpty(path)) return;
        String modifiedCaption = caption != null && caption.split("&&").length >= 3 ? caption
                : path + "&&" + new File(path).getName() + "&&" + Utils.assign(Utils.getMimeType(path));
        ImageListItem item = addUploading(path);
        item.setCaption(modifiedCaption);
        AppManager.getInstance().updateImage(activity, path, "task_docs", new DocumentUploadListener(this, item, modifiedCaption, path));
    }

    /**
     * The file is stored: the field is sent with its url added.
     */
    public void onDocumentUploaded(ImageListItem item, String url, String caption) {
        saveUrls(url, new DocumentUploadResolver(this, activity, false, true, item, url, caption));
    }

    public void cacheDocument(ImageListItem item, String url, String caption) {
        item.setCaption(caption);
        cache(item, url);
    }

    /**
     * Removes the document at position and sends the field without it.
     */
    public void deleteDocument(int position) {
        String serverUrl = remove(position);
        if (serverUrl != null) saveUrls(null, new DocumentDeleteResolver(this, activity, true, true, serverUrl));
    }

    public void updateDocumentList() {
        updateUrls();
    }

    public ArrayList<ImageListItem> getDocumentList() {
        return files;
    }
}
