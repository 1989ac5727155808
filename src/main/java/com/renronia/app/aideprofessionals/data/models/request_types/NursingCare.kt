/*
 * Holds a nursing-care request: three optional string lists, a required shift_type and three
 * optional strings. The fields are written to a Parcel in declaration order, and CREATOR reads
 * them back in the same order.
 */
package com.renronia.app.aideprofessionals.data.models.request_types

import android.os.Parcel
import android.os.Parcelable

class NursingCare(
    val nurse_type: List<String>?,
    val schedule_multiple: List<String>?,
    val services: List<String>?,
    val shift_type: String,
    val profession_id: String?,
    val term: String?,
    val tier_id: String?
): Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(nurse_type)
        parcel.writeStringList(schedule_multiple)
        parcel.writeStringList(services)
        // shift_type is the only non-null field, and the reader applies !! to it. It must sit
        // fourth in both methods, or a null read from a neighbouring slot would throw.
        parcel.writeString(shift_type)
        parcel.writeString(profession_id)
        parcel.writeString(term)
        parcel.writeString(tier_id)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<NursingCare> {
        override fun createFromParcel(parcel: Parcel): NursingCare {
            return NursingCare(
                parcel.createStringArrayList(),
                parcel.createStringArrayList(),
                parcel.createStringArrayList(),
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<NursingCare?> {
            return arrayOfNulls(size)
        }
    }
}
