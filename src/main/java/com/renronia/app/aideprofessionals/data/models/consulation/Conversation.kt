/*
 * Moves a conversation record through a Parcel, including its nested LastMessage and Mp objects,
 * which are written inline and rebuilt through their own CREATOR. Every nullable field except the
 * id string is prefixed by an int presence flag. createFromParcel reads flags and values in the
 * same order writeToParcel writes them, and Chat embeds this object the same way.
 */
package com.renronia.app.aideprofessionals.data.models.consulation

import android.os.Parcel
import android.os.Parcelable

class Conversation(
    val acceptedByMp: Boolean?,
    val id: String?,
    val lastMessage: LastMessage?,
    val mp: Mp?,
    val unreadMsgs: Int?,

) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // nullable values are preceded by a presence flag
        val acceptedByMp = this.acceptedByMp
        if (acceptedByMp != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (acceptedByMp) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(id)
        val lastMessage = this.lastMessage
        if (lastMessage != null) {
            parcel.writeInt(1)
            lastMessage.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        val mp = this.mp
        if (mp != null) {
            parcel.writeInt(1)
            mp.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        // An unread count of 0 is still written as 1, 0, so it reads back as 0 rather than null.
        val unreadMsgs = this.unreadMsgs
        if (unreadMsgs != null) {
            parcel.writeInt(1)
            parcel.writeInt(unreadMsgs)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Conversation> {
        override fun createFromParcel(parcel: Parcel): Conversation {
            // Kotlin evaluates arguments left to right, which keeps each flag read immediately
            // before the value it guards.
            return Conversation(
                if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                parcel.readString(),
                if (parcel.readInt() != 0) LastMessage.CREATOR.createFromParcel(parcel) else null,
                if (parcel.readInt() != 0) Mp.CREATOR.createFromParcel(parcel) else null,
                if (parcel.readInt() != 0) parcel.readInt() else null)
        }

        override fun newArray(size: Int): Array<Conversation?> {
            return arrayOfNulls(size)
        }

    }
}
