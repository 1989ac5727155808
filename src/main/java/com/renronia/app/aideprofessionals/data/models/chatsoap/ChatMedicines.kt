/*
 * Describes one medicine entry: a name, three dose fields, frequency, two duration fields,
 * instruction, quantity and mode. All ten are strings and travel through a Parcel in declaration
 * order.
 */
package com.renronia.app.aideprofessionals.data.models.chatsoap

import android.os.Parcel
import android.os.Parcelable

class ChatMedicines(
    val name : String,
    val dose1 : String,
    val dose2 : String,
    val dose3: String,
    val frequency : String,
    val duration1 : String,
    val duration2 : String,
    val instruction : String,
    val quantity : String,
    val mode : String
) : Parcelable{
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(dose1)
        parcel.writeString(dose2)
        parcel.writeString(dose3)
        parcel.writeString(frequency)
        parcel.writeString(duration1)
        parcel.writeString(duration2)
        parcel.writeString(instruction)
        parcel.writeString(quantity)
        parcel.writeString(mode)
    }

    override fun describeContents(): Int {
        return 0
    }
    class Creator : Parcelable.Creator<ChatMedicines> {
        /**
         * The ten readString calls map to constructor parameters by position, so they must follow
         * writeToParcel's order exactly. A new field must go in at the same position in both
         * places.
         */
        override fun createFromParcel(parcel: Parcel): ChatMedicines = ChatMedicines(parcel.readString(), parcel.readString(), parcel.readString(),
            parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString())
        /**
         * Gives the framework a typed array of the requested size, filled with nulls.
         */
        override fun newArray(size: Int): Array<ChatMedicines?> = arrayOfNulls(size)
    }
    companion object {
        @JvmField val CREATOR: Parcelable.Creator<ChatMedicines> = Creator()
    }
}
