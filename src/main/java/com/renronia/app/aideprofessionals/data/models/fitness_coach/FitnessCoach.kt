/*
 * Carries a fitness coach offer's price, session count, BCA prescription file details and optional
 * training program, and moves it through an Android Parcel. The writer and CREATOR must visit
 * fields in the same order, since a Parcel stores values without names. The nested program is
 * written inline by TrainingDetails into the same Parcel.
 */
package com.renronia.app.aideprofessionals.data.models.fitness_coach

import android.os.Parcel
import android.os.Parcelable

class FitnessCoach (
    val price: Double?,
    val sessions: Int?,
    val prescription_bca: String?,
    val prescription_bca_filesize: Int?,
    val prescription_bca_filename: String?,
    val fitness_program: TrainingDetails?,
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A 1 or 0 int flag comes before each nullable number. A price of 50.0 writes 1 then 50.0,
        // while a null price writes only 0 and the reader then skips its double.
        if (price != null) {
            parcel.writeInt(1)
            parcel.writeDouble(price)
        } else {
            parcel.writeInt(0)
        }
        if (sessions != null) {
            parcel.writeInt(1)
            parcel.writeInt(sessions)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(prescription_bca)
        if (prescription_bca_filesize != null) {
            parcel.writeInt(1)
            parcel.writeInt(prescription_bca_filesize)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(prescription_bca_filename)
        if (fitness_program != null) {
            parcel.writeInt(1)
            fitness_program.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<FitnessCoach> = object : Parcelable.Creator<FitnessCoach> {
            // Reads mirror the write order exactly; moving or adding a field on one side alone
            // shifts every later read.
            override fun createFromParcel(source: Parcel): FitnessCoach = FitnessCoach(
                price = if (source.readInt() != 0) source.readDouble() else null,
                sessions = if (source.readInt() != 0) source.readInt() else null,
                prescription_bca = source.readString(),
                prescription_bca_filesize = if (source.readInt() != 0) source.readInt() else null,
                prescription_bca_filename = source.readString(),
                fitness_program = if (source.readInt() != 0) TrainingDetails.CREATOR.createFromParcel(source) else null
            )
            override fun newArray(size: Int): Array<FitnessCoach?> = arrayOfNulls(size)
        }
    }

}
