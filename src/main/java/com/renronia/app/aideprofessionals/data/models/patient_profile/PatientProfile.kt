/*
 * Moves a full patient profile through an Android Parcel. Strings and ints are written in
 * declaration order, and MedicalHistory and SeniorPwd are nested inline, each behind a 1/0
 * presence int. createFromParcel reads the same sequence back into the constructor's positional
 * arguments, so the write order, the read order and the constructor parameter order must all
 * agree. avatar_url, senior and senior_pwd_id are var, so they can change after construction, and
 * they are written with whatever values they hold when the profile is parcelled.
 */
package com.renronia.app.aideprofessionals.data.models.patient_profile

import android.os.Parcel
import android.os.Parcelable

class PatientProfile(
        val id: String,
        val user_id: String,
        val avatar_id: String,
        val first_name: String,
        val middle_name: String,
        val last_name: String,
        val suffix: String,
        val gender: String,
        val nickname: String,
        val birthdate: String,
        val senior_id_no: String,
        val civil_status: String,
        val is_senior: Int,
        val is_pwd: Int,
        val is_primary: Int,
        val medical_history: MedicalHistory?,
        val relationship_to_primary: String?,
        val active: Int,
        val created_at: String,
        val updated_at: String?,
        var avatar_url: String?,
        var senior: SeniorPwd?,
        var senior_pwd_id: List<String>?
    ): Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(user_id)
        dest.writeString(avatar_id)
        dest.writeString(first_name)
        dest.writeString(middle_name)
        dest.writeString(last_name)
        dest.writeString(suffix)
        dest.writeString(gender)
        dest.writeString(nickname)
        dest.writeString(birthdate)
        dest.writeString(senior_id_no)
        dest.writeString(civil_status)
        dest.writeInt(is_senior)
        dest.writeInt(is_pwd)
        dest.writeInt(is_primary)
        // A nullable nested object is written as 1 followed by its fields, or as a lone 0. The
        // reader checks this int before calling MedicalHistory.createFromParcel.
        if(medical_history != null) {
            dest.writeInt(1)
            medical_history?.writeToParcel(dest, 0)
        }else{
            dest.writeInt(0)
        }
        dest.writeString(relationship_to_primary)
        dest.writeInt(active)
        dest.writeString(created_at)
        dest.writeString(updated_at)
        dest.writeString(avatar_url)

        // Uses the same presence-int scheme as medical_history; SeniorPwd's three strings follow
        // only when the flag is 1.
        if(senior != null) {
            dest.writeInt(1)
            senior?.writeToParcel(dest, 0)
        }else{
            dest.writeInt(0)
        }
        // This is written last so that the trailing createStringArrayList reads it; a null list
        // comes back as null.
        dest.writeStringList(senior_pwd_id)
    }

    companion object CREATOR : Parcelable.Creator<PatientProfile> {
        override fun createFromParcel(parcel: Parcel): PatientProfile {
            // Kotlin evaluates arguments left to right, which keeps each read aligned with the
            // value written in that position. The first twelve reads use !! to match non-null
            // String properties, so a parcel holding null in those slots throws
            // NullPointerException. Each inline if consumes the presence int before deciding
            // whether to build the nested object.
            return PatientProfile(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                if(parcel.readInt() != 0) parcel.let { MedicalHistory.createFromParcel(it) } else null,
                parcel.readString(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                if(parcel.readInt() != 0) parcel.let { SeniorPwd.createFromParcel(it) } else null,
                parcel.createStringArrayList()
            )
        }

        override fun newArray(size: Int): Array<PatientProfile?> {
            return arrayOfNulls(size)
        }
    }

}
