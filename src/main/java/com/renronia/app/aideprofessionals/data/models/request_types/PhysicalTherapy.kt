/*
 * Holds a physical-therapy request: an integer budget range, an integer has_doctors_order and a
 * required list of therapy types, parcelled in that order.
 */
package com.renronia.app.aideprofessionals.data.models.request_types

import android.os.Parcel
import android.os.Parcelable

class PhysicalTherapy(
    val budget_range_from: Int,
    val budget_range_to: Int,
    val has_doctors_order: Int,
    val therapy_types: List<String>) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(budget_range_from)
        parcel.writeInt(budget_range_to)
        parcel.writeInt(has_doctors_order)
        parcel.writeStringList(therapy_types)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PhysicalTherapy> {
        override fun createFromParcel(parcel: Parcel): PhysicalTherapy {
            // The list is asserted non-null with !!, matching its non-null property. Because it is
            // read with createStringArrayList, it arrives as an ArrayList.
            return PhysicalTherapy(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.createStringArrayList()!!
            )
        }

        override fun newArray(size: Int): Array<PhysicalTherapy?> {
            return arrayOfNulls(size)
        }
    }
}
