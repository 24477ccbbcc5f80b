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
import com.obvalin.adapter.CustomFieldImageAdapter;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Constants;
import com.obvalin.appdata.Restring;
import com.obvalin.database.RealmOperations;
import com.obvalin.listener.CustomViewListener;
import com.obvalin.model.CustomField;
import com.obvalin.model.ImageListItem;
import com.obvalin.model.Task;
import com.obvalin.utility.ImageUtils;
import com.obvalin.utility.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * An Image custom field of a task: its images in a row, an add button (camera or gallery, result
 * {@link #REQUEST_CODE_IMAGE} to the host, which hands it to {@link #onImageResult(Intent)}) and a
 * delete per image (the host calls {@link #deleteImage(int)}). The field's value is the JSON list
 * of the images' server urls.
 */
public class CustomFieldImageView implements CustomField.Listener {

    public static final int REQUEST_CODE_IMAGE = 532;

    private final String logTag = CustomFieldImageView.class.getSimpleName();
    private final Activity activity;
    private final CustomViewListener taskListener;
    private final boolean jobFields;
    private final ImageUtils imageUtils;
    private final View view;
    private final TextView tvLabel;
    private final RecyclerView rvImages;
    private final View btnAdd;
    private final View requiredView;
    private final ArrayList<ImageListItem> imageList = new ArrayList<>();
    private CustomFieldImageAdapter adapter;
    private CustomField customField;
    private Task task;

    /**
     * @param context the host activity, a {@link CustomViewListener}
     */
    public CustomFieldImageView(Context context) {
        activity = (Activity) context;
        taskListener = (CustomViewListener) context;
        jobFields = CustomFieldSupport.isEditTask(context);
        imageUtils = new ImageUtils(activity);
        view = LayoutInflater.from(activity).inflate(R.layout.layout_custom_field_images, null);
        tvLabel = view.findViewById(R.id.tvFieldLabel);
        rvImages = view.findViewById(R.id.rvFieldImages);
        btnAdd = view.findViewById(R.id.btnFieldAdd);
        requiredView = view.findViewById(R.id.tvFieldRequired);
        rvImages.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        btnAdd.setOnClickListener(v -> {
            taskListener.setCustomFieldPosition(customField);
            imageUtils.showDocumentTypeExpiryChooserDialog(REQUEST_CODE_IMAGE);
        });
    }

    @Override
    public View render(CustomField customField) {
        this.customField = customField;
        customField.setListener(this);
        task = taskListener.getCurrentTask();
        view.setTag(customField.getLabel());
        CustomFieldSupport.setLabel(tvLabel, customField);
        imageList.clear();
        for (String url : parseUrls(CustomFieldSupport.getValue(customField))) {
            ImageListItem item = new ImageListItem(url);
            item.setServerUrl(url);
            item.setPosition(imageList.size());
            item.setEvent(Constants.ActionEvent.SUCCESSFULLY_UPLOADED);
            imageList.add(item);
        }
        adapter = new CustomFieldImageAdapter(taskListener, imageList, customField);
        rvImages.setAdapter(adapter);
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
            List<String> parsed = new Gson().fromJson(value, new ImageTypeToken(this).getType());
            if (parsed != null) urls.addAll(parsed);
        } catch (Exception e) {
            urls.add(value);
        }
        return urls;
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
        ImageListItem item = new ImageListItem(path);
        item.setEvent(Constants.ActionEvent.UPLOADING);
        item.setPosition(imageList.size());
        imageList.add(item);
        adapter.notifyDataSetChanged();
        rvImages.scrollToPosition(imageList.size() - 1);
        AppManager.getInstance().updateImage(activity, path, "task_images", new ImageUploadListener(this, item, "", path));
    }

    /**
     * The file is stored: the field is sent with its url added.
     */
    public void onImageUploaded(ImageListItem item, String url, String caption) {
        List<String> urls = getServerUrls();
        urls.add(url);
        CustomFieldSupport.save(activity, task, customField, new Gson().toJson(urls),
                new ImageUploadResolver(this, activity, false, true, item, url, caption));
    }

    /**
     * Keeps the image (its local path or stored url) on the field and the task in the local store,
     * to be sent later.
     */
    public void cacheImage(ImageListItem item, String url, String caption) {
        item.setServerUrl(url);
        item.setEvent(Constants.ActionEvent.SUCCESSFULLY_UPLOADED);
        adapter.notifyDataSetChanged();
        updateImageList();
        customField.setNeedsUpdate(true);
        RealmOperations.addPendingChange(activity, new RealmOperations.PendingChange(RealmOperations.PendingChange.TYPE_UPLOAD,
                "upload", task.getJob_id(), customField.getLabel(), url, "", ""));
        RealmOperations.updateRealmDatabase(activity, task);
        requiredView.setVisibility(task.isShowRequired(customField, jobFields) ? View.VISIBLE : View.GONE);
    }

    /**
     * Removes the image at position and sends the field without it.
     */
    public void deleteImage(int position) {
        if (position < 0 || position >= imageList.size() || !imageList.get(position).getEvent().isIdle()) return;
        String serverUrl = Utils.assign(imageList.remove(position).getServerUrl());
        adapter.notifyDataSetChanged();
        CustomFieldSupport.save(activity, task, customField, new Gson().toJson(getServerUrls()),
                new ImageDeleteResolver(this, activity, true, true, serverUrl));
    }

    /**
     * Writes the urls of the listed images into the field (fleet_data and data).
     */
    public void updateImageList() {
        String json = new Gson().toJson(getServerUrls(), new ImageTypeToken(this).getType());
        customField.setFleet_data(json);
        customField.setData(json);
    }

    private List<String> getServerUrls() {
        ArrayList<String> urls = new ArrayList<>();
        for (ImageListItem item : imageList) {
            if (!Utils.isEmpty(item.getServerUrl())) urls.add(item.getServerUrl());
        }
        return urls;
    }

    public ArrayList<ImageListItem> getImageList() {
        return imageList;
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
     * @return the state of an image still uploading, else NONE or SUCCESSFULLY_UPLOADED
     */
    @Override
    public Constants.ActionEvent getStatus() {
        for (ImageListItem item : imageList) {
            if (item.getEvent().isProcessing()) return item.getEvent();
        }
        return imageList.isEmpty() ? Constants.ActionEvent.NONE : Constants.ActionEvent.SUCCESSFULLY_UPLOADED;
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
