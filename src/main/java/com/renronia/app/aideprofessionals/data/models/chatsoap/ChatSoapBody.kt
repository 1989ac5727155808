/*
 * Holds one consultation note: ids, patient name and age, advice, reasons, subjective and
 * objective text, assessments, a plan, follow-up data, a medical certificate and two promo flags.
 * All of it is flattened into a Parcel. Each nullable list, nested object or Boolean is written as
 * an int presence flag (1 or 0), then its value only when present. Creator reads the same sequence
 * back, so the two methods must always change together.
 */
package com.renronia.app.aideprofessionals.data.models.chatsoap

import android.os.Parcel
import android.os.Parcelable

class ChatSoapBody(
    var user_id: String?,
    var mp_id : String?,
    var request_id : String?,
    var profile_id : String?,
    var patient_name : String?,
    var patient_age : String?,
    var advice : String?,
    var reason : MutableList<String>?,
    var new_assessment : MutableList<ChatAssessment>?,
    var plan : PostPlan?,
    var subjective : String?,
    var objective : String?,
    var follow_up_date : String?,
     var follow_up : Boolean?,
    var medcert : MedicalCertificate?,
    var labs_promo_used : Boolean?,
    var chat_promo_used : Boolean?
) : Parcelable{
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(user_id)
        parcel.writeString(mp_id)
        parcel.writeString(request_id)
        parcel.writeString(profile_id)
        parcel.writeString(patient_name)
        parcel.writeString(patient_age)
        parcel.writeString(advice)
        // writeStringList records a null list itself, and createStringArrayList on the read side
        // returns null for it, so no separate flag is needed.
        parcel.writeStringList(reason)
        // Writes 1, the count, then each assessment's three strings inline. Two assessments give
        // 1, 2, then six strings. A null list writes only 0.
        if (this.new_assessment != null){
            parcel.writeInt(1)
            parcel.writeInt(this.new_assessment!!.size)
            this.new_assessment!!.forEach{
                it.writeToParcel(parcel, 0)
            }
        }
        else{
            parcel.writeInt(0)
        }

        if (this.plan != null){
            parcel.writeInt(1)
            // PostPlan appends its own fields here, and PostPlan.CREATOR must consume exactly
            // those before the subjective string is read.
            this.plan!!.writeToParcel(parcel, 0)
        }
        else{
            parcel.writeInt(0)
        }
        parcel.writeString(subjective)
        parcel.writeString(objective)
        parcel.writeString(follow_up_date)

        // A nullable Boolean takes up to two ints: true writes 1,1, false writes 1,0 and null
        // writes only 0.
        if (this.follow_up != null){
            parcel.writeInt(1)
            parcel.writeInt(if (this.follow_up == true) 1 else 0)
        }
        else{
            parcel.writeInt(0)
        }

        if (this.medcert != null){
            parcel.writeInt(1)
            this.medcert!!.writeToParcel(parcel, 0)
        }
        else{
            parcel.writeInt(0)
        }
        if (this.labs_promo_used != null){
            parcel.writeInt(1)
            parcel.writeInt(if (this.labs_promo_used == true) 1 else 0)
        }
        else{
            parcel.writeInt(0)
        }
        if (this.chat_promo_used != null){
            parcel.writeInt(1)
            parcel.writeInt(if (this.chat_promo_used == true) 1 else 0)
        }
        else{
            parcel.writeInt(0)
        }

    }

    override fun describeContents(): Int {
        return 0
    }
    class Creator : Parcelable.Creator<ChatSoapBody> {
        /**
         * Kotlin evaluates constructor arguments left to right, so these reads consume the Parcel
         * in parameter order. That order must match writeToParcel field for field.
         */
        override fun createFromParcel(parcel: Parcel): ChatSoapBody = ChatSoapBody(parcel.readString(), parcel.readString(), parcel.readString(),
            parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.createStringArrayList(), when{
                // If the flag is non-zero, the count comes next, then that many ChatAssessments
                // are rebuilt from the following strings.
                parcel.readInt() != 0 -> {
                    val listSize = parcel.readInt()
                    val list = mutableListOf<ChatAssessment>()
                    for (i in 0 until listSize){
                        list.add(ChatAssessment.CREATOR.createFromParcel(parcel))
                    }
                    list
                }
                else -> null
            },
            when{
                parcel.readInt() != 0 -> PostPlan.CREATOR.createFromParcel(parcel)
                else -> null
            },
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            when{
                // The first readInt is the presence flag; the second is read only when the value
                // is present, and any non-zero value maps to true.
                parcel.readInt() != 0 -> parcel.readInt() != 0
                else ->  null
            },
            when {
                // MedicalCertificate.CREATOR must read exactly what medcert's writeToParcel wrote,
                // or the promo flags that follow are misread.
                parcel.readInt() != 0 -> MedicalCertificate.CREATOR.createFromParcel(parcel)
                else -> null
            },
            when {
                parcel.readInt() != 0 -> parcel.readInt() != 0
                else -> null
            },
            when {
                parcel.readInt() != 0 -> parcel.readInt() != 0
                else -> null
            },
        )
        override fun newArray(size: Int): Array<ChatSoapBody?> = arrayOfNulls(size)
    }
    companion object {
        @JvmField val CREATOR: Parcelable.Creator<ChatSoapBody> = Creator()
    }
}
