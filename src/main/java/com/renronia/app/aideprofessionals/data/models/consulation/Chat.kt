/*
 * Carries a consultation chat entry through a Parcel: the mp_ strings, reasons, request strings,
 * message state, height and weight, two optional booleans and attachments. writeToParcel writes
 * each field in declaration order, and createFromParcel reads them positionally into the
 * constructor, so both sides must change together. Nested Conversation and MessageHistory values
 * are written inline by their own writeToParcel and rebuilt with their CREATOR.
 */
package com.renronia.app.aideprofessionals.data.models.consulation

import android.os.Parcel
import android.os.Parcelable
import com.renronia.app.aideprofessionals.data.payloads.agora_chat.MessageHistory

class Chat(
    val conversation: Conversation?,
    val mp_cognito_id: String?,
    val mp_image_url: String?,
    val mp_name: String?,
    val reason: List<String>,
    val request_medcert: String?,
    val request_consult: String?,

    val unread_message: Int?,
    val recent_message: MessageHistory?,
    val height: String?,
    val weight: String?,
    val is_pregnant: Boolean?,
    val is_globe: Boolean?,
    val attachments: List<String>?

) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // nullable values are preceded by a presence flag
        val conversation = this.conversation
        if (conversation != null) {
            parcel.writeInt(1)
            conversation.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(mp_cognito_id)
        parcel.writeString(mp_image_url)
        parcel.writeString(mp_name)
        // reason is non-null, so a list is always written here. The reader asserts non-null with
        // !!, so it would throw if the stream held a null list at this position.
        parcel.writeStringList(reason)
        parcel.writeString(request_medcert)
        parcel.writeString(request_consult)

        // A nullable Int takes two ints when present (1, value) and one when absent (0). So
        // unread_message = 5 writes 1, 5, while null writes only 0.
        val unreadMessage = this.unread_message
        if (unreadMessage != null) {
            parcel.writeInt(1)
            parcel.writeInt(unreadMessage)
        } else {
            parcel.writeInt(0)
        }
        val recentMessage = this.recent_message
        if (recentMessage != null) {
            parcel.writeInt(1)
            recentMessage.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(height)
        parcel.writeString(weight)
        // A nullable Boolean becomes a presence int followed by 1 or 0. True writes 1, 1; false
        // writes 1, 0; null writes only 0, which keeps false distinct from absent.
        val isPregnant = this.is_pregnant
        if (isPregnant != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (isPregnant) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        val isGlobe = this.is_globe
        if (isGlobe != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (isGlobe) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeStringList(attachments)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Chat> {
        override fun createFromParcel(parcel: Parcel): Chat {
            // Each conditional reads the presence flag first and only then the value, consuming
            // exactly what the matching branch of writeToParcel wrote.
            return Chat(
                if (parcel.readInt() != 0) Conversation.CREATOR.createFromParcel(parcel) else null,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.createStringArrayList()!!,
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) MessageHistory.CREATOR.createFromParcel(parcel) else null,
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                parcel.createStringArrayList())
        }

        override fun newArray(size: Int): Array<Chat?> {
            return arrayOfNulls(size)
        }
    }

}
