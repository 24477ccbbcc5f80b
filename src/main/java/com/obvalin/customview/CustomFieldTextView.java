package com.obvalin.customview;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.obvalin.R;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Constants;
import com.obvalin.database.RealmOperations;
import com.obvalin.model.CustomField;
import com.obvalin.utility.Utils;

/**
 * A text-like custom field of a task (Text, Number, Email, Telephone, URL). The typed value is
 * saved with the Save button or the keyboard's done key, to the backend or, when caching is
 * required, to the local store.
 */
public class CustomFieldTextView extends CustomFieldSupport {

    private final EditText etText;
    private final View btnSave;
    private final View progressView;
    private String text = "";
    private Constants.ActionEvent event = Constants.ActionEvent.NONE;

    /**
     * @param context the host activity, a {@link com.obvalin.listener.CustomViewListener}
     */
    public CustomFieldTextView(Context context) {
        super(context, R.layout.layout_custom_field_text);
        etText = fieldView.findViewById(R.id.etFieldText);
        btnSave = fieldView.findViewById(R.id.btnFieldSave);
        progressView = fieldView.findViewById(R.id.pbField);
        btnSave.setOnClickListener(v -> save());
        etText.setOnEditorActionListener((v, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) save();
            return false;
        });
    }

    @Override
    public View render(CustomField customField) {
        bind(customField);
        text = getValue(customField);
        etText.setText(text);
        etText.setInputType(getInputType(customField.getData_type()));
        etText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        boolean editable = task.isEditable(customField, isEditTask);
        etText.setEnabled(editable);
        btnSave.setVisibility(editable ? View.VISIBLE : View.GONE);
        showRequired();
        return fieldView;
    }

    private static int getInputType(String dataType) {
        if ("Number".equalsIgnoreCase(dataType)) return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
        if ("Email".equalsIgnoreCase(dataType)) return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
        if ("Telephone".equalsIgnoreCase(dataType)) return InputType.TYPE_CLASS_PHONE;
        if ("URL".equalsIgnoreCase(dataType)) return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
        return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
    }

    /**
     * Sends the typed text unless it is the saved one or a save is still running.
     */
    private void save() {
        Utils.hideSoftKeyboard(activity, etText);
        String data = etText.getText().toString().trim();
        if (data.equals(text) || event == Constants.ActionEvent.UPDATING) return;
        event = Constants.ActionEvent.UPDATING;
        if (AppManager.getInstance().isCachingRequiredForTask(activity)) {
            event = Constants.ActionEvent.SUCCESSFUL;
            saveOffline(data);
            return;
        }
        setLoading(true);
        save(activity, task, customField, data, new TextSaveResolver(this, activity, false, true, data));
    }

    /**
     * Keeps the text on the field and the task in the local store, to be sent later.
     */
    public void saveOffline(String data) {
        text = data;
        customField.setFleet_data(data);
        customField.setData(data);
        customField.setNeedsUpdate(true);
        customField.setNeedsSync(true);
        RealmOperations.updateRealmDatabase(activity, task);
        showRequired();
    }

    public void setLoading(boolean loading) {
        progressView.setVisibility(loading ? View.VISIBLE : View.GONE);
        btnSave.setVisibility(loading ? View.GONE : View.VISIBLE);
        etText.setEnabled(!loading);
    }

    public Constants.ActionEvent getEvent() {
        return event;
    }

    public void setEvent(Constants.ActionEvent event) {
        this.event = event;
    }

    /**
     * @return the saved text
     */
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public Constants.ActionEvent getStatus() {
        return event;
    }
}
