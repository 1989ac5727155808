/*
 * Holds six address strings and lets Android carry them in a Parcel by writing and reading them in
 * one shared fixed order.
 */
package com.renronia.app.aideprofessionals.data.models

import android.os.Parcel
import android.os.Parcelable

class Address(val street: String = "",
              val location: String = "",
              val pinned_address: String? = "",
              val unit: String = "",
              val province: String = "",
              val city: String = "") : Parcelable {

    companion object CREATOR : Parcelable.Creator<Address> {
        /**
         * Reads the strings back in the order writeToParcel wrote them. Only pinned_address may
         * come back null; the !! on the other five throws if their slot holds a null string.
         */
        override fun createFromParcel(parcel: Parcel): Address {
            return Address(parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<Address?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Parcel strings carry no names, so this order must match createFromParcel exactly, and moving
     * one field shifts every later value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(street)
        parcel.writeString(location)
        parcel.writeString(pinned_address)
        parcel.writeString(unit)
        parcel.writeString(province)
        parcel.writeString(city)
    }
}
