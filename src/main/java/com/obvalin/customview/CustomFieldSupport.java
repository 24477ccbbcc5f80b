package com.obvalin.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.activities.EditTaskActivity;
import com.obvalin.appdata.Dependencies;
import com.obvalin.listener.CustomViewListener;
import com.obvalin.location.LocationUtils;
import com.obvalin.model.CustomField;
import com.obvalin.model.Task;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;

/**
 * What the task custom field views share: the host, the label, the show-required flag and marker,
 * and the request that saves a field's value.
 */
public abstract class CustomFieldSupport implements CustomField.Listener {

    protected final Activity activity;
    protected final CustomViewListener taskListener;
    protected final boolean isEditTask;
    protected final View fieldView;
    protected final View requiredView;
    private final TextView tvLabel;
    protected CustomField customField;
    protected Task task;

    /**
     * @param context the host activity, a {@link CustomViewListener}
     * @param layout  the field's layout, with a label and a required marker
     */
    protected CustomFieldSupport(Context context, int layout) {
        activity = (Activity) context;
        taskListener = (CustomViewListener) context;
        isEditTask = isEditTask(context);
        fieldView = LayoutInflater.from(context).inflate(layout, null);
        tvLabel = fieldView.findViewById(R.id.tvFieldLabel);
        requiredView = fieldView.findViewById(R.id.tvFieldRequired);
    }

    /**
     * Shows customField in this view, for the host's current task.
     */
    protected void bind(CustomField customField) {
        this.customField = customField;
        customField.setListener(this);
        task = taskListener.getCurrentTask();
        fieldView.setTag(customField.getLabel());
        setLabel(tvLabel, customField);
    }

    /**
     * Shows the required marker while the task still asks for this field.
     */
    public void showRequired() {
        requiredView.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
    }

    public Activity getActivity() {
        return activity;
    }

    public View getRequiredView() {
        return requiredView;
    }

    @Override
    public View getItemView() {
        return fieldView;
    }

    @Override
    public void reflect(CustomField customField) {
        this.customField = customField;
    }

    @Override
    public Object getView() {
        return this;
    }

    /**
     * Required markers are shown while a task is being edited (EditTaskActivity), not on the
     * task details page.
     */
    public static boolean isEditTask(Object host) {
        return host instanceof EditTaskActivity;
    }

    /**
     * Shows the field's name, followed by a red "*" when it is mandatory.
     */
    public static void setLabel(TextView textView, CustomField customField) {
        SpannableStringBuilder builder = new SpannableStringBuilder(customField.getLabelName(textView.getContext()));
        if (customField.isMandatory()) {
            int start = builder.length();
            builder.append("*");
            builder.setSpan(new ForegroundColorSpan(Color.RED), start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(builder);
    }

    /**
     * The field's value: fleet_data once the agent has set one, else data.
     */
    public static String getValue(CustomField customField) {
        String fleetData = customField.getFleet_data();
        return fleetData != null && !fleetData.isEmpty() ? fleetData : (customField.getData() == null ? "" : customField.getData());
    }

    /**
     * Sends data as the new value of the task's field (task/update_custom_field).
     */
    public static void save(Activity activity, Task task, CustomField customField, String data,
                            ResponseResolver<CommonResponse> resolver) {
        CommonParams params = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(activity))
                .add("job_id", task.getJob_id())
                .add("custom_field_label", customField.getLabel())
                .add("data", data)
                .add("lat", LocationUtils.getLATITUDE(activity))
                .add("lng", LocationUtils.getLONGITUDE(activity))
                .build();
        RestClient.getApiInterface(activity).updateCustomField(params.getMap()).enqueue(resolver);
    }
}
