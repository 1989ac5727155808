/*
 * Carries one hospital history entry through an Android Parcel as three nullable strings: date,
 * reason and hospital name. They are written in a fixed order and read back in that same order.
 * MedicalHistory nests these entries inline inside its hospitalization list.
 */
package com.renronia.app.aideprofessionals.data.models.patient_profile

import android.os.Parcel
import android.os.Parcelable

class HospitalHistory(
    val date: String?,
    val reason: String?,
    val hospital_name: String?
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(date)
        dest.writeString(reason)
        dest.writeString(hospital_name)
    }

    companion object CREATOR : Parcelable.Creator<HospitalHistory> {
        /**
         * The reads must follow writeToParcel's order exactly, because a Parcel stores no field
         * names and swapping two reads would silently swap the values.
         */
        override fun createFromParcel(parcel: Parcel): HospitalHistory {
            return HospitalHistory(
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<HospitalHistory?> {
            return arrayOfNulls(size)
        }
    }
}
