/*
 * Mutable prescription record of six nullable strings, parcelled field by field. The private
 * Parcel constructor reads them back in exactly the order writeToParcel writes them, and Plan
 * parcels lists of these inline.
 */
package com.renronia.app.aideprofessionals.data.models.soap

import android.os.Parcel
import android.os.Parcelable

class MedicationsPrescription(
        var frequency: String?,
        var duration: String?,
        var generic_name: String?,
        var dosage: String?,
        var instruction: String?,
        var quantity: String?
) : Parcelable {
    /**
     * Any field may come back null, since readString returns null for a null written by
     * writeString.
     */
    private constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
    ) {
    }

    /**
     * Keep this sequence identical to the constructor's reads. Swapping two writes would silently
     * swap those two values on the receiving side.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(frequency)
        parcel.writeString(duration)
        parcel.writeString(generic_name)
        parcel.writeString(dosage)
        parcel.writeString(instruction)
        parcel.writeString(quantity)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MedicationsPrescription> {
        override fun createFromParcel(parcel: Parcel): MedicationsPrescription {
            return MedicationsPrescription(parcel)
        }

        override fun newArray(size: Int): Array<MedicationsPrescription?> {
            return arrayOfNulls(size)
        }
    }
}
