package com.obvalin.customview;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.obvalin.R;
import com.obvalin.appdata.Constants;
import com.obvalin.database.RealmOperations;
import com.obvalin.model.CustomField;
import com.obvalin.model.ImageListItem;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.utility.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * What the Image and Document custom fields share: their files in a row, an add button (a picker
 * whose result comes back to the host) and the field's value, the JSON list of the files' server
 * urls.
 */
public abstract class CustomFieldFilesView extends CustomFieldSupport {

    protected final RecyclerView rvFiles;
    private final View btnAdd;
    protected final ArrayList<ImageListItem> files = new ArrayList<>();
    protected RecyclerView.Adapter<?> adapter;
    /**
     * The list type the urls are read and written as.
     */
    protected Type urlsType;

    protected CustomFieldFilesView(Context context) {
        super(context, R.layout.layout_custom_field_images);
        rvFiles = fieldView.findViewById(R.id.rvFieldImages);
        btnAdd = fieldView.findViewById(R.id.btnFieldAdd);
        rvFiles.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        btnAdd.setOnClickListener(v -> {
            taskListener.setCurrentTaskCustomField(customField);
            pick();
        });
    }

    /**
     * Opens the picker for a new file.
     */
    protected abstract void pick();

    protected abstract RecyclerView.Adapter<?> newAdapter();

    @Override
    public View render(CustomField customField) {
        bind(customField);
        files.clear();
        for (String url : parseUrls(getValue(customField))) {
            ImageListItem item = new ImageListItem(url);
            item.setServerUrl(url);
            item.setPosition(files.size());
            item.setEvent(Constants.ActionEvent.SUCCESSFULLY_UPLOADED);
            files.add(item);
        }
        adapter = newAdapter();
        rvFiles.setAdapter(adapter);
        btnAdd.setVisibility(task.isEditable(customField, isEditTask) ? View.VISIBLE : View.GONE);
        showRequired();
        return fieldView;
    }

    /**
     * A JSON list of urls; a single url is taken as a list of one.
     */
    private List<String> parseUrls(String value) {
        List<String> urls = new ArrayList<>();
        if (Utils.isEmpty(value)) return urls;
        try {
            List<String> parsed = new Gson().fromJson(value, urlsType);
            if (parsed != null) urls.addAll(parsed);
        } catch (Exception e) {
            urls.add(value);
        }
        return urls;
    }

    /**
     * Adds the file at path to the row, as uploading.
     */
    protected ImageListItem addUploading(String path) {
        ImageListItem item = new ImageListItem(path);
        item.setEvent(Constants.ActionEvent.UPLOADING);
        item.setPosition(files.size());
        files.add(item);
        adapter.notifyDataSetChanged();
        rvFiles.scrollToPosition(files.size() - 1);
        return item;
    }

    /**
     * Sends the field with the listed files' urls, and url when it is not null.
     */
    protected void saveUrls(String url, ResponseResolver<CommonResponse> resolver) {
        List<String> urls = getServerUrls();
        if (url != null) urls.add(url);
        save(activity, task, customField, new Gson().toJson(urls), resolver);
    }

    /**
     * Keeps the file (its local path or stored url) on the field and the task in the local store,
     * to be sent later.
     */
    protected void cache(ImageListItem item, String url) {
        item.setServerUrl(url);
        item.setEvent(Constants.ActionEvent.SUCCESSFULLY_UPLOADED);
        adapter.notifyDataSetChanged();
        updateUrls();
        customField.setNeedsUpdate(true);
        RealmOperations.addPendingChange(activity, new RealmOperations.PendingChange(RealmOperations.PendingChange.TYPE_UPLOAD,
                "upload", task.getJob_id(), customField.getLabel(), url, "", ""));
        RealmOperations.updateRealmDatabase(activity, task);
        showRequired();
    }

    /**
     * Takes the file at position off the row unless it is still being sent.
     *
     * @return its server url, or null when it stays
     */
    protected String remove(int position) {
        if (position < 0 || position >= files.size() || !files.get(position).getEvent().isIdle()) return null;
        String serverUrl = Utils.assign(files.remove(position).getServerUrl());
        for (int i = 0; i < files.size(); i++) files.get(i).setPosition(i);
        adapter.notifyDataSetChanged();
        return serverUrl;
    }

    /**
     * Writes the urls of the listed files into the field (fleet_data and data).
     */
    protected void updateUrls() {
        String json = new Gson().toJson(getServerUrls(), urlsType);
        customField.setFleet_data(json);
        customField.setData(json);
    }

    private List<String> getServerUrls() {
        ArrayList<String> urls = new ArrayList<>();
        for (ImageListItem item : files) {
            if (!Utils.isEmpty(item.getServerUrl())) urls.add(item.getServerUrl());
        }
        return urls;
    }

    public RecyclerView.Adapter<?> getAdapter() {
        return adapter;
    }

    public String getLogTag() {
        return getClass().getSimpleName();
    }

    /**
     * @return the state of a file still uploading, else NONE or SUCCESSFULLY_UPLOADED
     */
    @Override
    public Constants.ActionEvent getStatus() {
        for (ImageListItem item : files) {
            if (item.getEvent().isProcessing()) return item.getEvent();
        }
        return files.isEmpty() ? Constants.ActionEvent.NONE : Constants.ActionEvent.SUCCESSFULLY_UPLOADED;
    }
}
