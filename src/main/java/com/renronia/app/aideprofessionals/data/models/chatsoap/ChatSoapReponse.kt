/*
 * Holds one chat record for a patient (identifiers, name, age, advice, reasons, assessments, plan,
 * subjective and objective text) and converts it to and from an Android Parcel. The secondary
 * constructor reads fields in exactly the order writeToParcel writes them. Nested assessments and
 * the plan are handled by their own writeToParcel and CREATOR.
 */
package com.renronia.app.aideprofessionals.data.models.chatsoap

import android.os.Parcel
import android.os.Parcelable

class ChatSoapReponse(
    var id: String?,
    var created_at: String?,
    var user_id: String?,
    var mp_id: String?,
    var request_id: String?,
    var profile_id: String?,
    var patient_name: String?,
    var patient_age: String?,
    var advice: String?,
    var reason: List<String>?,
    var new_assessment: List<ChatAssessment>?,
    var plan: PostPlan?,
    var subjective: String?,
    var objective: String?
) : Parcelable {
    /**
     * Every read must match the write order in writeToParcel, because moving or dropping one read
     * shifts every later field.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.createStringArrayList(),
        // presence flag, then the item count and the items themselves
        if (parcel.readInt() != 0) {
            // The count is the size written by writeToParcel. For example, flag 1 and count 2 are
            // followed by two assessment records.
            val count = parcel.readInt()
            ArrayList<ChatAssessment>(count).apply {
                repeat(count) { add(ChatAssessment.CREATOR.createFromParcel(parcel)) }
            }
        } else {
            null
        },
        // presence flag, then the plan itself
        if (parcel.readInt() != 0) PostPlan.CREATOR.createFromParcel(parcel) else null,
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(created_at)
        parcel.writeString(user_id)
        parcel.writeString(mp_id)
        parcel.writeString(request_id)
        parcel.writeString(profile_id)
        parcel.writeString(patient_name)
        parcel.writeString(patient_age)
        parcel.writeString(advice)
        // A null list is written so that createStringArrayList restores it as null.
        parcel.writeStringList(reason)
        val assessments = new_assessment
        if (assessments != null) {
            // The flag keeps an empty list apart from null. An empty list writes 1 then 0 and
            // comes back empty, while null writes only 0.
            parcel.writeInt(1)
            parcel.writeInt(assessments.size)
            for (assessment in assessments) {
                assessment.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        val postPlan = plan
        if (postPlan != null) {
            parcel.writeInt(1)
            // The plan's own fields follow directly after its presence flag.
            postPlan.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(subjective)
        parcel.writeString(objective)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Parcelable looks up a static field named CREATOR, so the companion object must keep this
     * name.
     */
    companion object CREATOR : Parcelable.Creator<ChatSoapReponse> {
        override fun createFromParcel(parcel: Parcel): ChatSoapReponse {
            return ChatSoapReponse(parcel)
        }

        override fun newArray(size: Int): Array<ChatSoapReponse?> {
            return arrayOfNulls(size)
        }
    }
}
