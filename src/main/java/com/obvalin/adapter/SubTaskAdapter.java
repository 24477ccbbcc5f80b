/*
 * Draws each row of a sub-task table. Ordinary columns are rendered through TableField, while the
 * status column becomes complete/cancel buttons or a result panel with an undo control. Tapping
 * those controls writes a status code into the row: "1" for complete, "2" for cancel, "0" for
 * reset. In edit mode the change only goes into the activity's serialized table data. Otherwise
 * performSaveAction either stores it locally through updateDatabase and RealmOperations when
 * caching is required, or sends it to the server and restores the old value on a failure that is
 * not cached. hitCount tracks saves in flight, which getStatus reports to the caller.
 */
package com.obvalin.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.obvalin.R;
import com.obvalin.activities.SubTaskActivity;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Constants;
import com.obvalin.appdata.Dependencies;
import com.obvalin.appdata.Restring;
import com.obvalin.customview.TableField;
import com.obvalin.database.RealmOperations;
import com.obvalin.location.LocationUtils;
import com.obvalin.model.BodyList;
import com.obvalin.model.CustomField;
import com.obvalin.model.subtask.Body;
import com.obvalin.model.subtask.Head;
import com.obvalin.model.subtask.TableData;
import com.obvalin.retrofit2.model.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.utility.Log;
import com.obvalin.utility.Utils;

import java.util.ArrayList;
import java.util.List;

public class SubTaskAdapter extends RecyclerView.Adapter<SubTaskAdapter.ViewHolder> {

    /**
     * Column definitions: entry i describes column i of every row, so no row may have more cells
     * than head has entries, because head.get(column) is read for each cell.
     */
    private final List<Head> head;
    private final String TAG = SubTaskAdapter.class.getSimpleName();
    /**
     * Rows of Body cells; onClick changes them in place and a failed save writes the old value
     * back.
     */
    private List<BodyList> bodyList;
    /**
     * Set in onCreateViewHolder and reused by onBindViewHolder for string lookups.
     */
    private Context context;
    private SubTaskActivity activity;
    /**
     * When true, status taps update only the activity's table data and never reach the server or
     * Realm.
     */
    private boolean isEditTask = false;
    /**
     * Handed to TableField.render; it stays null until upDateAdapter supplies one.
     */
    private LinkedTreeMap<String, String> locationMap;
    /**
     * Used to hold the status of hit to server
     * upon initialisation hitCount is zero
     * if zero then no hit is in process else update is in hit
     */
    private int hitCount;
    /**
     * Used to denote to caller that the event has been ended to it like
     * successfully updated, failed to update and cache updates
     */
    private Constants.ActionEvent event;

    public SubTaskAdapter(Activity activity, List<BodyList> bodyList, List<Head> header, boolean isEditTask) {
        super();
        this.bodyList = bodyList;
        this.head = header;
        this.isEditTask = isEditTask;
        // The cast means the constructor accepts only a SubTaskActivity; any other Activity throws
        // ClassCastException here.
        this.activity = (SubTaskActivity) activity;
    }


    public void upDateAdapter(Activity activity, List<BodyList> bodyList, LinkedTreeMap<String, String> locationMap, int pos) {
        this.bodyList = bodyList;
        this.locationMap = locationMap;
        // Only row pos is redrawn, so other rows show the new list only when they are next bound.
        notifyItemChanged(pos);
    }

