/*
 * Wraps one optional list of reason strings and parcels it with writeStringList, which
 * createStringArrayList reads back, returning null when null was written. As a data class it also
 * gets equals, hashCode and copy over that list.
 */
package com.renronia.app.aideprofessionals.data.models.request_types

import android.os.Parcel
import android.os.Parcelable

data class DoctorVisit (
        val reason: List<String>?
): Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(reason)

    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DoctorVisit> {
        override fun createFromParcel(parcel: Parcel): DoctorVisit {
            return DoctorVisit(
                parcel.createStringArrayList(),
            )
        }

        override fun newArray(size: Int): Array<DoctorVisit?> {
            return arrayOfNulls(size)
        }
    }
}
