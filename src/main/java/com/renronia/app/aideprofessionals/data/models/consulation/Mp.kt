/*
 * Wraps a single optional onlineTime string for Parcel transport; Conversation writes it inline
 * after its own presence flag.
 */
package com.renronia.app.aideprofessionals.data.models.consulation

import android.os.Parcel
import android.os.Parcelable

class Mp(
    val onlineTime: String?,

    ) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(onlineTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Mp> {
        override fun createFromParcel(parcel: Parcel): Mp {
            // A null onlineTime written by writeToParcel reads back as null.
            return Mp(
                parcel.readString())
        }

        override fun newArray(size: Int): Array<Mp?> {
            return arrayOfNulls(size)
        }
    }
}
