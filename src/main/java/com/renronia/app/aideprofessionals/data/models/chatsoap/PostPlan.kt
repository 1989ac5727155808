/*
 * Bundles new prescriptions, laboratory requests and imaging studies so they can pass through a
 * Parcel. The prescriptions use a hand-written presence flag and count before each
 * PostMedicactions entry. The two string lists use Parcel's own list encoding, which also keeps
 * null apart from empty.
 */
package com.renronia.app.aideprofessionals.data.models.chatsoap

import android.os.Parcel
import android.os.Parcelable

class PostPlan(
    var new_prescriptions: List<PostMedicactions>?,
    var laboratory_request: List<String>?,
    var imaging_studies: List<String>?

) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // presence flag, then the size and each element
        val newPrescriptions = this.new_prescriptions
        if (newPrescriptions != null) {
            parcel.writeInt(1)
            parcel.writeInt(newPrescriptions.size)
            for (medication in newPrescriptions) {
                medication.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        // These lists are written after the prescriptions block, so createFromParcel must finish
        // reading every prescription before it reads them.
        parcel.writeStringList(laboratory_request)
        parcel.writeStringList(imaging_studies)

    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PostPlan> {
        override fun createFromParcel(parcel: Parcel): PostPlan {
            // Flag 0 gives null. Otherwise the next int is the count; for example, 3 reads three
            // entries, and each entry consumes six strings from the parcel.
            val newPrescriptions: ArrayList<PostMedicactions>?
            if (parcel.readInt() != 0) {
                val count = parcel.readInt()
                newPrescriptions = ArrayList(count)
                repeat(count) {
                    newPrescriptions.add(PostMedicactions.CREATOR.createFromParcel(parcel))
                }
            } else {
                newPrescriptions = null
            }
            return PostPlan(
                newPrescriptions,
                parcel.createStringArrayList(),
                parcel.createStringArrayList())
        }

        override fun newArray(size: Int): Array<PostPlan?> {
            return arrayOfNulls(size)
        }
    }

}
