/*
 * Treatment plan holding two lists of MedicationsPrescription and two string lists, parcelled as a
 * nested part of Soap. Each prescription list is written as a presence flag, a size, and then each
 * prescription through its own writeToParcel. String lists use the Parcel string-list encoding,
 * which keeps null apart from empty. The private constructor starts every property null and fills
 * each one by reading in writeToParcel's order.
 */
package com.renronia.app.aideprofessionals.data.models.soap

import android.os.Parcel
import android.os.Parcelable
import java.util.ArrayList

class Plan(
    var medications_prescriptions: List<MedicationsPrescription>?,
    var new_prescriptions: List<MedicationsPrescription>?,
    var laboratory_request: List<String>?,
    var imaging_studies: List<String>?
) : Parcelable {
    /**
     * Delegates with all nulls and then assigns the properties from the parcel in the body, which
     * requires them to be var.
     */
    private constructor(parcel: Parcel) : this(
            null,
            null,
            null,
            null
    ) {
        // A 0 flag leaves medications_prescriptions null. A 1 flag with size 0 gives an empty
        // list.
        if(parcel.readInt() != 0) {
            val len = parcel.readInt()
            val prescriptions = ArrayList<MedicationsPrescription>(len)
            // Runs len times, from len down to 1. Each call consumes one prescription's six
            // strings.
            for(i in len downTo 1) {
                prescriptions.add(MedicationsPrescription.CREATOR.createFromParcel(parcel))
            }
            medications_prescriptions = prescriptions
        }
        // Must be read after the first list, because that list's nested prescriptions come before
        // this flag in the stream.
        if(parcel.readInt() != 0) {
            val len = parcel.readInt()
            val prescriptions = ArrayList<MedicationsPrescription>(len)
            for(i in len downTo 1) {
                prescriptions.add(MedicationsPrescription.CREATOR.createFromParcel(parcel))
            }
            new_prescriptions = prescriptions
        }
        laboratory_request = parcel.createStringArrayList()
        imaging_studies = parcel.createStringArrayList()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (medications_prescriptions != null) {
            parcel.writeInt(1)
            // The !! is needed because Kotlin will not smart-cast a mutable property after the
            // null check.
            parcel.writeInt(medications_prescriptions!!.size)
            for (x in medications_prescriptions!!) {
                x.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }

        if (new_prescriptions != null) {
            parcel.writeInt(1)
            parcel.writeInt(new_prescriptions!!.size)
            for (x in new_prescriptions!!) {
                x.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }

        parcel.writeStringList(laboratory_request)
        parcel.writeStringList(imaging_studies)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Plan> {
        override fun createFromParcel(parcel: Parcel): Plan {
            return Plan(parcel)
        }

        override fun newArray(size: Int): Array<Plan?> {
            return arrayOfNulls(size)
        }
    }

}
