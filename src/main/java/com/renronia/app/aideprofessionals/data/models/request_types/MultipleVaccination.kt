/*
 * Holds one patient's vaccine line: patient name, vaccine name, age as text and two optional
 * double rates, parcelled in that order. The three strings are non-null, and createFromParcel
 * asserts that with !!, so a parcel carrying a null in those slots throws NullPointerException
 * when read.
 */
package com.renronia.app.aideprofessionals.data.models.request_types

import android.os.Parcel
import android.os.Parcelable

class MultipleVaccination (
    val patient_name: String,
    val vaccine_name: String,
    val age: String,
    val rate: Double?,
    val rate_per_vaccine: Double?): Parcelable{
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(patient_name)
        parcel.writeString(vaccine_name)
        parcel.writeString(age)
        // Each rate is written as flag 1 followed by the double, or as flag 0 alone. For example,
        // rate = 500.0 gives 1, 500.0, and a null rate gives just 0.
        if (rate != null){
            parcel.writeInt(1)
            parcel.writeDouble(rate)
        } else
            parcel.writeInt(0)
        if (rate_per_vaccine != null){
            parcel.writeInt(1)
            parcel.writeDouble(rate_per_vaccine)
        } else
            parcel.writeInt(0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MultipleVaccination> {
        override fun createFromParcel(parcel: Parcel): MultipleVaccination {
            return MultipleVaccination(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                if (parcel.readInt() != 0)
                    parcel.readDouble()
                else
                    null,
                if (parcel.readInt() != 0)
                    parcel.readDouble()
                else
                    null
            )
        }

        override fun newArray(size: Int): Array<MultipleVaccination?> {
            return arrayOfNulls(size)
        }
    }
}
