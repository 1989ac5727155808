/*
 * Describes a lab test package with its names, its price range and an optional list of LabPartner
 * entries, and makes it Parcelable. The partners are written first, each through LabPartner's own
 * writeToParcel, and the four strings follow. createFromParcel reads them back in that same order.
 */
package com.renronia.app.aideprofessionals.data.payloads.lab_partners

import android.os.Parcel
import android.os.Parcelable

class LabTestPackage(
    val lab_partners : List<LabPartner>?,
    val id: String?,
    val package_name: String?,
    val test_name: String?,
    val price_range: String?
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<LabTestPackage> {
        override fun createFromParcel(parcel: Parcel): LabTestPackage {
            // a leading flag tells whether the partner list follows
            val partners = if (parcel.readInt() != 0) {
                // The count written before the elements sizes the list and bounds the loop. A
                // count of 0 gives an empty list, which stays distinct from the null case that the
                // 0 flag marks.
                val count = parcel.readInt()
                val list = ArrayList<LabPartner>(count)
                for (i in 0 until count) {
                    // Each partner reads only its own fields from the shared parcel, leaving the
                    // read position at the next partner or at id.
                    list.add(LabPartner.CREATOR.createFromParcel(parcel))
                }
                list
            }
            else null
            // The strings sit after the partner block, so they can only be read once the whole
            // list has been read.
            return LabTestPackage(
                partners,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString())
        }

        override fun newArray(size: Int): Array<LabTestPackage?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // For two partners this writes 1, then 2, then both partners' fields. A null list writes
        // only 0.
        if (lab_partners != null) {
            parcel.writeInt(1)
            parcel.writeInt(lab_partners.size)
            for (p in lab_partners) {
                p.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(id)
        parcel.writeString(package_name)
        parcel.writeString(test_name)
        parcel.writeString(price_range)
    }

}
