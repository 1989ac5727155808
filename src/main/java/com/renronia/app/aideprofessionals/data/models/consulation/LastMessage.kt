/*
 * Carries two non-null strings, __typename then content, through a Parcel in that order.
 */
package com.renronia.app.aideprofessionals.data.models.consulation

import android.os.Parcel
import android.os.Parcelable

class LastMessage(
    val __typename: String,
    val content: String,

) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(__typename)
        parcel.writeString(content)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LastMessage> {
        override fun createFromParcel(parcel: Parcel): LastMessage {
            // Both reads assert non-null, so a parcel holding a null string at either position
            // makes this throw instead of building the object.
            return LastMessage(
                parcel.readString()!!,
                parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<LastMessage?> {
            return arrayOfNulls(size)
        }
    }

}
