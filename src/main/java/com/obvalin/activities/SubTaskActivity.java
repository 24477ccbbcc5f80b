/*
 * Shows one custom field's table of rows and cells in a list, lets the user edit it, checks
 * mandatory columns and hands the updated field back to the caller. init reads the field, the task
 * and the edit-task flag, then setAdapter parses the table through getSubTasks into subTasks. The
 * adapter, Save, Cancel and the location result all change that one object in place. Save commits
 * edits into the cells and writes the table back into the field's fleet data, then either returns
 * the field or saves it to the server or the local Realm store. The event field blocks Back while
 * a server save is in flight.
 */
package com.obvalin.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.obvalin.R;
import com.obvalin.adapter.SubTaskAdapter;
import com.obvalin.appdata.Constants;
import com.obvalin.appdata.Dependencies;
import com.obvalin.database.RealmOperations;
import com.obvalin.location.LocationUtils;
import com.obvalin.model.BodyList;
import com.obvalin.model.CustomField;
import com.obvalin.model.CustomFieldTableValue;
import com.obvalin.model.Task;
import com.obvalin.model.subtask.Body;
import com.obvalin.model.subtask.TableData;
import com.obvalin.retrofit2.model.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.Log;
import com.obvalin.utility.Transition;
import com.obvalin.utility.Utils;

import java.util.ArrayList;

public class SubTaskActivity extends BaseActivity implements View.OnClickListener {


