package com.obvalin.customview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.obvalin.R;
import com.obvalin.adapter.CustomFieldDocumentAdapter;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Constants;
import com.obvalin.database.RealmOperations;
import com.obvalin.listener.CustomViewListener;
import com.obvalin.model.CustomField;
import com.obvalin.model.ImageListItem;
import com.obvalin.model.Task;
import com.obvalin.utility.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A Document custom field of a task: its documents in a row, an add button (a file picker, result
 * {@link #REQUEST_CODE_DOCUMENT} to the host, whose DocumentPickTask calls
 * {@link #uploadCustomFieldDocument(String, String)}) and a delete per document (the host calls
 * {@link #deleteDocument(int)}). The field's value is the JSON list of the documents' server urls.
 */
public class CustomFieldDocumentView implements CustomField.Listener {

    public static final int REQUEST_CODE_DOCUMENT = 533;

    private final String logTag = CustomFieldDocumentView.class.getSimpleName();
    private final Activity activity;
    private final CustomViewListener taskListener;
    private final boolean jobFields;
    private final View view;
    private final TextView tvLabel;
    private final RecyclerView rvDocuments;
    private final View btnAdd;
    private final View requiredView;
    private final ArrayList<ImageListItem> documentList = new ArrayList<>();
    private CustomFieldDocumentAdapter adapter;
    private CustomField customField;
    private Task task;

    /**
     * @param context the host activity, a {@link CustomViewListener}
     */
    public CustomFieldDocumentView(Context context) {
        activity = (Activity) context;
        taskListener = (CustomViewListener) context;
        jobFields = CustomFieldSupport.isEditTask(context);
        view = LayoutInflater.from(activity).inflate(R.layout.layout_custom_field_images, null);
        tvLabel = view.findViewById(R.id.tvFieldLabel);
        rvDocuments = view.findViewById(R.id.rvFieldImages);
        btnAdd = view.findViewById(R.id.btnFieldAdd);
        requiredView = view.findViewById(R.id.tvFieldRequired);
        rvDocuments.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        btnAdd.setOnClickListener(v -> {
            taskListener.setCustomFieldPosition(customField);
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            activity.startActivityForResult(intent, REQUEST_CODE_DOCUMENT);
        });
    }

    @Override
    public View render(CustomField customField) {
        this.customField = customField;
        customField.setListener(this);
        task = taskListener.getCurrentTask();
        view.setTag(customField.getLabel());
        CustomFieldSupport.setLabel(tvLabel, customField);
        documentList.clear();
        for (String url : parseUrls(CustomFieldSupport.getValue(customField))) {
            ImageListItem item = new ImageListItem(url);
            item.setServerUrl(url);
            item.setPosition(documentList.size());
            item.setEvent(Constants.ActionEvent.SUCCESSFULLY_UPLOADED);
            documentList.add(item);
        }
        adapter = new CustomFieldDocumentAdapter(taskListener, documentList, customField);
        rvDocuments.setAdapter(adapter);
        btnAdd.setVisibility(task.isEditable(customField, jobFields) ? View.VISIBLE : View.GONE);
        requiredView.setVisibility(task.isShowRequired(customField, jobFields) ? View.VISIBLE : View.GONE);
        return view;
    }

    /**
     * A JSON list of urls; a single url is taken as a list of one.
     */
    private List<String> parseUrls(String value) {
        List<String> urls = new ArrayList<>();
        if (Utils.isEmpty(value)) return urls;
        try {
            List<String> parsed = new Gson().fromJson(value, new DocumentTypeToken(this).getType());
            if (parsed != null) urls.addAll(parsed);
        } catch (Exception e) {
            urls.add(value);
        }
        return urls;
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
        ImageListItem item = new ImageListItem(path);
        item.setCaption(modifiedCaption);
        item.setEvent(Constants.ActionEvent.UPLOADING);
        item.setPosition(documentList.size());
        documentList.add(item);
        adapter.notifyDataSetChanged();
        rvDocuments.scrollToPosition(documentList.size() - 1);
        AppManager.getInstance().updateImage(activity, path, "task_docs", new DocumentUploadListener(this, item, modifiedCaption, path));
    }

    /**
     * The file is stored: the field is sent with its url added.
     */
    public void onDocumentUploaded(ImageListItem item, String url, String caption) {
        List<String> urls = getServerUrls();
        urls.add(url);
        CustomFieldSupport.save(activity, task, customField, new Gson().toJson(urls),
                new DocumentUploadResolver(this, activity, false, true, item, url, caption));
    }

    /**
     * Keeps the document (its local path or stored url) on the field and the task in the local
     * store, to be sent later.
     */
    public void cacheDocument(ImageListItem item, String url, String caption) {
        item.setServerUrl(url);
        item.setCaption(caption);
        item.setEvent(Constants.ActionEvent.SUCCESSFULLY_UPLOADED);
        adapter.notifyDataSetChanged();
        updateDocumentList();
        customField.setNeedsUpdate(true);
        RealmOperations.addPendingChange(activity, new RealmOperations.PendingChange(RealmOperations.PendingChange.TYPE_UPLOAD,
                "upload", task.getJob_id(), customField.getLabel(), url, "", ""));
        RealmOperations.updateRealmDatabase(activity, task);
        requiredView.setVisibility(task.isShowRequired(customField, jobFields) ? View.VISIBLE : View.GONE);
    }

    /**
     * Removes the document at position and sends the field without it.
     */
    public void deleteDocument(int position) {
        if (position < 0 || position >= documentList.size() || !documentList.get(position).getEvent().isIdle()) return;
        String serverUrl = Utils.assign(documentList.remove(position).getServerUrl());
        for (int i = 0; i < documentList.size(); i++) documentList.get(i).setPosition(i);
        adapter.notifyDataSetChanged();
        CustomFieldSupport.save(activity, task, customField, new Gson().toJson(getServerUrls()),
                new DocumentDeleteResolver(this, activity, true, true, serverUrl));
    }

    /**
     * Writes the urls of the listed documents into the field (fleet_data and data).
     */
    public void updateDocumentList() {
        String json = new Gson().toJson(getServerUrls(), new DocumentTypeTokenCopy(this).getType());
        customField.setFleet_data(json);
        customField.setData(json);
    }

    private List<String> getServerUrls() {
        ArrayList<String> urls = new ArrayList<>();
        for (ImageListItem item : documentList) {
            if (!Utils.isEmpty(item.getServerUrl())) urls.add(item.getServerUrl());
        }
        return urls;
    }

    public ArrayList<ImageListItem> getDocumentList() {
        return documentList;
    }

    public RecyclerView.Adapter<?> getAdapter() {
        return adapter;
    }

    public Activity getActivity() {
        return activity;
    }

    public CustomViewListener getTaskListener() {
        return taskListener;
    }

    public CustomField getCustomField() {
        return customField;
    }

    public Task getTask() {
        return task;
    }

    public boolean getJobFields() {
        return jobFields;
    }

    public View getRequiredView() {
        return requiredView;
    }

    public String getLogTag() {
        return logTag;
    }

    @Override
    public View getItemView() {
        return view;
    }

    /**
     * @return the state of a document still uploading, else NONE or SUCCESSFULLY_UPLOADED
     */
    @Override
    public Constants.ActionEvent getStatus() {
        for (ImageListItem item : documentList) {
            if (item.getEvent().isProcessing()) return item.getEvent();
        }
        return documentList.isEmpty() ? Constants.ActionEvent.NONE : Constants.ActionEvent.SUCCESSFULLY_UPLOADED;
    }

    @Override
    public void reflect(CustomField customField) {
        this.customField = customField;
    }

    @Override
    public Object getView() {
        return this;
    }
}
