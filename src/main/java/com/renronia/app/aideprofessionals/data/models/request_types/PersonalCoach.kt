/*
 * Holds a coaching item with a description, gender, test name and integer price and quantity, all
 * non-null, and parcels them as string, string, int, int, string. Being a data class, it also
 * compares and copies by these five values.
 */
package com.renronia.app.aideprofessionals.data.models.request_types

import android.os.Parcel
import android.os.Parcelable

data class PersonalCoach(
    val desc: String,
    val gender: String,
    val price: Int,
    val quantity: Int,
    val test: String
): Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(desc)
        parcel.writeString(gender)
        // These ints need no presence flag because price and quantity cannot be null.
        parcel.writeInt(price)
        parcel.writeInt(quantity)
        parcel.writeString(test)

    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PersonalCoach> {
        override fun createFromParcel(parcel: Parcel): PersonalCoach {
            return PersonalCoach(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<PersonalCoach?> {
            return arrayOfNulls(size)
        }
    }
}
