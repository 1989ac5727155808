/*
 * SOAP note for a request, holding identifiers, reasons, subjective and objective text, vital
 * signs, assessments, a Plan and advice, all parcelled as one stream. Nested VitalSigns,
 * ChatAssessment and Plan objects are written inline after a 1/0 presence flag, and the
 * ChatAssessment entries also carry a count. The private constructor reads the six leading fields
 * through the primary constructor and passes null for the rest. It then assigns the remaining
 * fields in its body, in the order writeToParcel wrote them.
 */
package com.renronia.app.aideprofessionals.data.models.soap

import android.os.Parcel
import android.os.Parcelable
import com.renronia.app.aideprofessionals.data.models.chatsoap.ChatAssessment
import java.util.ArrayList

class Soap(
    var user_id: String?,
    var mp_id: String?,
    var request_id: String?,
    var profile_id: String?,
    var reason: List<String>?,
    var subjective: String?,
    var vital_signs: VitalSigns?,
    var objective: String?,
    var assessment: List<String>?,
    var new_assessment: List<ChatAssessment>?,
    var plan: Plan?,
    var advice: String?
) : Parcelable {
    /**
     * Arguments are evaluated left to right, so the four id strings, the reason list and
     * subjective are consumed before the body reads on.
     */
    private constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.createStringArrayList(),
            parcel.readString(),
            null,
            null,
            null,
            null,
            null,
            null
    ) {
        // A 0 flag means vital_signs was null when written, and nothing else follows for it in the
        // stream.
        if(parcel.readInt() != 0) {
            vital_signs = VitalSigns.CREATOR.createFromParcel(parcel);
        } else {
            vital_signs = null
        }

        objective = parcel.readString()

        assessment = parcel.createStringArrayList()

        // The layout is a flag, a count, and then each assessment's own parcel data. A count of 2
        // means two createFromParcel calls.
        if(parcel.readInt() != 0) {
            val len = parcel.readInt();
            val assessments = ArrayList<ChatAssessment>(len);
            for(x in len downTo 1) {
                assessments.add(ChatAssessment.CREATOR.createFromParcel(parcel))
            }
            new_assessment = assessments
        } else {
            new_assessment = null
        }

        // Plan reads its own nested lists, so it must consume everything Plan.writeToParcel wrote
        // before advice is read.
        if(parcel.readInt() != 0) {
            plan = Plan.CREATOR.createFromParcel(parcel)
        } else {
            plan = null;
        }

        advice = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(user_id)
        parcel.writeString(mp_id)
        parcel.writeString(request_id)
        parcel.writeString(profile_id)
        parcel.writeStringList(reason)
        parcel.writeString(subjective)

        // Each presence flag written here pairs with a readInt check in the constructor, so these
        // writes must keep that same order.
        if(vital_signs != null) {
            parcel.writeInt(1);
            vital_signs!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }

        parcel.writeString(objective)
        parcel.writeStringList(assessment)

        if(new_assessment != null) {
            parcel.writeInt(1);
            parcel.writeInt(new_assessment!!.size)
            for(ass in new_assessment!!) {
                ass.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0);
        }
        if(plan != null) {
            parcel.writeInt(1);
            plan!!.writeToParcel(parcel, 0);
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(advice)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Soap> {
        override fun createFromParcel(parcel: Parcel): Soap {
            return Soap(parcel)
        }

        override fun newArray(size: Int): Array<Soap?> {
            return arrayOfNulls(size)
        }
    }

}
