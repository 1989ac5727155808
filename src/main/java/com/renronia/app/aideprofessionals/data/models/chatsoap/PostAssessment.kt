/*
 * Wraps an optional list of ChatAssessment items so it can travel through a Parcel. writeToParcel
 * writes a presence int, then the count, then each item inline. createFromParcel reads that same
 * layout back, so null stays distinct from an empty list.
 */
package com.renronia.app.aideprofessionals.data.models.chatsoap

import android.os.Parcel
import android.os.Parcelable

class PostAssessment(var assessment: List<ChatAssessment>?) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // presence flag, then the size and each element
        val assessment = this.assessment
        if (assessment != null) {
            parcel.writeInt(1)
            parcel.writeInt(assessment.size)
            for (item in assessment) {
                item.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PostAssessment> {
        override fun createFromParcel(parcel: Parcel): PostAssessment {
            // A flag of 0 yields null. Otherwise the count sizes the ArrayList and exactly that
            // many items are read; for example, flag 1 and count 2 reads two items. An empty list
            // writes 1 then 0 and comes back empty, not null.
            val assessment: ArrayList<ChatAssessment>?
            if (parcel.readInt() != 0) {
                val count = parcel.readInt()
                assessment = ArrayList(count)
                repeat(count) {
                    assessment.add(ChatAssessment.CREATOR.createFromParcel(parcel))
                }
            } else {
                assessment = null
            }
            return PostAssessment(assessment)
        }

        override fun newArray(size: Int): Array<PostAssessment?> {
            return arrayOfNulls(size)
        }
    }

}
