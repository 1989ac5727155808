/*
 * Holds a diagnostic request's three test lists, two reschedule strings, two optional fees, two
 * more strings and an optional list of per-patient MultipleDiagnostic entries, and round-trips
 * them through a Parcel. writeToParcel and createFromParcel must visit the ten fields in the same
 * order. Nullable ints use a 1/0 flag before the value, and the patient list is written as a flag,
 * a count, then each entry's own parcel data inline.
 */
package com.renronia.app.aideprofessionals.data.models.request_types

import android.os.Parcel
import android.os.Parcelable

class Diagnostic(
    val individual_test: List<String>?,
    val lab_packages: List<String>?,
    val request_form: List<String>?,
    var reschedule_from: String?,
    var reschedule_to: String?,
    val dengue_kit_fee: Int?,
    val dengue_pro_fee: Int?,
    val revamp: String?,
    val clinic_name: String?,
    val multiple_patient: List<MultipleDiagnostic>?) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(individual_test)
        parcel.writeStringList(lab_packages)
        parcel.writeStringList(request_form)
        parcel.writeString(reschedule_from)
        parcel.writeString(reschedule_to)
        if (dengue_kit_fee != null) {
            parcel.writeInt(1)
            parcel.writeInt(dengue_kit_fee)
        } else
            parcel.writeInt(0)

        if (dengue_pro_fee != null) {
            parcel.writeInt(1)
            parcel.writeInt(dengue_pro_fee)
        } else
            parcel.writeInt(0)
        parcel.writeString(revamp)
        parcel.writeString(clinic_name)
        // Entries are written by calling MultipleDiagnostic.writeToParcel directly rather than
        // writeTypedList, so the reader below must call MultipleDiagnostic.createFromParcel
        // exactly size times. An empty list still writes flag 1 and size 0, which reads back as an
        // empty list rather than null.
        if (multiple_patient != null) {
            parcel.writeInt(1)
            parcel.writeInt(multiple_patient.size)
            multiple_patient.forEach {
                it.writeToParcel(parcel, 0)
            }
        } else
            parcel.writeInt(0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Diagnostic> {
        override fun createFromParcel(parcel: Parcel): Diagnostic {
            return Diagnostic(
            parcel.createStringArrayList(),
            parcel.createStringArrayList(),
            parcel.createStringArrayList(),
            parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0)
                parcel.readInt()
                else
                    null,
                if (parcel.readInt() != 0)
                    parcel.readInt()
                else
                    null,
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) {
                    val size = parcel.readInt()
                    val list = ArrayList<MultipleDiagnostic>(size)
                    var i = size
                    // The loop counts down from size, so a size of 2 reads exactly two entries and
                    // a size of 0 skips the loop and yields an empty list.
                    while (i != 0) {
                        list.add(MultipleDiagnostic.createFromParcel(parcel))
                        i--
                    }
                    list
                } else
                    null
        )
        }

        override fun newArray(size: Int): Array<Diagnostic?> {
            return arrayOfNulls(size)
        }
    }

}
