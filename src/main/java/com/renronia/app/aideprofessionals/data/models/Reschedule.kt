/*
 * Holds the from and to values of a reschedule as two strings and makes them Parcelable, so they
 * can be passed between Android components inside a Bundle or Intent.
 */
package com.renronia.app.aideprofessionals.data.models

import android.os.Parcel
import android.os.Parcelable

class Reschedule(
    val reschedule_from : String,
    val reschedule_to : String
) : Parcelable{
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(reschedule_from)
        parcel.writeString(reschedule_to)
    }
    override fun describeContents(): Int = 0
    class Creator : Parcelable.Creator<Reschedule> {
        /**
         * Reads the strings back in the order writeToParcel wrote them; swapping either order
         * would exchange from and to.
         */
        override fun createFromParcel(parcel: Parcel): Reschedule = Reschedule(parcel.readString(), parcel.readString())
        override fun newArray(size: Int): Array<Reschedule?> = arrayOfNulls(size)
    }
    companion object {
        @JvmField val CREATOR: Parcelable.Creator<Reschedule> = Creator()
    }
}
