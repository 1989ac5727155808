/*
 * Models a medical professional profile and flattens it into a Parcel and back. writeToParcel
 * emits fields in a fixed sequence and the Parcel constructor reads them back in that sequence, so
 * any added, removed or reordered field must change in both. Nullable numbers, booleans and nested
 * lists get a leading presence int, while strings and string lists rely on the Parcel's own null
 * handling.
 */
package com.renronia.app.aideprofessionals.data.models.mp

import android.os.Parcel
import android.os.Parcelable

class MedicalProfessional(
    val id: String?,
    val reg_no: String?,
    val first_name: String?,
    val middle_name: String?,
    val last_name: String?,
    val suffix: String?,
    val mobile_number: String?,
    val email_address: String?,
    val profession: String?,
    val birthdate: String?,
    val gender: String?,
    val civil_status: String?,
    val years_in_practice: Int?,
    val educ_background: List<Education?>?,
    val prof_background: List<Career?>?,
    val bio: String?,
    val image_url: String?,
    val signature_url: String?,
    val rating: Float?,
    val certified: Int?,
    val active: Int?,
    val date_year_started: String?,
    val is_chat_enabled: Boolean?,
    val is_video_enabled: Boolean?,
    val is_medcor: Boolean?,
    val specialization: List<String>?,
    val affiliates: List<String>?,
    val medcert_fee: String?
) : Parcelable {
    /**
     * Each read takes the next value from the Parcel, so the argument order must mirror
     * writeToParcel exactly, and one missing read shifts every later field.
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
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,

        if (parcel.readInt() != 0) {
            // A presence flag of 1 is followed by the size, then one flag per element, where a 0
            // element flag means a null entry with no fields after it.
            mutableListOf<Education?>().apply {
                // The until range is built once, so the size int is read a single time before the
                // loop starts.
                for (i in 0 until parcel.readInt()) {
                    add(if (parcel.readInt() != 0) Education.CREATOR.createFromParcel(parcel) else null)
                }
            }
        } else null,

        if (parcel.readInt() != 0) {
            mutableListOf<Career?>().apply {
                for (i in 0 until parcel.readInt()) {
                    add(if (parcel.readInt() != 0) Career.CREATOR.createFromParcel(parcel) else null)
                }
            }
        } else null,

        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readFloat() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
        if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
        if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
        parcel.createStringArrayList(),
        parcel.createStringArrayList(),
        parcel.readString(),
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(reg_no)
        parcel.writeString(first_name)
        parcel.writeString(middle_name)
        parcel.writeString(last_name)
        parcel.writeString(suffix)
        parcel.writeString(mobile_number)
        parcel.writeString(email_address)
        parcel.writeString(profession)
        parcel.writeString(birthdate)
        parcel.writeString(gender)
        parcel.writeString(civil_status)

        // years_in_practice
        years_in_practice?.also {
            // also returns its receiver, so the elvis branch runs only when the value is null; for
            // example 5 writes 1 then 5, while null writes a single 0.
            parcel.writeInt(1)
            it.let { parcel.writeInt(it) }
        } ?: parcel.writeInt(0)

        // education
        educ_background?.also {
            // Example: a list holding one Education and one null writes 1, 2, 1, course, school,
            // year_graduated, then 0.
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach { education ->
                education?.also {
                    parcel.writeInt(1)
                    // The nested entry writes its fields into this Parcel right after its flag,
                    // which is where Education's CREATOR reads them back.
                    it.writeToParcel(parcel, 0)
                } ?: parcel.writeInt(0)
            }
        } ?: parcel.writeInt(0)

        // career
        prof_background?.also {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach { career ->
                career?.also {
                    parcel.writeInt(1)
                    it.writeToParcel(parcel, 0)
                } ?: parcel.writeInt(0)
            }
        } ?: parcel.writeInt(0)

        parcel.writeString(bio)
        parcel.writeString(image_url)
        parcel.writeString(signature_url)

        // rating
        rating?.also {
            parcel.writeInt(1)
            // Floats use the same flag scheme, written with writeFloat and read back with
            // readFloat.
            it.let { parcel.writeFloat(it) }
        } ?: parcel.writeInt(0)

        // certified
        certified?.also {
            parcel.writeInt(1)
            it.let { parcel.writeInt(it) }
        } ?: parcel.writeInt(0)

        // active
        active?.also {
            parcel.writeInt(1)
            it.let { parcel.writeInt(it) }
        } ?: parcel.writeInt(0)

        parcel.writeString(date_year_started)

        // is_chat_enabled
        is_chat_enabled?.also {
            parcel.writeInt(1)
            // Booleans take two ints when present: false writes 1 then 0, true writes 1 then 1,
            // and null writes only 0, and the reader turns the second int back into a Boolean.
            parcel.writeInt(if (it) 1 else 0)
        } ?: parcel.writeInt(0)
        // is_video_enabled
        is_video_enabled?.also {
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        } ?: parcel.writeInt(0)
        // is_medcor
        is_medcor?.also {
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        } ?: parcel.writeInt(0)

        // writeStringList and createStringArrayList carry their own length and null marker, so no
        // extra presence flag is needed.
        parcel.writeStringList(specialization)
        parcel.writeStringList(affiliates)
        parcel.writeString(medcert_fee)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MedicalProfessional> {
        override fun createFromParcel(parcel: Parcel): MedicalProfessional {
            return MedicalProfessional(parcel)
        }

        override fun newArray(size: Int): Array<MedicalProfessional?> {
            return arrayOfNulls(size)
        }
    }
}
