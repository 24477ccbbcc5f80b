/*
 * Rebuilds CustomFieldCheckListItem objects from a Parcel through its Parcel constructor, and
 * hands out null-filled arrays for Android parcel unmarshalling.
 */
package com.obvalin.model

import android.os.Parcel
import android.os.Parcelable

internal class CustomFieldCheckListItemCreator : Parcelable.Creator<CustomFieldCheckListItem> {
    override fun createFromParcel(`in`: Parcel): CustomFieldCheckListItem {
        return CustomFieldCheckListItem(`in`)
    }

    override fun newArray(size: Int): Array<CustomFieldCheckListItem?> {
        return arrayOfNulls(size)
    }
}
