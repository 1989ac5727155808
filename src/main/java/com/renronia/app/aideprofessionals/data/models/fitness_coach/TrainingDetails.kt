/*
 * Describes a training program with pricing, inclusions, an optional medical professional and its
 * schedules, and converts it to and from an Android Parcel. Nested MedicalProfessional and
 * TrainingSchedule objects are written inline by their own writeToParcel and read back through
 * their CREATORs, so the whole tree shares one Parcel position. Field order in createFromParcel
 * must match writeToParcel.
 */
package com.renronia.app.aideprofessionals.data.models.fitness_coach

import android.os.Parcel
import android.os.Parcelable

import com.renronia.app.aideprofessionals.data.models.mp.MedicalProfessional

class TrainingDetails (
    val id: String?,
    val title: String?,
    val description: String?,
    val image_url: String?,
    val level: String?,
    val price: String?,
    val professional_fee: Double?,
    val maintenance_fee: Double?,

    val inclusions: List<String>?,

    var mp: MedicalProfessional?,

    val training_schedules: List<TrainingSchedule>?


): Parcelable {


    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<TrainingDetails> = object : Parcelable.Creator<TrainingDetails> {
            // Price is a String here and is read with readString, unlike the Double fee fields,
            // which carry presence flags.
            override fun createFromParcel(source: Parcel): TrainingDetails = TrainingDetails(
                id = source.readString(),
                title = source.readString(),
                description = source.readString(),
                image_url = source.readString(),
                level = source.readString(),
                price = source.readString(),
                professional_fee = if (source.readInt() != 0) source.readDouble() else null,
                maintenance_fee = if (source.readInt() != 0) source.readDouble() else null,
                inclusions =  source.createStringArrayList(),
                mp = if (source.readInt() != 0) MedicalProfessional.CREATOR.createFromParcel(source) else null,
                training_schedules = if (source.readInt() != 0) {
                    // Items are written back to back after the count, without per-item markers
                    val size = source.readInt()
                    ArrayList<TrainingSchedule>(size).apply {
                        repeat(size) { add(TrainingSchedule.CREATOR.createFromParcel(source)) }
                    }
                } else {null}
            )
            override fun newArray(size: Int): Array<TrainingDetails?> = arrayOfNulls(size)
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(title)
        dest.writeString(description)
        dest.writeString(image_url)
        dest.writeString(level)
        dest.writeString(price)
        if (professional_fee != null) {
            dest.writeInt(1)
            dest.writeDouble(professional_fee)
        } else {
            dest.writeInt(0)
        }
        if (maintenance_fee != null) {
            dest.writeInt(1)
            dest.writeDouble(maintenance_fee)
        } else {
            dest.writeInt(0)
        }
        // writeStringList encodes null as a negative length, which createStringArrayList turns
        // back into null, so inclusions needs no separate flag.
        dest.writeStringList(inclusions)

        // Copied to a local because mp is a var property, which Kotlin will not smart-cast to
        // non-null after the check.
        val mp = this.mp
        if (mp != null) {
            dest.writeInt(1)
            mp.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
        if (training_schedules != null) {
            dest.writeInt(1)
            // Two schedules write 1, then 2, then each schedule's fields; the reader uses this
            // count to size its loop.
            dest.writeInt(training_schedules.size)
            training_schedules.forEach {
                it.writeToParcel(dest, 0)
            }
        } else {
            dest.writeInt(0)
        }

    }
}
