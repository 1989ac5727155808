/*
 * Holds one education entry of three nullable strings and makes it Parcelable, both on its own and
 * nested in MedicalProfessional's education list.
 */
package com.renronia.app.aideprofessionals.data.models.mp

import android.os.Parcel
import android.os.Parcelable

class Education(
    val course: String?,
    val school: String?,
    val year_graduated: String?
) : Parcelable {

    /**
     * Field order here must match writeToParcel, since MedicalProfessional reads nested entries
     * from the shared Parcel through this constructor.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(course)
        parcel.writeString(school)
        parcel.writeString(year_graduated)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Education> {
        override fun createFromParcel(parcel: Parcel): Education {
            return Education(parcel)
        }

        override fun newArray(size: Int): Array<Education?> {
            return arrayOfNulls(size)
        }
    }
}
