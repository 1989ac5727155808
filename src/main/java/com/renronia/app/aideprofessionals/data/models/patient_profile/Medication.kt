/*
 * Carries one medication entry through an Android Parcel as four nullable strings: duration,
 * dosage, generic name and frequency. They are written in that order and read back in the same
 * order. MedicalHistory writes each entry inline after its own per-item presence flag.
 */
package com.renronia.app.aideprofessionals.data.models.patient_profile

import android.os.Parcel
import android.os.Parcelable

class Medication(
    val duration: String?,
    val dosage: String?,
    val generic_name: String?,
    val frequency: String?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(duration)
        dest.writeString(dosage)
        dest.writeString(generic_name)
        dest.writeString(frequency)
    }

    companion object CREATOR : Parcelable.Creator<Medication> {
        /**
         * The read order must mirror writeToParcel. All four fields are nullable, so null strings
         * round-trip unchanged.
         */
        override fun createFromParcel(parcel: Parcel): Medication {
            return Medication(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<Medication?> {
            return arrayOfNulls(size)
        }
    }
}
