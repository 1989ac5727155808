/*
 * Holds a drug's generic name, brand name, dosage form and strength as nullable strings. toString
 * formats them into one display line, and the Parcel methods pass all four along in declaration
 * order.
 */
package com.renronia.app.aideprofessionals.data.models.chatsoap

import android.os.Parcel
import android.os.Parcelable

class ChatPrescriptions(
    private val GENERIC_NAME: String?,

    private val BRAND_NAME: String?,

    private val DOSAGE_FORM: String?,

    private val DOSAGE_STRENGTH: String?
) : Parcelable {
    /**
     * Builds "generic ( brand ) form" and appends ", strength" only when the strength is non-empty
     * and at most 120 characters. For example, strength "500 mg" gives "X ( Y ) tablet, 500 mg". A
     * null name or form prints as "null" through the string template.
     */
    override fun toString(): String {
        if (DOSAGE_STRENGTH.isNullOrEmpty()){
            return "$GENERIC_NAME ( $BRAND_NAME ) $DOSAGE_FORM"
        }
        else if (DOSAGE_STRENGTH.length > 120) {
           return "$GENERIC_NAME ( $BRAND_NAME ) $DOSAGE_FORM"
        }
        return "$GENERIC_NAME ( $BRAND_NAME ) $DOSAGE_FORM, $DOSAGE_STRENGTH"

    }
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(GENERIC_NAME)
        parcel.writeString(BRAND_NAME)
        parcel.writeString(DOSAGE_FORM)
        parcel.writeString(DOSAGE_STRENGTH)

    }
    override fun describeContents(): Int {
        return 0
    }
    class Creator : Parcelable.Creator<ChatPrescriptions> {
        /**
         * Reads the four nullable strings in the order they were written.
         */
        override fun createFromParcel(parcel: Parcel): ChatPrescriptions = ChatPrescriptions(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString())
        override fun newArray(size: Int): Array<ChatPrescriptions?> = arrayOfNulls(size)
    }
    companion object {
        @JvmField val CREATOR: Parcelable.Creator<ChatPrescriptions> = Creator()
    }
}
