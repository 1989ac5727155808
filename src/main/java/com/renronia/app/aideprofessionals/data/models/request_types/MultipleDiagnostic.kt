/*
 * Describes one patient within a diagnostic request: identity strings plus three optional string
 * lists of tests, packages and request forms. Diagnostic writes and reads these entries inline by
 * calling writeToParcel and CREATOR.createFromParcel directly. The nine fields must therefore be
 * read in exactly the order they are written.
 */
package com.renronia.app.aideprofessionals.data.models.request_types

import android.os.Parcel
import android.os.Parcelable

class MultipleDiagnostic(
    val avatar: String?,
    val bday: String?,
    val gender: String?,
    val individual_test: List<String>?,
    val lab_packages: List<String>?,
    val last_name: String?,
    val patient: String?,
    val profile_id: String?,
    val request_form: List<String>?) : Parcelable {
    /**
     * The flags argument is ignored, and Diagnostic passes 0. A null string or list is written
     * with the Parcel's own null marker, so no extra presence flag is needed here.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(avatar)
        parcel.writeString(bday)
        parcel.writeString(gender)
        parcel.writeStringList(individual_test)
        parcel.writeStringList(lab_packages)
        parcel.writeString(last_name)
        parcel.writeString(patient)
        parcel.writeString(profile_id)
        parcel.writeStringList(request_form)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MultipleDiagnostic> {
        override fun createFromParcel(parcel: Parcel): MultipleDiagnostic {
            return MultipleDiagnostic(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.createStringArrayList(),
                parcel.createStringArrayList(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.createStringArrayList()
            )
        }

        override fun newArray(size: Int): Array<MultipleDiagnostic?> {
            return arrayOfNulls(size)
        }
    }

}
