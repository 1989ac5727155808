/*
 * Holds one chat message and makes it Parcelable. writeToParcel writes the seven strings and then
 * the read flag as an int. CREATOR rebuilds the object through the private Parcel constructor,
 * which must read the fields back in that same order.
 */
package com.renronia.app.aideprofessionals.data.payloads.agora_chat

import android.os.Parcel
import android.os.Parcelable

/**
 * Get messages payload model class
 */
class MessageHistory(
    var id:String,
    var created_at: String,
    var updated_at: String,
    var conversation_id:String,
    var message_type:String,
    var author_id:String,
    var content:String,
    var is_read:Boolean
): Parcelable {
    /**
     * Each readString result is asserted non-null, so a parcel holding a null string throws here.
     */
    private constructor(p: Parcel) : this(
        id = p.readString()!!,
        created_at = p.readString()!!,
        updated_at = p.readString()!!,
        conversation_id = p.readString()!!,
        message_type = p.readString()!!,
        author_id = p.readString()!!,
        content = p.readString()!!,
        is_read = p.readInt() != 0
    )

    @Override
    override fun describeContents(): Int {
        return 0
    }

    @Override
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(created_at)
        dest.writeString(updated_at)
        dest.writeString(conversation_id)
        dest.writeString(message_type)
        dest.writeString(author_id)
        dest.writeString(content)
        // The Boolean is stored as 1 or 0, and the constructor reads any nonzero value as true.
        dest.writeInt(if (is_read) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MessageHistory> = object : Parcelable.Creator<MessageHistory> {
            override fun createFromParcel(parcel: Parcel): MessageHistory {
                return MessageHistory(parcel)
            }

            override fun newArray(size: Int): Array<MessageHistory?> {
                return arrayOfNulls(size)
            }
        }
    }
}
