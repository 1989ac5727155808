/*
 * Carries a main string and a second string as one Parcelable pair, written to and read from a
 * Parcel in a fixed order.
 */
package com.renronia.app.aideprofessionals.data.models

import android.os.Parcel
import android.os.Parcelable

class TwoStringDisplay(
    val mainString : String,
    val secondString : String
) : Parcelable{
    override fun writeToParcel(parcel: Parcel, flags: Int) {
       parcel.writeString(mainString)
        parcel.writeString(secondString)
    }
    override fun describeContents(): Int = 0
    class Creator : Parcelable.Creator<TwoStringDisplay> {
        /**
         * Reads mainString first, then secondString, mirroring writeToParcel; the CREATOR field
         * exposes this under the name Android looks up.
         */
        override fun createFromParcel(parcel: Parcel): TwoStringDisplay = TwoStringDisplay(parcel.readString(), parcel.readString())
        override fun newArray(size: Int): Array<TwoStringDisplay?> = arrayOfNulls(size)
    }
    companion object {
        @JvmField val CREATOR: Parcelable.Creator<TwoStringDisplay> = Creator()
    }
}
