/*
 * Loads a task by the job id in the intent and shows the custom fields the agent may see, through
 * the CustomFieldActivity base, which builds each field view. fetchTask sets the task field that
 * showCustomFields, getCurrentTask and onTableReturned all read, so those paths depend on a
 * successful load. A returned document goes to the current document field view for upload. A
 * returned table is either sent to the backend or written to the local store, depending on whether
 * caching is required. A reply saying the task was deleted shows the backend's message and closes
 * the screen.
 */
package com.obvalin.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.obvalin.R;
import com.obvalin.appdata.Codes;
import com.obvalin.customview.CustomFieldDocumentView;
import com.obvalin.database.RealmOperations;
import com.obvalin.location.LocationUtils;
import com.obvalin.model.CustomField;
import com.obvalin.model.Task;
import com.obvalin.model.subtask.TableData;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.retrofit2.model.APIError;
import com.obvalin.structure.CustomFieldActivity;
import com.obvalin.utility.Utils;

/**
 * The custom fields of a task (job_id in the extras, loaded from the backend) in edit mode, each
 * drawn by its custom field view, which saves it. A table field opens the table screen in
 * edit-task mode; the table it returns is sent from here.
 */
public class EditTaskActivity extends CustomFieldActivity {

    public static final String EXTRA_JOB_ID = "job_id";

    private Task task;
    private LinearLayout llCustomFields;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_task);
        llCustomFields = findViewById(R.id.llCustomFields);
        fetchTask();
    }

    private void fetchTask() {
        // The task is requested only here, once per creation, so the field views hold the state
        // from this single load.
        RestClient.getApiInterface(this).getTaskDetails(params(getIntent().getStringExtra(EXTRA_JOB_ID)).build().getMap())
                .enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
                    @Override
                    public void success(CommonResponse response) {
                        // The deleted-task status is checked before the body is read, because such
                        // a reply is handled without any task data.
                        if (Codes.StatusCode.get(response.getStatus()) == Codes.StatusCode.TASK_DELETED) {
                            onTaskDeleted(response.getMessage());
                            return;
                        }
                        // The task comes first, its linked tasks after it.
                        Task[] tasks = response.toResponseModel(Task[].class);
                        // An empty or missing array leaves task null and no fields shown, so no
                        // field view exists that could call back into the methods that read task.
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
        // Clearing first means a second call rebuilds the field rows instead of adding duplicates.
        llCustomFields.removeAllViews();
        for (CustomField customField : task.getFields().getCustom_field()) {
            // app_side 2: hidden from the agent.
            if (customField.getApp_side() == 2) continue;
            llCustomFields.addView(createFieldView(customField));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a document field view can take the picked file, so the view is checked by type, and
        // a result meant for another view is ignored.
        Object view = getCurrentFieldView();
        if (resultCode == RESULT_OK && requestCode == CustomFieldDocumentView.REQUEST_CODE_DOCUMENT && view instanceof CustomFieldDocumentView && data != null) {
            // The caption is read outside the callback, from this result intent.
            String caption = data.getStringExtra("captions");
            // The callback receives a path for the picked data; an empty path is skipped instead
            // of being uploaded.
            withPickedPath(data, path -> {
                if (!Utils.isEmpty(path)) ((CustomFieldDocumentView) view).uploadCustomFieldDocument(path, caption);
            });
        }
    }

    /**
     * Sends the returned table's body, or keeps it in the local store when caching is required.
     */
    @Override
    protected void onTableReturned(CustomField table) {
        // The table arrives as JSON in fleet_data. Only its body is sent or stored, serialised to
        // JSON again; unparsable or null data stops here.
        TableData tableData = new Gson().fromJson(table.getFleet_data(), TableData.class);
        if (tableData == null) return;
        String body = new Gson().toJson(tableData.getBody());
        // keep writes the task and the table body, under the table label and job id, to the local
        // store. Both the offline path and the failure path use it, so they store the same data.
        Runnable keep = () -> {
            RealmOperations.updateRealmDatabase(this, task);
            RealmOperations.updateSubTask(this, table.getLabel(), task.getJob_id(), body, "", "");
        };
        // When caching is required from the start, nothing is sent and the table is only stored on
        // the device.
        if (getAppManager().isCachingRequiredForTask(this)) {
            keep.run();
            return;
        }
        RestClient.getApiInterface(this).updateTableFields(params(task.getJob_id())
                .add("custom_field_label", table.getLabel())
                .add("data", body)
                .add("flag", 1)
                .add("lat", LocationUtils.getLATITUDE(this))
                .add("lng", LocationUtils.getLONGITUDE(this))
                .build().getMap())
                .enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
                    @Override
                    public void success(CommonResponse response) {
                        if (Codes.StatusCode.get(response.getStatus()) == Codes.StatusCode.TASK_DELETED) {
                            onTaskDeleted(response.getMessage());
                        }
                    }

                    @Override
                    public void failure(APIError error) {
                        // A failed send is stored on the device only when the error's status code
                        // means caching is required. With any other failure the table body is not
                        // kept.
                        if (getAppManager().isCachingRequiredForTask(EditTaskActivity.this, error.getStatusCode())) keep.run();
                    }
                });
    }

    @Override
    public Task getCurrentTask() {
        return task;
    }

    @Override
    public void onTaskDeleted(String message) {
        // The backend's message is shown and the screen closes, since there is no task left to
        // edit.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void itemAdded(String message) {
        // Items (images, notes, barcodes) are added on the task details page only.
    }
}
