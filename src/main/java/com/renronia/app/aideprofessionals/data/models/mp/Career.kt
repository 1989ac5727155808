/*
 * Holds one work-history entry of four nullable strings and makes it Parcelable, so it can travel
 * in a Parcel alone or nested inside MedicalProfessional's career list.
 */
package com.renronia.app.aideprofessionals.data.models.mp

import android.os.Parcel
import android.os.Parcelable

class Career(
    val profession: String?,
    val hospital: String?,
    val year_started: String?,
    val year_finished: String?,
) : Parcelable {

    /**
     * Reads the four strings in the same order writeToParcel wrote them, and a null written there
     * comes back as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(profession)
        parcel.writeString(hospital)
        parcel.writeString(year_started)
        parcel.writeString(year_finished)
    }

    override fun describeContents(): Int {
        return 0
    }


    companion object CREATOR : Parcelable.Creator<Career> {
        override fun createFromParcel(parcel: Parcel): Career {
            return Career(parcel)
        }

        override fun newArray(size: Int): Array<Career?> {
            return arrayOfNulls(size)
        }
    }

}
