/*
 * Holds one checklist entry and moves it through a Parcel as two strings, the value first and then
 * the check text, so the constructor and writeToParcel must keep that same order.
 */
package com.obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An item of a checklist field: {"value":"Helmet", "check":"true"}.
 */
public class CustomFieldCheckListItem implements Parcelable {

    public static final Creator<CustomFieldCheckListItem> CREATOR = new CustomFieldCheckListItemCreator();

    private String value;
    private String check;

    CustomFieldCheckListItem(Parcel in) {
        value = in.readString();
        check = in.readString();
    }

    public String getValue() {
        return value;
    }

    /**
     * Only "true", in any letter case, counts as checked; null, "1" or "yes" all read as
     * unchecked.
     */
    public boolean isChecked() {
        return Boolean.parseBoolean(check);
    }

    public void setCheck(String check) {
        this.check = check;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(value);
        dest.writeString(check);
    }
}
