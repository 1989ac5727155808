/*
 * Holds one schedule slot of a professional, with times, date, day and counters, and serializes it
 * into an Android Parcel so TrainingDetails can embed schedules inline. Strings are written
 * directly, while the two nullable ints use a presence flag.
 */
package com.renronia.app.aideprofessionals.data.models.fitness_coach

import android.os.Parcel
import android.os.Parcelable

class TrainingSchedule(
    val id: String?,
    val created_at: String?,
    val active: Int?,
    val no_of_request: Int?,
    val time_from: String?,
    val time_to: String?,
    val mp_id: String?,
    val date: String?,
    val day: String?
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(created_at)
        // An active value of 0 still writes flag 1 then 0. Only null writes the lone 0, so a real
        // zero survives the round trip.
        if (active != null) {
            dest.writeInt(1)
            dest.writeInt(active)
        } else {
            dest.writeInt(0)
        }
        if (no_of_request != null) {
            dest.writeInt(1)
            dest.writeInt(no_of_request)
        } else {
            dest.writeInt(0)
        }
        dest.writeString(time_from)
        dest.writeString(time_to)
        dest.writeString(mp_id)
        dest.writeString(date)
        dest.writeString(day)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<TrainingSchedule> = object : Parcelable.Creator<TrainingSchedule> {
            // Reads in exactly the write order, consuming each flag before deciding whether an int
            // follows.
            override fun createFromParcel(source: Parcel): TrainingSchedule = TrainingSchedule(
                id = source.readString(),
                created_at = source.readString(),
                active = if (source.readInt() != 0) source.readInt() else null,
                no_of_request = if (source.readInt() != 0) source.readInt() else null,
                time_from = source.readString(),
                time_to = source.readString(),
                mp_id = source.readString(),
                date = source.readString(),
                day = source.readString()
            )
            override fun newArray(size: Int): Array<TrainingSchedule?> = arrayOfNulls(size)
        }
    }
}