    @Override
    public SubTaskAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        context = viewGroup.getContext();
        // Inflated without a parent, so the root's layout_ attributes in the XML are not turned
        // into layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_table_field, null);
        return new SubTaskAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SubTaskAdapter.ViewHolder viewHolder, int position) {
        List<Body> row = bodyList.get(position);

        // Every cell records its row index (a location pick is returned for it); this is rewritten
        // on each bind because positions shift when rows move.
        for (int cell = 0; cell < row.size(); cell++) {
            row.get(cell).setPosition(position);
        }
        //clear field before drawing new
        viewHolder.llTableFields.removeAllViews();
        // Button labels come from Restring and are set again on every bind.
        viewHolder.btnComplete.setText(Restring.getString(context, R.string.common_signin_button_text));
        viewHolder.btnCancel.setText(Restring.getString(context, R.string.call_again));

        // Each non-status cell gets a fresh TableField view, since the container was cleared
        // above.
        for (int column = 0; column < row.size(); column++) {
            if (!Utils.assign(head.get(column).getType()).equalsIgnoreCase("status")) {

                View view = (new TableField(activity).render(row.get(column), head.get(column), isEditTask, locationMap));

                viewHolder.llTableFields.addView(view);
            } else {
                // Edit mode: "1" or "2" shows the result panel with btnAction styled for that
                // value, and any other value shows the complete/cancel pair. For example, "2"
                // gives the shadow background and the cancel text.
                if (isEditTask) {
                    switch (row.get(column).getVal("")) {

                        case "1":
                            viewHolder.linearTaskCompleted.setVisibility(View.VISIBLE);
                            viewHolder.llCompleteCancel.setVisibility(View.GONE);
                            viewHolder.btnAction.setBackgroundResource(R.drawable.signature_pad_background);
                            viewHolder.btnAction.setText(Restring.getString(activity, R.string.company));
                            break;

                        case "2":
                            viewHolder.linearTaskCompleted.setVisibility(View.VISIBLE);
                            viewHolder.llCompleteCancel.setVisibility(View.GONE);
                            viewHolder.btnAction.setBackgroundResource(R.drawable.shadow);
                            viewHolder.btnAction.setText(Restring.getString(activity, R.string.cancel));
                            break;
                        default:
                            viewHolder.llCompleteCancel.setVisibility(View.VISIBLE);
                            viewHolder.linearTaskCompleted.setVisibility(View.GONE);
                            break;
                    }


                } else if (!activity.getCurrentTask().isEditable(activity.getCurrentTaskCustomField(), isEditTask)) {
                    viewHolder.llCompleteCancel.setVisibility(View.GONE);
                    viewHolder.linearTaskCompleted.setVisibility(View.GONE);

                    if (activity.getCurrentTask().isCompleted()) {

                        viewHolder.rlUndo.setVisibility(View.GONE);
                        viewHolder.linearTaskCompleted.setVisibility(View.VISIBLE);

                        switch (row.get(column).getVal("")) {
                            case "1":
                                viewHolder.btnAction.setBackgroundResource(R.drawable.signature_pad_background);
                                viewHolder.btnAction.setText(Restring.getString(activity, R.string.company));
                                break;
                            case "2":
                                viewHolder.btnAction.setBackgroundResource(R.drawable.shadow);
                                viewHolder.btnAction.setText(Restring.getString(activity, R.string.cancel));
                                break;
                            default:
                                viewHolder.linearTaskCompleted.setVisibility(View.GONE);
                                break;
                        }
                    }
                } else {
                    // Editable task outside edit mode uses the same value-to-panel mapping as edit
                    // mode.
                    switch (row.get(column).getVal("")) {


                        case "1":
                            viewHolder.linearTaskCompleted.setVisibility(View.VISIBLE);
                            viewHolder.llCompleteCancel.setVisibility(View.GONE);
                            viewHolder.btnAction.setBackgroundResource(R.drawable.signature_pad_background);
                            viewHolder.btnAction.setText(Restring.getString(activity, R.string.company));
                            break;

                        case "2":
                            viewHolder.linearTaskCompleted.setVisibility(View.VISIBLE);
                            viewHolder.llCompleteCancel.setVisibility(View.GONE);
                            viewHolder.btnAction.setBackgroundResource(R.drawable.shadow);
                            viewHolder.btnAction.setText(Restring.getString(activity, R.string.cancel));
                            break;
                        default:
                            viewHolder.llCompleteCancel.setVisibility(View.VISIBLE);
                            viewHolder.linearTaskCompleted.setVisibility(View.GONE);
                            break;
                    }
                }

            }
            // An editable cell hides both status panels once its column has been handled.
            if ((row.get(column).isEditable())) {
                viewHolder.llCompleteCancel.setVisibility(View.GONE);
                viewHolder.linearTaskCompleted.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return bodyList.size();
    }

    /**
     * Used to perform hit to the dashboard for the update
     *  @param  headPosition index of column calling for update
     * @param itemPosition  index of row calling for update
     * @param val           new value to be updated on dashboard
     * @param valOld        old value to be restore in case of error
     */
    private void performSaveAction(final int headPosition, final int itemPosition, final String val, final String valOld) {
        // The counter rises before branching, and every path lowers it exactly once:
        // updateDatabase in both caching cases, the success callback, or the uncached failure
        // branch.
        hitCount++;
        event = Constants.ActionEvent.UPDATING;

        // Caching path: no request is sent. The value goes into the activity's table and the task
        // is saved through updateDatabase, and the cell is also passed to
        // RealmOperations.updateSubTask with row and column as strings.
        if (AppManager.getInstance().isCachingRequiredForTask(activity)) {
            updateDatabase(val, itemPosition, headPosition);
            RealmOperations.updateSubTask(activity, activity.getCurrentTaskCustomField().getLabel(),
                    activity.getCurrentTask().getJob_id(), val, "" + itemPosition, "" + headPosition);

        } else {
            // The request identifies the cell by job, custom field label, row and column, and adds
            // the device's current latitude and longitude.
            CommonParams commonParams = new CommonParams.Builder()
                    .add("access_token", Dependencies.getAccessToken(activity))
                    .add("custom_field_label", activity.getCurrentTaskCustomField().getLabel())
                    .add("data", val)
                    .add("job_id", activity.getCurrentTask().getJob_id())
                    .add("row", itemPosition)
                    .add("col", headPosition)
                    .add("lat", LocationUtils.getLATITUDE(activity))
                    .add("lng", LocationUtils.getLONGITUDE(activity)).build();
            RestClient.getApiInterface(activity).updateTableFields(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(activity, false, true) {

                @Override
                public void success(CommonResponse commonResponse) {
                    event = Constants.ActionEvent.SUCCESSFUL;

                    try {
                        // The activity's table takes the new value and is re-serialized into
                        // fleet_data. If this throws, the error is only printed and the counter is
                        // still decremented below.
                        TableData body = activity.getSubTasks();
                        body.getBody().get(itemPosition).get(headPosition).setVal(val);
                        activity.getCurrentTaskCustomField().setFleet_data(new Gson().toJson(body));
                        Log.e(TAG, "performSaveAction: " + body);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    hitCount--;

                }

                @Override
                public void failure(APIError error) {
                    // Whether to cache depends on the error's status code. If it does, the change
                    // is kept locally as though it had succeeded, because updateDatabase marks the
                    // event SUCCESSFUL.
                    if (AppManager.getInstance().isCachingRequiredForTask(activity, error.getStatusCode())) {
                        // updateDatabase already decrements hitCount
                        updateDatabase(val, itemPosition, headPosition);
                        RealmOperations.updateSubTask(activity, activity.getCurrentTaskCustomField().getLabel(),
                                activity.getCurrentTask().getJob_id(), val, "" + itemPosition, "" + headPosition);

                    } else {
                        event = Constants.ActionEvent.FAILED;
                        // The row cell was already changed by onClick, so it goes back to valOld
                        // and the whole list redraws.
                        bodyList.get(itemPosition).get(headPosition).setVal(valOld);
                        notifyDataSetChanged();
                        hitCount--;
                    }

                }

            });
        }

    }

    /**
     * Writes val into the activity's table at [itemPosition][headPosition] and serializes it into
     * the current custom field. It then swaps that field into the task's list by matching label
     * and persists the whole task to Realm. If no label matches, the list is unchanged but the
     * task is still saved.
     */
    private void updateDatabase(String val, int itemPosition, int headPosition) {
        event = Constants.ActionEvent.SUCCESSFUL;
        CustomField customField = activity.getCurrentTaskCustomField();
        try {
            TableData body = activity.getSubTasks();
            body.getBody().get(itemPosition).get(headPosition).setVal(val);
            customField.setFleet_data(new Gson().toJson(body));
            Log.e(TAG, "performSaveAction: " + body);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Decremented whether or not the table write above threw.
        hitCount--;
        // Only the first custom field with the same label is replaced.
        ArrayList<CustomField> customFields = activity.getCurrentTask().getFields().getCustom_field();
        for (int index = 0; index < customFields.size(); index++) {
            if (customFields.get(index).getLabel().equals(customField.getLabel())) {
                customFields.set(index, customField);
                Log.e(TAG, "CustomField Changed");
                break;
            }
        }
        RealmOperations.updateRealmDatabase(activity, activity.getCurrentTask());

    }


    /**
     * Used to get the event which ended hit or still occuring hit to server
     *
     * @return true if event is running else false
     */
    public boolean getStatus() {
        // Two taps followed by one success leave hitCount at 1, so this still returns true.
        return hitCount > 0;
    }

    /**
     * Finds the first column whose head type, passed through Utils.assign, equals "status"
     * ignoring case. With types text, status, date it returns 1. With no status column it returns
     * 0, so the first cell is treated as the status.
     */
    private int getStatusPosition(List<Body> row) {
        int statusColumn = 0;
        for (int column = 0; column < row.size(); column++) {
            if (Utils.assign(head.get(column).getType()).equalsIgnoreCase("status")) {
                statusColumn = column;
                break;
            }
        }

        return statusColumn;
    }


   /**
    * Finds the row's views and registers itself as the click listener for the complete, cancel and
    * undo controls.
    */
   public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private LinearLayout llTableFields, llCompleteCancel;
        private LinearLayout linearTaskCompleted;
        private final Button btnComplete, btnCancel, btnAction;
        private final RelativeLayout rlUndo;

        ViewHolder(View itemView) {
            super(itemView);
            linearTaskCompleted = itemView.findViewById(R.id.left);
            btnComplete = itemView.findViewById(R.id.btnComplete);
            btnCancel = itemView.findViewById(R.id.btnCancel);
            btnAction = itemView.findViewById(R.id.btnAction);
            rlUndo = itemView.findViewById(R.id.rlFilterAssign);
            llTableFields = itemView.findViewById(R.id.llSecondTaskLayout);
            llCompleteCancel = itemView.findViewById(R.id.llCancel);

            btnComplete.setOnClickListener(this);
            btnCancel.setOnClickListener(this);
            rlUndo.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Log.d(TAG, "onClick " + getAdapterPosition() + " ");

            // Read once, and valueOld is taken before any change, so a failed save can roll back
            // to it. A tap before the list has laid out again has no position and is ignored.
            int valuePosition = getAdapterPosition();
            if (valuePosition == RecyclerView.NO_POSITION) return;
            List<Body> rowData = bodyList.get(valuePosition);
            int pos = getStatusPosition(bodyList.get(valuePosition));
            String valueOld = rowData.get(pos).getVal("");
            Bundle bundle = new Bundle();
            // Each case writes its code into the row first. In edit mode it then updates only the
            // activity's table, redraws and returns, skipping analytics and saving. If that
            // edit-mode write throws, control falls through to performSaveAction. Outside edit
            // mode the change is saved with valueOld kept for rollback.
            switch (v.getId()) {

                case R.id.btnCancel:
                    try {
                        bundle.putString("action","CANCELLED");
                        // Cancel stores "2".
                        bodyList.get(valuePosition).get(getStatusPosition(bodyList.get(valuePosition))).setVal("2");
                        if (isEditTask) {
                            try {
                                TableData body = activity.getSubTasks();
                                body.getBody().get(valuePosition).get(getStatusPosition(bodyList.get(valuePosition))).setVal("2");
                                activity.getCurrentTaskCustomField().setFleet_data(new Gson().toJson(body));
                                notifyDataSetChanged();
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        performSaveAction(getStatusPosition(bodyList.get(valuePosition)), valuePosition, "2", valueOld);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case R.id.btnComplete:
                    try {
                        bundle.putString("action","COMPLETED");
                        // Complete stores "1".
                        bodyList.get(valuePosition).get(getStatusPosition(bodyList.get(valuePosition))).setVal("1");
                        if (isEditTask) {
                            try {
                                TableData body = activity.getSubTasks();
                                body.getBody().get(valuePosition).get(getStatusPosition(bodyList.get(valuePosition))).setVal("1");
                                activity.getCurrentTaskCustomField().setFleet_data(new Gson().toJson(body));
                                notifyDataSetChanged();
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        performSaveAction(getStatusPosition(bodyList.get(valuePosition)), valuePosition, "1", valueOld);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

                case R.id.rlFilterAssign:
                    try {
                        bundle.putString("action","INITIAL");
                        // Undo resets the status to "0".
                        bodyList.get(valuePosition).get(getStatusPosition(bodyList.get(valuePosition))).setVal("0");
                        if (isEditTask) {
                            try {
                                TableData body = activity.getSubTasks();
                                body.getBody().get(valuePosition).get(getStatusPosition(bodyList.get(valuePosition))).setVal("0");
                                activity.getCurrentTaskCustomField().setFleet_data(new Gson().toJson(body));
                                notifyDataSetChanged();
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        performSaveAction(getStatusPosition(bodyList.get(valuePosition)), valuePosition, "0", valueOld);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                // Any other id leaves the bundle without an action, and the analytics event is
                // still logged.
                default:
            }
            // Reached only when the edit-mode branch did not return early.
            AppManager.getInstance().logFirebaseEvent("custom_field_table_status",bundle);

            // Full redraw, so the status panels show the new value at once, before any server
            // reply arrives.
            notifyDataSetChanged();

        }

    }

}
