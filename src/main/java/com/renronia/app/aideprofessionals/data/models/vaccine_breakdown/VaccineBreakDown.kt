/*
 * Carries a vaccination charge line through a Parcel: patient, vaccine, brand, age and two fee
 * amounts. Strings are written directly, while each nullable Double fee is preceded by a 1/0
 * presence int. createFromParcel consumes exactly that sequence by position, so the field order in
 * writeToParcel and in the constructor call must match.
 */
package com.renronia.app.aideprofessionals.data.models.vaccine_breakdown

import android.os.Parcel
import android.os.Parcelable

class VaccineBreakDown(
    var patient_name: String?,
    var vaccine_name: String?,
    var age: String?,
    var vaccine_fee: Double?,
    var pro_fee: Double?,
    var vaccine_brand: String?
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<VaccineBreakDown> {
            // The arguments are positional: three strings, two flagged doubles, then the brand
            // string. For example, vaccine_fee 500.0 with pro_fee null is read as 1, 500.0, 0.
            override fun createFromParcel(parcel: Parcel): VaccineBreakDown {
                return VaccineBreakDown(
                    parcel.readString(), // patient_name
                    parcel.readString(), // vaccine_name
                    parcel.readString(), // age
                    if (parcel.readInt() != 0) parcel.readDouble() else null, // vaccine_fee
                    if (parcel.readInt() != 0) parcel.readDouble() else null, // pro_fee
                    parcel.readString(), // vaccine_brand
                )
            }

            override fun newArray(size: Int): Array<VaccineBreakDown?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(patient_name)

        parcel.writeString(vaccine_name)
        parcel.writeString(age)

        // A 0 flag is written for a null fee, so a missing fee never comes back as 0.0.
        vaccine_fee?.let {
            parcel.writeInt(1)
            parcel.writeDouble(it)

        } ?: run {
            parcel.writeInt(0)
        }

        pro_fee?.let {
            parcel.writeInt(1)
            parcel.writeDouble(it)

        } ?: run {
            parcel.writeInt(0)
        }

        // The brand is written last to match the final read in createFromParcel.
        parcel.writeString(vaccine_brand)


    }
}
