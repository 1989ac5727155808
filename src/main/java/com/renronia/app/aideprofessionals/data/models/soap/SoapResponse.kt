/*
 * Carries one SOAP-style record between Android components by flattening it into a Parcel. The
 * record holds subjective, objective, assessment and plan data, vital signs, and document fields.
 * writeToParcel writes the fields in constructor order, and CREATOR.createFromParcel reads them
 * back by position in that same order, so adding, removing or reordering a field on one side
 * shifts every later read. Each nullable nested object and the ChatAssessment list is preceded by
 * an int flag, 1 for present and 0 for null. VitalSigns, Plan and each ChatAssessment then write
 * and read their own fields inline in the same stream.
 */
package com.renronia.app.aideprofessionals.data.models.soap

import android.os.Parcel
import android.os.Parcelable

import com.renronia.app.aideprofessionals.data.models.chatsoap.ChatAssessment

/**
 * Every property is nullable and mutable, so each one is written in a form that can carry null.
 */
class SoapResponse(
    var id: String?,
    var created_at: String?,
    var user_id: String?,
    var mp_id: String?,
    var request_id: String?,
    var profile_id: String?,
    var reason: List<String>?,
    var subjective: String?,
    var vital_signs: VitalSigns?,
    var objective: String?,
    var assessment: List<String>?,
    var plan: Plan?,
    var patient_name : String?,
    var patient_age : String?,
    var advice: String?,
    var new_assessment: List<ChatAssessment>?,
    var e_prescription: String?,
    var diagnos_prescription: String?,
    var med_cert: String?
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SoapResponse> {
            // Reads in the sequence writeToParcel wrote. A nested object is decoded only when its
            // flag int is nonzero, because nothing was written after a 0 flag.
            override fun createFromParcel(parcel: Parcel): SoapResponse {
                return SoapResponse(
                    parcel.readString(), // id
                    parcel.readString(), // created_at
                    parcel.readString(), // user_id
                    parcel.readString(), // mp_id
                    parcel.readString(), // request_id
                    parcel.readString(), // profile_id
                    parcel.createStringArrayList(), // reason
                    parcel.readString(), // subjective
                    if (parcel.readInt() != 0) VitalSigns.CREATOR.createFromParcel(parcel) else null, // vital_signs
                    parcel.readString(), // objective
                    parcel.createStringArrayList(), // assessment
                    if (parcel.readInt() != 0) Plan.CREATOR.createFromParcel(parcel) else null, // plan
                    parcel.readString(), // patient_name
                    parcel.readString(), // patient_age
                    parcel.readString(), // advice
                    if (parcel.readInt() != 0) {
                        // For example, a two-entry list arrives as 1, then 2, then two
                        // ChatAssessment bodies. An empty list comes back as an empty ArrayList,
                        // not null, because its flag was still 1.
                        val size = parcel.readInt()
                        ArrayList<ChatAssessment>(size).apply {
                            for (i in 0 until size) {
                                add(ChatAssessment.CREATOR.createFromParcel(parcel))
                            }
                        }
                    } else {
                        null
                    },
                    parcel.readString(), // e_prescription
                    parcel.readString(), // diagnos_prescription
                    parcel.readString() // med_cert
                )
            }

            override fun newArray(size: Int): Array<SoapResponse?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * No file descriptors are written, so no special content flags are reported.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(created_at)
        parcel.writeString(user_id)
        parcel.writeString(mp_id)
        parcel.writeString(request_id)
        parcel.writeString(profile_id)
        // Parcel encodes a null list differently from an empty one, and createStringArrayList on
        // the read side restores that null.
        parcel.writeStringList(reason)
        parcel.writeString(subjective)
        // The 1/0 marker lets the reader tell a missing VitalSigns from one whose fields follow.
        // The ?. call is needed because a var property cannot be smart-cast after the null check.
        if (vital_signs != null) {
            parcel.writeInt(1)
            vital_signs?.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(objective)
        parcel.writeStringList(assessment)
        if (plan != null) {
            parcel.writeInt(1)
            plan?.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(patient_name)
        parcel.writeString(patient_age)
        parcel.writeString(advice)
        // The layout is flag, count, then each element in list order. The ?: 0 and ?. exist only
        // because the var cannot be smart-cast.
        if (new_assessment != null) {
            parcel.writeInt(1)
            parcel.writeInt(new_assessment?.size ?: 0)
            new_assessment?.forEach { it.writeToParcel(parcel, 0) }
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(e_prescription)
        parcel.writeString(diagnos_prescription)
        parcel.writeString(med_cert)
    }
}
