package com.obvalin.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.obvalin.R;
import com.obvalin.adapter.CheckListAdapter;
import com.obvalin.appdata.Codes;
import com.obvalin.appdata.Dependencies;
import com.obvalin.customview.CustomFieldAudioView;
import com.obvalin.customview.CustomFieldCalendarView;
import com.obvalin.customview.CustomFieldCheckBox;
import com.obvalin.customview.CustomFieldConditionalView;
import com.obvalin.customview.CustomFieldDocumentView;
import com.obvalin.customview.CustomFieldImageView;
import com.obvalin.customview.CustomFieldSupport;
import com.obvalin.customview.CustomFieldTextView;
import com.obvalin.customview.CustomFieldVerifyBarcodeView;
import com.obvalin.database.RealmOperations;
import com.obvalin.listener.CustomViewListener;
import com.obvalin.location.LocationUtils;
import com.obvalin.model.CustomField;
import com.obvalin.model.Task;
import com.obvalin.model.subtask.TableData;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.retrofit2.model.APIError;
import com.obvalin.structure.CustomFieldActivity;
import com.obvalin.utility.DocumentUtils;
import com.obvalin.utility.Utils;

import java.util.ArrayList;

/**
 * The custom fields of a task (job_id in the extras, loaded from the backend) in edit mode, each
 * drawn by its custom field view, which saves it. A table field opens the table screen in
 * edit-task mode; the table it returns is sent from here.
 */
public class EditTaskActivity extends CustomFieldActivity implements CustomViewListener {

    public static final String EXTRA_JOB_ID = "job_id";
    private static final int REQUEST_CODE_TABLE = 531;

