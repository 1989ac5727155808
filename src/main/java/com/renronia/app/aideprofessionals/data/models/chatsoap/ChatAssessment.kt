/*
 * Models one assessment entry with a type, a diagnosis and a note, flattened into a Parcel as
 * three strings; ChatSoapBody writes and reads lists of these inline.
 */
package com.renronia.app.aideprofessionals.data.models.chatsoap

import android.os.Parcel
import android.os.Parcelable

class ChatAssessment(
    val type: String,
    val diagnosis: String,
    val note: String
) : Parcelable{
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeString(diagnosis)
        parcel.writeString(note)

    }
    override fun describeContents(): Int {
        return 0
    }
    class Creator : Parcelable.Creator<ChatAssessment> {
        /**
         * Field order must match writeToParcel: type, diagnosis, then note.
         */
        override fun createFromParcel(parcel: Parcel): ChatAssessment = ChatAssessment(parcel.readString(), parcel.readString(), parcel.readString())
        override fun newArray(size: Int): Array<ChatAssessment?> = arrayOfNulls(size)
    }
    companion object {
        @JvmField val CREATOR: Parcelable.Creator<ChatAssessment> = Creator()
    }
}
