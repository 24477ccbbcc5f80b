/*
 * Draws a task's custom fields as views, choosing each view by the field's lower-cased data type,
 * and routes later results back to the right field. setCurrentTaskCustomField records the field an
 * action is for. Image results and delete requests then reach that field's view through
 * getCurrentFieldView. A table returned by SubTaskActivity is instead matched to the task's fields
 * by label, written into the task, and passed to the subclass through onTableReturned.
 */
package com.obvalin.structure;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.util.Consumer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvalin.activities.SubTaskActivity;
import com.obvalin.adapter.CheckListAdapter;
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
import com.obvalin.listener.CustomViewListener;
import com.obvalin.model.CustomField;
import com.obvalin.model.Task;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.utility.DocumentUtils;
import com.obvalin.utility.Transition;
import com.obvalin.utility.Utils;

import java.util.List;
import java.util.Locale;

/**
 * Base of the pages that host a task's custom field views (task details, edit task): draws each
 * field by its data type and hands picker and table screen results to the field they are for.
 */
public abstract class CustomFieldActivity extends BaseActivity implements CustomViewListener {

    /**
     * Request code for the table screen; onActivityResult uses it to tell a returned table from an
     * image result.
     */
    protected static final int REQUEST_TABLE = 535;

    /**
     * Shared state: set before a picker, table or delete action, and read when its result arrives.
     * A stale value sends the result to the wrong field view.
     */
    private CustomField currentTaskCustomField;

    /**
     * @return the field an image, document, checklist or table action applies to
     */
    public CustomField getCurrentTaskCustomField() {
        return currentTaskCustomField;
    }

    /**
     * @return the view of that field, or null
     */
    protected Object getCurrentFieldView() {
        // The field's listener is its view; with no field selected this is null, so the instanceof
        // checks below fail and the action is skipped.
        return currentTaskCustomField == null ? null : currentTaskCustomField.getListener();
    }

    /**
     * The table returned by the table screen is now the task's field.
     */
    protected abstract void onTableReturned(CustomField table);

    /**
     * Callers add their own fields to this builder. A null jobId is left out of the form, because
     * Builder.add skips null values.
     */
    protected CommonParams.Builder params(String jobId) {
        return new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("job_id", jobId);
    }

    /**
     * Reads the picked file's path off the main thread, then hands it on.
     */
    protected void withPickedPath(Intent data, Consumer<String> then) {
        // The URI is resolved on a worker thread and the consumer runs on the UI thread, so it may
        // touch views. data must not be null.
        new Thread(() -> {
            String path = DocumentUtils.getFilePath(this, data.getData());
            runOnUiThread(() -> then.accept(path));
        }).start();
    }

    /**
     * The view of a custom field, by its data type.
     */
    protected View createFieldView(CustomField customField) {
        // The English locale keeps the lower-casing independent of the device language, so
        // "Checkbox" and "CHECKBOX" both match "checkbox".
        String type = Utils.assign(customField.getData_type()).toLowerCase(Locale.ENGLISH);
        switch (type) {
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
            case "checklist":
            // Checklist and table both get a vertical container with the label, 8 dp padding and
            // the field label as tag. A table opens a separate screen; a checklist lists its items
            // inline.
            case "table":
                LinearLayout layout = new LinearLayout(this);
                layout.setOrientation(LinearLayout.VERTICAL);
                int padding = Utils.dpToPx(this, 8);
                layout.setPadding(padding, padding, padding, padding);
                layout.setTag(customField.getLabel());
                TextView tvLabel = new TextView(this);
                CustomFieldSupport.setLabel(tvLabel, customField);
                layout.addView(tvLabel);
                if (type.equals("table")) {
                    // The table screen (in edit-task mode on the edit page) returns the field.
                    layout.setOnClickListener(v -> {
                        // The field becomes current before the table screen opens, matching the
                        // other field actions.
                        setCurrentTaskCustomField(customField);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable(CustomField.class.getName(), customField);
                        bundle.putParcelable(Task.class.getName(), getCurrentTask());
                        bundle.putBoolean("is_edit_task", CustomFieldSupport.isEditTask(this));
                        Transition.INSTANCE.transitForResult(this, SubTaskActivity.class, REQUEST_TABLE, bundle);
                    });
                } else {
                    RecyclerView rvItems = new RecyclerView(this);
                    rvItems.setLayoutManager(new LinearLayoutManager(this));
                    rvItems.setAdapter(new CheckListAdapter(this, customField));
                    layout.addView(rvItems);
                }
                return layout;
            default:
                // Any type beginning with "date" gets the calendar view. Every other unmatched
                // type falls back to the text view.
                if (type.startsWith("date")) return new CustomFieldCalendarView(this).render(customField);
                return new CustomFieldTextView(this).render(customField);
        }
    }

    /**
     * An image picked or taken (a photo comes with no data) goes to its field; a returned table
     * takes the place of the task's field.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Task task = getCurrentTask();
        // A cancelled screen or a missing task ends here, before any field is touched.
        if (resultCode != RESULT_OK || task == null) return;
        // A camera photo may return null data, so data is not checked here; the image view handles
        // that case.
        if (requestCode == CustomFieldImageView.REQUEST_CODE_IMAGE && getCurrentFieldView() instanceof CustomFieldImageView) {
            ((CustomFieldImageView) getCurrentFieldView()).onImageResult(data);
        } else if (requestCode == REQUEST_TABLE && data != null) {
            CustomField table = data.getParcelableExtra(CustomField.class.getName());
            // A result without the parcelable field is ignored, so onTableReturned only ever gets
            // a real table.
            if (table == null) return;
            List<CustomField> fields = task.getFields().getCustom_field();
            // Every field whose label equals the table's is replaced in the task's list, not only
            // the first. When no label matches, the list stays as it was but onTableReturned still
            // runs.
            for (int i = 0; i < fields.size(); i++) {
                if (fields.get(i).getLabel().equals(table.getLabel())) fields.set(i, table);
            }
            onTableReturned(table);
        }
    }

    @Override
    public void setCurrentTaskCustomField(CustomField customField) {
        currentTaskCustomField = customField;
    }

    @Override
    public void deleteCustomFieldDocument(int position) {
        // Applies only when the current field's view is a document view; otherwise the call does
        // nothing.
        if (getCurrentFieldView() instanceof CustomFieldDocumentView) {
            ((CustomFieldDocumentView) getCurrentFieldView()).deleteDocument(position);
        }
    }

    @Override
    public void deleteCustomFieldImage(int position) {
        // Applies only when the current field's view is an image view; otherwise the call does
        // nothing.
        if (getCurrentFieldView() instanceof CustomFieldImageView) {
            ((CustomFieldImageView) getCurrentFieldView()).deleteImage(position);
        }
    }

    @Override
    public void stopPlayer() {
        if (getCurrentTask() == null) return;
        // Stops the audio view of every field of the task, not just the current one, so at most
        // the caller's next play is heard.
        for (CustomField customField : getCurrentTask().getFields().getCustom_field()) {
            if (customField.getListener() instanceof CustomFieldAudioView) {
                ((CustomFieldAudioView) customField.getListener()).stopAudioPlayer(false);
            }
        }
    }
}