    private Task task;
    private CustomField currentCustomField;
    private LinearLayout llCustomFields;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_task);
        llCustomFields = findViewById(R.id.llCustomFields);
        fetchTask();
    }

    private void fetchTask() {
        CommonParams params = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("job_id", getIntent().getStringExtra(EXTRA_JOB_ID))
                .build();
        RestClient.getApiInterface(this).getTaskDetails(params.getMap())
                .enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
                    @Override
                    public void success(CommonResponse response) {
                        if (Codes.StatusCode.get(response.getStatus()) == Codes.StatusCode.TASK_DELETED) {
                            onTaskDeleted(response.getMessage());
                            return;
                        }
                        // The task comes first, its linked tasks after it.
                        Task[] tasks = response.toResponseModel(Task[].class);
                        if (tasks != null && tasks.length > 0) {
                            task = tasks[0];
                            showCustomFields();
                        }
                    }

                    @Override
                    public void failure(APIError error) {
                        // The error is shown by the resolver.
                    }
                });
    }

    private void showCustomFields() {
        llCustomFields.removeAllViews();
        for (CustomField customField : task.getFields().getCustom_field()) {
            // app_side 2: hidden from the agent.
            if (customField.getApp_side() == 2) continue;
            llCustomFields.addView(createView(customField));
        }
    }

    private View createView(CustomField customField) {
        String type = Utils.assign(customField.getData_type());
        switch (type.toLowerCase()) {
            case "checkbox":
                return new CustomFieldCheckBox(this).render(customField);
            case "conditional":
                return new CustomFieldConditionalView(this).render(customField);
            case "image":
                return new CustomFieldImageView(this).render(customField);
            case "document":
                return new CustomFieldDocumentView(this).render(customField);
            case "audio":
                return new CustomFieldAudioView(this).render(customField);
            case "barcode":
                return new CustomFieldVerifyBarcodeView(this).render(customField);
            case "table":
                return createTableRow(customField);
            case "checklist":
                LinearLayout layout = new LinearLayout(this);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setTag(customField.getLabel());
                TextView tvLabel = new TextView(this);
                CustomFieldSupport.setLabel(tvLabel, customField);
                RecyclerView rvItems = new RecyclerView(this);
                rvItems.setLayoutManager(new LinearLayoutManager(this));
                rvItems.setAdapter(new CheckListAdapter(this, customField));
                layout.addView(tvLabel);
                layout.addView(rvItems);
                return layout;
            default:
                if (type.toLowerCase().startsWith("date")) return new CustomFieldCalendarView(this).render(customField);
                return new CustomFieldTextView(this).render(customField);
        }
    }

    /**
     * The table's name; a tap opens the table screen in edit-task mode.
     */
    private View createTableRow(CustomField customField) {
        TextView tvTable = new TextView(this);
        int padding = Utils.dpToPx(this, 16);
        tvTable.setPadding(padding, padding, padding, padding);
        tvTable.setTag(customField.getLabel());
        CustomFieldSupport.setLabel(tvTable, customField);
        tvTable.setOnClickListener(v -> {
            setCustomFieldPosition(customField);
            Bundle bundle = new Bundle();
            bundle.putParcelable(CustomField.class.getName(), customField);
            bundle.putParcelable(Task.class.getName(), task);
            bundle.putBoolean("is_edit_task", true);
            Intent intent = new Intent(this, SubTaskActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_CODE_TABLE);
        });
        return tvTable;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || currentCustomField == null || task == null) return;
        Object view = currentCustomField.getListener() == null ? null : currentCustomField.getListener().getView();
        if (requestCode == CustomFieldImageView.REQUEST_CODE_IMAGE && view instanceof CustomFieldImageView) {
            ((CustomFieldImageView) view).onImageResult(data);
        } else if (requestCode == CustomFieldDocumentView.REQUEST_CODE_DOCUMENT && view instanceof CustomFieldDocumentView && data != null) {
            Uri uri = data.getData();
            String caption = data.getStringExtra("captions");
            new Thread(() -> {
                String path = DocumentUtils.getFilePath(this, uri);
                runOnUiThread(() -> {
                    if (!Utils.isEmpty(path)) ((CustomFieldDocumentView) view).uploadCustomFieldDocument(path, caption);
                });
            }).start();
        } else if (requestCode == REQUEST_CODE_TABLE && data != null) {
            CustomField table = data.getParcelableExtra(CustomField.class.getName());
            if (table != null) saveTable(table);
        }
    }

    /**
     * Puts the returned table in place of the task's field and sends its body, or keeps it in the
     * local store when caching is required.
     */
    private void saveTable(CustomField table) {
        ArrayList<CustomField> customFields = task.getFields().getCustom_field();
        for (int i = 0; i < customFields.size(); i++) {
            if (customFields.get(i).getLabel().equals(table.getLabel())) customFields.set(i, table);
        }
        TableData tableData = new Gson().fromJson(table.getFleet_data(), TableData.class);
        if (tableData == null) return;
        String body = new Gson().toJson(tableData.getBody());
        if (getAppManager().isCachingRequiredForTask(this)) {
            RealmOperations.updateRealmDatabase(this, task);
            RealmOperations.updateSubTask(this, table.getLabel(), task.getJob_id(), body, "", "");
            return;
        }
        CommonParams params = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("custom_field_label", table.getLabel())
                .add("data", body)
                .add("job_id", task.getJob_id())
                .add("flag", 1)
                .add("lat", LocationUtils.getLATITUDE(this))
                .add("lng", LocationUtils.getLONGITUDE(this))
                .build();
        RestClient.getApiInterface(this).updateTableFields(params.getMap())
                .enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
                    @Override
                    public void success(CommonResponse response) {
                        if (Codes.StatusCode.get(response.getStatus()) == Codes.StatusCode.TASK_DELETED) {
                            onTaskDeleted(response.getMessage());
                        }
                    }

                    @Override
                    public void failure(APIError error) {
                        if (getAppManager().isCachingRequiredForTask(EditTaskActivity.this, error.getStatusCode())) {
                            RealmOperations.updateRealmDatabase(EditTaskActivity.this, task);
                            RealmOperations.updateSubTask(EditTaskActivity.this, table.getLabel(), task.getJob_id(), body, "", "");
                        }
                    }
                });
    }

    @Override
    public Task getCurrentTask() {
        return task;
    }

    @Override
    public CustomField getCurrentTaskCustomField() {
        return currentCustomField;
    }

    @Override
    public void setCustomFieldPosition(CustomField customField) {
        currentCustomField = customField;
    }

    @Override
    public void deleteCustomFieldDocument(int position) {
        if (currentCustomField != null && currentCustomField.getListener().getView() instanceof CustomFieldDocumentView) {
            ((CustomFieldDocumentView) currentCustomField.getListener().getView()).deleteDocument(position);
        }
    }

    @Override
    public void deleteCustomFieldImage(int position) {
        if (currentCustomField != null && currentCustomField.getListener().getView() instanceof CustomFieldImageView) {
            ((CustomFieldImageView) currentCustomField.getListener().getView()).deleteImage(position);
        }
    }

    @Override
    public void stopPlayer() {
        if (task == null) return;
        for (CustomField customField : task.getFields().getCustom_field()) {
            if (customField.getListener() != null && customField.getListener().getView() instanceof CustomFieldAudioView) {
                ((CustomFieldAudioView) customField.getListener().getView()).stopAudioPlayer(true);
            }
        }
    }

    @Override
    public void onTaskDeleted(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void itemAdded(String message) {
        // Items (images, notes, barcodes) are added on the task details page only.
    }
}
