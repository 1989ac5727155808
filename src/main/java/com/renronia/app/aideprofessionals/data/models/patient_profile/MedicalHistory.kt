/*
 * Serializes a patient's medical history into an Android Parcel and rebuilds it, so it can travel
 * nested inside PatientProfile. The three string lists use the platform's string-list helpers. The
 * hospitalization and medication lists use a hand-built layout: a presence int, a size int, then
 * for each item a presence int followed by that item's own fields as written by HospitalHistory or
 * Medication. createFromParcel must consume these values in exactly the order writeToParcel
 * produced them, because one misread int shifts every later read.
 */
package com.renronia.app.aideprofessionals.data.models.patient_profile

import android.os.Parcel
import android.os.Parcelable

class MedicalHistory(
        val medical_conditions: List<String>?,
        val family_conditions: List<String>?,
        val allergies: List<String>?,
        val hospitalization: List<HospitalHistory?>?,
        val maintenance_medications: List<Medication?>?
    ): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // writeStringList records a null list distinctly, and createStringArrayList returns null
        // for it on the read side, so these three lists need no separate presence flag.
        dest.writeStringList(medical_conditions)
        dest.writeStringList(family_conditions)
        dest.writeStringList(allergies)
        // Lists and their items are each preceded by a presence flag (1 = present, 0 = null)
        if(hospitalization != null) {
            dest.writeInt(1)
            // The size tells the reader how many item slots follow. For example, [a, null] is
            // written as 1, 2, 1, then a's three strings, then 0.
            dest.writeInt(hospitalization.size)
            for (hospitalHistory in hospitalization) {
                if (hospitalHistory != null) {
                    dest.writeInt(1)
                    // flags is always passed as 0 here. The item writes only its fields inline,
                    // with no class name or length header, so the reader must know which type
                    // comes next.
                    hospitalHistory?.writeToParcel(dest, 0)
                } else {
                    dest.writeInt(0)
                }
            }
        }else{
            dest.writeInt(0)
        }
        if(maintenance_medications != null) {
            dest.writeInt(1)
            dest.writeInt(maintenance_medications.size)
            for (medication in maintenance_medications) {
                if (medication != null) {
                    dest.writeInt(1)
                    medication?.writeToParcel(dest, 0)
                } else {
                    dest.writeInt(0)
                }
            }
        }else{
            dest.writeInt(0)
        }
    }

    companion object CREATOR : Parcelable.Creator<MedicalHistory> {
        override fun createFromParcel(parcel: Parcel): MedicalHistory {
            val medical_conditions = parcel.createStringArrayList()
            val family_conditions = parcel.createStringArrayList()
            val allergies = parcel.createStringArrayList()
            // The list comes back as null only when the leading int is 0. An empty list is written
            // as 1 then 0, so it round-trips as empty rather than null.
            val hospitalization: ArrayList<HospitalHistory?>? = if (parcel.readInt() != 0) {
                val hospitalization_size = parcel.readInt()
                val hospitalization = ArrayList<HospitalHistory?>(hospitalization_size)
                // Counting down from the size to 1 simply runs the loop size times; i is unused,
                // and items are still appended in the order they were written. A size of 0 gives
                // an empty range and adds nothing.
                for (i in hospitalization_size downTo 1) {
                    val x = parcel.readInt()
                    val hospitalHistory =
                        if (x != 0)
                            parcel.let { HospitalHistory.createFromParcel(it) }
                        else
                            null
                    // A null item is added as a null slot, so list positions match the written
                    // list.
                    hospitalization.add(hospitalHistory)
                }
                hospitalization
            } else {
                null
            }

            // Uses the same layout as hospitalization and is read right after it, because
            // writeToParcel writes the medications second.
            val maintenance_medications: ArrayList<Medication?>? = if (parcel.readInt() != 0) {
                val maintenance_medications_size = parcel.readInt()
                val maintenance_medications =
                    ArrayList<Medication?>(maintenance_medications_size)
                for (i in maintenance_medications_size downTo 1) {
                    val x = parcel.readInt()
                    val medication =
                        if (x != 0)
                            parcel.let { Medication.createFromParcel(it) }
                        else
                            null
                    maintenance_medications.add(medication)
                }
                maintenance_medications
            } else {
                null
            }

            return MedicalHistory(
                medical_conditions,
                family_conditions,
                allergies,
                hospitalization,
                maintenance_medications
            )
        }

        override fun newArray(size: Int): Array<MedicalHistory?> {
            return arrayOfNulls(size)
        }
    }
}
