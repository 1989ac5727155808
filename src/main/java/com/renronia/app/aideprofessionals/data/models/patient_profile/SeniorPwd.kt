/*
 * Carries the senior ID, selfie and percent values through an Android Parcel as three nullable
 * strings. They are written and read back in the same fixed order. PatientProfile writes them
 * inline after its own presence flag.
 */
package com.renronia.app.aideprofessionals.data.models.patient_profile

import android.os.Parcel
import android.os.Parcelable

class SeniorPwd(
    val senior_id: String?,
    val senior_selfie: String?,
    val seniorPercent: String?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(senior_id)
        dest.writeString(senior_selfie)
        dest.writeString(seniorPercent)
    }

    companion object CREATOR : Parcelable.Creator<SeniorPwd> {
        override fun createFromParcel(parcel: Parcel): SeniorPwd {
            // The read order must mirror writeToParcel exactly, because a Parcel stores no field
            // names.
            return SeniorPwd(
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<SeniorPwd?> {
            return arrayOfNulls(size)
        }
    }
}