    private final int iBack = R.id.llActionBelow;
    private static final int iCancel = R.id.llBar5;
    private static final int iSave = R.id.llPlanName;
    private static final int iEdit = R.id.llDecline;
    private final String TAG = SubTaskActivity.class.getName();
    private RecyclerView rvCheckList;
    private LinearLayout llBack, llSave, llEdit, llCancel;
    private SubTaskAdapter subTaskAdapter;
    private ImageView imgNoData;
    private CustomField customField;
    /**
     * Parsed table shared by the adapter, sendData, toggleView and onActivityResult; each of them
     * changes the same row and cell objects rather than copies.
     */
    private TableData subTasks;
    private Task currentTask;
    /**
     * Null until the first save; set to UPDATING when performSaveAction starts, and to SUCCESSFUL
     * once the server answers, the failure is not cached, or the data is written locally.
     * performBackAction refuses to leave while it is UPDATING.
     */
    private Constants.ActionEvent event;
    /**
     * When true, Save returns the field through the activity result instead of saving it here, and
     * Cancel leaves the cells editable. It is also passed to the adapter and to Task.isEditable.
     */
    private boolean isEditTask;
    private RelativeLayout rlParent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_check_list);
        init(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        // Cancel always hides Save and Cancel again, but locks the cells and drops pending edits
        // only when this is not an edit-task launch. Edit both shows the buttons and unlocks every
        // cell.
        switch (view.getId()) {
            case iBack:
                performBackAction();
                break;
            case iSave:
                sendData();
                break;
            case iCancel:
                toggleEditMode(false);
                if (!isEditTask) {
                    toggleView(false);
                }
                break;
            case iEdit:
                getAppManager().logFirebaseEvent("custom_field_table_edit");
                toggleEditMode(true);
                toggleView(true);
                break;
        }
    }

    private void init(Bundle bundle) {
        Log.e(TAG, "init");
        // A null bundle means a fresh launch, so the intent extras are read. After recreation,
        // onSaveInstanceState has written the same three keys, so the saved field and any fleet
        // data already committed are used instead.
        if (bundle == null) {
            bundle = getIntent().getExtras();
        }
        customField = bundle.getParcelable(CustomField.class.getName());
        currentTask = bundle.getParcelable(Task.class.getName());
        isEditTask = bundle.getBoolean("is_edit_task");
        rlParent = findViewById(R.id.rlEnterVerification);
        TextView tvSortingTime = findViewById(com.uberz.agent.R.id.tvSortingTime);
        llBack = findViewById(iBack);
        llCancel = findViewById(iCancel);
        llEdit = findViewById(R.id.llDecline);
        // Edit is shown only if the task allows editing this field and the field's app_side equals
        // 3. setAdapter may hide it again if the table cannot be parsed.
        llEdit.setVisibility(currentTask.isEditable(customField, isEditTask)
                && customField.getApp_side() == 3 ? View.VISIBLE : View.GONE);
        llSave = findViewById(iSave);
        rvCheckList = findViewById(R.id.rlTutorialsParent);
        rvCheckList.setLayoutManager(new LinearLayoutManager(SubTaskActivity.this));
        imgNoData = findViewById(R.id.imgGoBack);
        // Must run after the views are looked up, because setAdapter sets rlParent's background,
        // toggles rvCheckList and imgNoData, and may hide llEdit.
        setAdapter();
        tvSortingTime.setText(customField.getLabelName(SubTaskActivity.this));
        Utils.setOnClickListener(SubTaskActivity.this, llBack, llEdit, llSave, llCancel);
    }

    public void performBackAction() {
        getAppManager().logFirebaseEvent("custom_field_table_back");
        // Leaving is refused while the adapter reports a true status or a server save is still
        // running, so the caller never gets the field in the middle of an update.
        if ((subTaskAdapter != null && subTaskAdapter.getStatus())
                || event == Constants.ActionEvent.UPDATING) {
            Utils.snackBar(SubTaskActivity.this, getString(R.string.please_grant_permission_to_access_camera), rlParent, 2);
            return;
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable(CustomField.class.getName(), customField);
        Log.e(TAG, "CustomField Sent: " + customField.toString());
        intent.putExtras(bundle);
        // The caller always gets the field back, even when nothing changed.
        SubTaskActivity.this.setResult(RESULT_OK, intent);
        Transition.INSTANCE.exit(SubTaskActivity.this);
    }

    @Override
    public void onBackPressed() {
        performBackAction();
    }

    private void setAdapter() {
        // When parsing fails, subTaskAdapter stays null and Edit is hidden. The null checks on it
        // elsewhere depend on this.
        try {
            subTasks = getSubTasks();
            // A table with at least one row is shown in the list; an empty body shows the
            // placeholder image instead.
            if (subTasks.getBody().size() > 0) {
                rlParent.setBackgroundResource(R.color.light_blue);
                subTaskAdapter = new SubTaskAdapter(this, subTasks.getBody(), subTasks.getHead(), isEditTask);
                rvCheckList.setAdapter(subTaskAdapter);
                rvCheckList.setVisibility(View.VISIBLE);
                imgNoData.setVisibility(View.GONE);
            } else {
                rlParent.setBackgroundResource(R.color.vehicle_background_color);
                rvCheckList.setVisibility(View.GONE);
                imgNoData.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A table that cannot be read offers no Edit.
            llEdit.setVisibility(View.GONE);
            Utils.snackBar(this, getString(R.string.notifications_text), rlParent, 0);
        }
    }


    /**
     * Once fleet data is set, it takes priority over the field's original data. For example, a
     * fresh field with fleet data "" parses data; after a save, fleet data holds the JSON of the
     * whole table, so reopening shows the edited values. Gson exceptions are passed to
     * setAdapter's catch.
     */
    public TableData getSubTasks() throws Exception {
        Log.e(TAG, "CustomField: " + customField.toString());
        Log.e(TAG, "CustomField Data: " + customField.getData());
        if (customField.getFleet_data() == null) {
            return new Gson().fromJson(customField.getData(), TableData.class);
        } else if (customField.getFleet_data().equalsIgnoreCase("")) {
            return new Gson().fromJson(customField.getData(), TableData.class);
        } else {
            Log.e(TAG, "CustomField fleet Data: " + customField.getFleet_data());
            return new Gson().fromJson(customField.getFleet_data(), TableData.class);
        }
    }

    public CustomField getCurrentTaskCustomField() {
        return customField;
    }

    public Task getCurrentTask() {
        return currentTask;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // customField may already hold fleet data written by sendData, so a recreated activity
        // rebuilds the table with those committed values.
        outState.putParcelable(Task.class.getName(), currentTask);
        outState.putParcelable(CustomField.class.getName(), customField);
        outState.putBoolean("is_edit_task", isEditTask);
        super.onSaveInstanceState(outState);
    }

    /**
     * Only swaps which buttons are visible; whether cells can be edited is set separately by
     * toggleView.
     */
    private void toggleEditMode(boolean isEditMode) {
        Utils.hideSoftKeyboard(SubTaskActivity.this);
        llSave.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
        llCancel.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
        llEdit.setVisibility(isEditMode ? View.GONE : View.VISIBLE);
        llBack.setVisibility(isEditMode ? View.GONE : View.VISIBLE);
    }

    /**
     * Checking and committing happen in one pass. On the first empty mandatory cell, the cells
     * before it already hold their committed value; all cells are made editable again.
     */
    private void sendData() {
        Utils.hideSoftKeyboard(SubTaskActivity.this);
        boolean hasValue;
        for (BodyList bodyList : subTasks.getBody()) {
            // Reset for each row, so the head at index n describes the nth cell of every row.
            int currentHead = 0;
            for (Body body : bodyList) {
                body.setEditable(false);
                // Worked out before the check, but written into the cell only when the cell has a
                // pending edit.
                String newValue = Utils.assign(body.getUpdatedValue());

                hasValue = true;

                // Mandatory editable columns must have a value
                if (subTasks.getHead().get(currentHead).isMandatory() && subTasks.getHead().get(currentHead).isEditable()) {
                    // An untouched cell (no pending edit) passes if its stored value from
                    // getVal("") is non-empty; an edited cell passes only if its new text is
                    // non-empty. For example, a stored "5" edited to "" fails. Columns that are
                    // not both mandatory and editable always pass.
                    hasValue = body.getUpdatedValue() == null ?
                            !body.getVal("").isEmpty() : !body.getUpdatedValue().isEmpty();
                }
                if (!hasValue) {
                    Utils.snackBar(this, getString(R.string.pickup_not_completed), rlParent, 0);
                    // The cells stay editable, so the empty one can be filled.
                    toggleView(true);
                    return;
                }

                // The edit becomes the stored value and the pending edit is cleared. A later
                // Cancel, which clears pending edits, therefore cannot undo a saved cell.
                if (body.getUpdatedValue() != null) {
                    body.setVal(newValue);
                    body.setUpdatedValue(null);
                }
                currentHead++;
            }
        }
        // The whole table, heads included, is written back only after every row passes, and
        // getSubTasks reads it first next time.
        getCurrentTaskCustomField().setFleet_data(new Gson().toJson(subTasks));
        Log.i("body", "==" + new Gson().toJson(subTasks.getBody()));
        toggleEditMode(false);
        // In edit-task mode the field goes back to the caller with no network or database write;
        // otherwise it is saved here and the screen stays open.
        if (isEditTask) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putParcelable(CustomField.class.getName(), getCurrentTaskCustomField());
            intent.putExtras(bundle);
            SubTaskActivity.this.setResult(RESULT_OK, intent);
            Transition.INSTANCE.exit(SubTaskActivity.this);
        } else {
            // Only the body rows are sent; the heads stay in the fleet data written above.
            performSaveAction(new Gson().toJson(subTasks.getBody()));
            if (subTaskAdapter != null) {
                subTaskAdapter.notifyDataSetChanged();
            }
        }
    }

    private void toggleView(boolean editable) {
        for (BodyList bodyList : subTasks.getBody()) {
            for (Body body : bodyList) {
                body.setEditable(editable);
                // Locking the cells again (Cancel) drops the edits that were not saved.
                if (!editable) body.setUpdatedValue(null);
            }
        }
        if (subTaskAdapter != null) {
            subTaskAdapter.notifyDataSetChanged();
        }
    }

    private void performSaveAction(String data) {
        event = Constants.ActionEvent.UPDATING;
        // When caching is required, nothing is sent. updateDatabase stores the changed field on
        // the task and sets event to SUCCESSFUL, and updateSubTask also records the rows under the
        // field label and job id.
        if (getAppManager().isCachingRequiredForTask(SubTaskActivity.this)) {
            updateDatabase();
            RealmOperations.updateSubTask(SubTaskActivity.this, getCurrentTaskCustomField().getLabel(), getCurrentTask().getJob_id(), data, "", "");
            return;
        }

        // Request built from the access token, field label, serialized rows, job id, a constant
        // flag of 1 and the device's current latitude and longitude.
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(SubTaskActivity.this))
                .add("custom_field_label", getCurrentTaskCustomField().getLabel())
                .add("data", data)
                .add("job_id", getCurrentTask().getJob_id())
                .add("flag", 1)
                .add("lat", LocationUtils.getLATITUDE(SubTaskActivity.this))
                .add("lng", LocationUtils.getLONGITUDE(SubTaskActivity.this))
                .build();
        RestClient.getApiInterface(SubTaskActivity.this).updateTableFields(commonParams.getMap())
                .enqueue(new ResponseResolver<CommonResponse>(SubTaskActivity.this, false, true) {
                    @Override
                    public void success(CommonResponse commonResponse) {
                        event = Constants.ActionEvent.SUCCESSFUL;
                    }

                    @Override
                    public void failure(APIError error) {
                        // For failure status codes that call for caching, the same two local
                        // writes as the offline path are made. Otherwise the update simply ends so
                        // Back works again; the field still carries the new fleet data that
                        // performBackAction returns.
                        if (getAppManager().isCachingRequiredForTask(SubTaskActivity.this, error.getStatusCode())) {
                            updateDatabase();
                            RealmOperations.updateSubTask(SubTaskActivity.this, getCurrentTaskCustomField().getLabel(), getCurrentTask().getJob_id(), data, "", "");
                        } else {
                            event = Constants.ActionEvent.SUCCESSFUL;
                        }
                    }
                });
    }

    /**
     * Replaces the first task custom field whose label equals this field's label, then saves the
     * whole task. If no label matches, the list is unchanged but the task is still written.
     */
    private void updateDatabase() {
        event = Constants.ActionEvent.SUCCESSFUL;
        CustomField customField = getCurrentTaskCustomField();
        try {
            customField.setFleet_data(new Gson().toJson(subTasks));
            Log.e(TAG, "performSaveAction: " + subTasks);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ArrayList<CustomField> customFields = getCurrentTask().getFields().getCustom_field();
        for (int i = 0; i < customFields.size(); i++) {
            if (customFields.get(i).getLabel().equals(customField.getLabel())) {
                customFields.set(i, customField);
                Log.e(TAG, "CustomField Changed");
                break;
            }
        }
        RealmOperations.updateRealmDatabase(SubTaskActivity.this, getCurrentTask());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not RESULT_OK are ignored for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 527:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Settings.canDrawOverlays(this);
                    }
                    break;
                case 520:
                    // Handles a result that carries a row position, an address and a LatLng. If
                    // data is null, the map stays empty and row 0 is passed to the adapter.
                    LinkedTreeMap<String, String> locationMap = new LinkedTreeMap<>();
                    int rowPosition = 0;
                    if (data != null) {
                        Bundle extras = data.getExtras();
                        rowPosition = extras.getInt("position");
                        String address = extras.getString("selected_address");
                        LatLng selectedLatLng = extras.getParcelable("selected_latlng");
                        String selectLatitude;
                        String selectLongitude;
                        // A missing LatLng is stored as empty latitude and longitude strings
                        // rather than null.
                        if (selectedLatLng != null) {
                            selectLatitude = String.valueOf(selectedLatLng.latitude);
                            selectLongitude = String.valueOf(selectedLatLng.longitude);
                        } else {
                            selectLatitude = "";
                            selectLongitude = "";
                        }
                        if (extras != null) {
                            // Only the first cell in the row whose head is "location", ignoring
                            // case, is updated. For example, an address with coordinates 1.5 and
                            // 2.5 becomes that cell's value as the JSON of
                            // CustomFieldTableValue(address, "1.5", "2.5"), and the address alone
                            // is stored as its loc.
                            for (int i = 0; i < subTasks.getBody().get(rowPosition).size(); i++) {
                                if (subTasks.getBody().get(rowPosition).get(i).getHead().equalsIgnoreCase("location")) {
                                    try {
                                        if (address != null)
                                            locationMap.put("add", address);
                                        else
                                            locationMap.put("add", "");
                                        locationMap.put("lat", selectLatitude);
                                        locationMap.put("lng", selectLongitude);
                                        String add = locationMap.get("add");
                                        String lat = locationMap.get("lat");
                                        String lng = locationMap.get("lng");
                                        CustomFieldTableValue customFieldTableValue = new CustomFieldTableValue(add, lat, lng);

                                        subTasks.getBody().get(rowPosition).get(i).setVal(new Gson().toJson(customFieldTableValue, CustomFieldTableValue.class));
                                        subTasks.getBody().get(rowPosition).get(i).setLoc(add);
                                        break;
                                    } catch (Exception e) {
                                        subTasks.getBody().get(rowPosition).get(i).getVal().toString();
                                    }
                                }
                            }
                        }

                    }

                    // Passes the row and the address and coordinates map to the adapter so it can
                    // refresh that row.
                    subTaskAdapter.upDateAdapter(SubTaskActivity.this, subTasks.getBody(), locationMap, rowPosition);
                    break;
            }

        }
    }
}
