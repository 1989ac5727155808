/*
 * Immutable test record of three strings that round-trips through a Parcel, written and read in
 * the order id, created_at, test_name.
 */
package com.renronia.app.aideprofessionals.data.models.soap

import android.os.Parcel
import android.os.Parcelable

class IndividualTests(
        val id: String,
        val created_at: String,
        val test_name: String
) : Parcelable {
    /**
     * Each read is asserted non-null with !!, so a parcel holding a null string in any of the
     * three positions throws while unparcelling.
     */
    private constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(created_at)
        parcel.writeString(test_name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<IndividualTests> {
        override fun createFromParcel(parcel: Parcel): IndividualTests {
            return IndividualTests(parcel)
        }

        override fun newArray(size: Int): Array<IndividualTests?> {
            return arrayOfNulls(size)
        }
    }
}
