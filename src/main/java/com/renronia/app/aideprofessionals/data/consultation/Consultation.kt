package com.renronia.app.aideprofessionals.data.consultation

import android.os.Parcel
import android.os.Parcelable

/**
 * Every field is nullable, so an instance can be built and parcelled with any subset of values
 * missing.
 */
class Consultation(var convoId: String?,
                   var date: String?,
                   var name: String?,
                   var profile: String?,
                   var message: String?,
                   var unread: Int?,
                   var isOnline: Boolean?,
                   var mpAccepted: Boolean?,
                   var expireTime: Int?,
                   var recepientId: String?,
                   var status: String?,
                   var mpId: String?
): Parcelable {
    companion object {
        /**
         * Android looks up this static CREATOR field by name to rebuild the object, so it must
         * stay a JvmField.
         */
        @JvmField val CREATOR: Parcelable.Creator<Consultation> = Creator()
    }

    class Creator : Parcelable.Creator<Consultation> {
        /**
         * Reads must follow the exact order and count of writeToParcel; one skipped or extra read
         * shifts every later field.
         */
        override fun createFromParcel(parcel: Parcel): Consultation = Consultation(
            parcel.readString(),   // convoId
            parcel.readString(),   // date
            parcel.readString(),  // name
            parcel.readString(),  // profile
            parcel.readString(),  // message
            if (parcel.readInt() != 0) parcel.readInt() else null,  // unread
            if (parcel.readInt() != 0) parcel.readInt() != 0 else null,  // isOnline
            if (parcel.readInt() != 0) parcel.readInt() != 0 else null,  // mpAccepted
            if (parcel.readInt() != 0) parcel.readInt() else null,  // expireTime
            parcel.readString(),  // recepientId
            parcel.readString(),  // status
            parcel.readString(),  // mpId
        )


        override fun newArray(size: Int): Array<Consultation?> = arrayOfNulls(size)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(convoId)
        writeString(date)
        writeString(name)
        writeString(profile)
        writeString(message)
        // Nullable numbers and booleans are written as a presence flag followed by the value,
        // since writeInt cannot carry null.
        unread?.let {
            parcel.writeInt(1) // Indicate that unread is not null
            parcel.writeInt(it) // Write unread
        } ?: run {
            parcel.writeInt(0) // Indicate that unread is null
        }
        isOnline?.let {
            parcel.writeInt(1) // Indicate that isOnline is not null
            parcel.writeInt(if (it) 1 else 0) // Write isOnline
        } ?: run {
            parcel.writeInt(0) // Indicate that isOnline is null
        }
        mpAccepted?.let {
            parcel.writeInt(1) // Indicate that mpAccepted is not null
            parcel.writeInt(if (it) 1 else 0) // Write mpAccepted
        } ?: run {
            parcel.writeInt(0) // Indicate that mpAccepted is null
        }
        expireTime?.let {
            parcel.writeInt(1) // Indicate that expireTime is not null
            parcel.writeInt(it) // Write expireTime
        } ?: run {
            parcel.writeInt(0) // Indicate that expireTime is null
        }
        writeString(recepientId)
        writeString(status)
        writeString(mpId)

    }


}
