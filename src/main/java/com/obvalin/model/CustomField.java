package com.obvalin.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.google.gson.Gson;
import com.obvalin.appdata.Constants;

/**
 * A custom field of a task or of the sign-up template. JSON keys:
 * <pre>
 * {"label":"delivery_note", "display_name":"Delivery note", "data_type":"Text", "app_side":1,
 *  "required":true, "data":"..", "fleet_data":"..", "expiry_date":"2025/01/31"}
 * </pre>
 * data is the value set for the field, fleet_data the one the agent entered (both strings; lists
 * and tables are JSON text). app_side: 0 read only, 1 read and write, 2 hidden, 3 read and write
 * with whole-table editing. Parcelled as its JSON; the listener is not carried.
 */
public class CustomField implements Parcelable {

    private String label;
    private String display_name;
    private String data_type;
    private int app_side;
    private boolean required;
    private String data;
    private String fleet_data;
    private String expiry_date;
    private String updated_value;
    private boolean needs_update;
    private boolean needs_sync;
    private java.util.ArrayList<String> dependents;
    private transient Listener listener;

    /**
     * The view that draws a field and reports its upload state.
     */
    public interface Listener {
        View getItemView();

        View render(CustomField instance);

        Constants.ActionEvent getStatus();

        void reflect(CustomField customField);

        Object getView();
    }

    public String getLabel() {
        return label;
    }

    /**
     * @return display_name, or the label with underscores as spaces when there is none
     */
    public String getLabelName(Context context) {
        if (display_name != null && !display_name.isEmpty()) return display_name;
        return label == null ? "" : label.replace('_', ' ');
    }

    public String getData_type() {
        return data_type;
    }

    public int getApp_side() {
        return app_side;
    }

    public boolean isMandatory() {
        return required;
    }

    public boolean isReadOnly() {
        return app_side != 1 && app_side != 3;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getFleet_data() {
        return fleet_data;
    }

    public void setFleet_data(String fleet_data) {
        this.fleet_data = fleet_data;
    }

    /**
     * @return true when fleet_data holds a value, an empty JSON list counting as none
     */
    public boolean hasFleetData() {
        return fleet_data != null && !fleet_data.trim().isEmpty() && !fleet_data.trim().equals("[]");
    }

    public String getExpiry_date() {
        return expiry_date;
    }

    public void setExpiry_date(String expiry_date) {
        this.expiry_date = expiry_date;
    }

    public void setUpdatedValue(String updatedValue) {
        this.updated_value = updatedValue;
    }

    public boolean getNeedsUpdate() {
        return needs_update;
    }

    public void setNeedsUpdate(boolean needsUpdate) {
        this.needs_update = needsUpdate;
    }

    public boolean getNeedsSync() {
        return needs_sync;
    }

    public void setNeedsSync(boolean needsSync) {
        this.needs_sync = needsSync;
    }

    /**
     * @return the labels of the fields a Conditional field shows when "true" (JSON "dependents")
     */
    public java.util.List<String> getDependents() {
        return dependents == null ? new java.util.ArrayList<>() : dependents;
    }

    public Listener getListener() {
        return listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(toString());
    }

    public static final Creator<CustomField> CREATOR = new Creator<CustomField>() {
        @Override
        public CustomField createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), CustomField.class);
        }

        @Override
        public CustomField[] newArray(int size) {
            return new CustomField[size];
        }
    };
}
