/*
 * Availability slot that Gson maps from JSON and that implements Parcelable so Android components
 * can pass it along. writeToParcel and the Parcel constructor must stay in lockstep: both handle
 * is_taken first behind a presence flag, then id, end date and start date in that order. Adding or
 * reordering a field on only one side corrupts every field after it.
 */
package com.renronia.app.aideprofessionals.data.request_bodies.videocall_availability

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MPAvailability (

    @SerializedName("is_taken")
    @Expose
    var is_taken: Int?,

    @SerializedName("id")
    @Expose
    val id: String?,

    @SerializedName("date_available_end")
    @Expose
    val date_available_end: String?,

    @SerializedName("date_available_start")
    @Expose
    val date_available_start: String?

): Parcelable {
    // is_taken is preceded by a presence flag: 1 = value follows, 0 = null
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Copied to a local val because is_taken is a mutable var, and Kotlin will not smart-cast
        // a var property from Int? to Int.
        val isTaken = is_taken
        // Example: is_taken = 1 writes 1 then 1, while null writes a single 0 that the reader
        // turns back into null.
        if (isTaken != null) {
            parcel.writeInt(1)
            parcel.writeInt(isTaken)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(id)
        parcel.writeString(date_available_end)
        parcel.writeString(date_available_start)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android reads this CREATOR field to rebuild instances and arrays from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<MPAvailability> {
        override fun createFromParcel(parcel: Parcel): MPAvailability {
            return MPAvailability(parcel)
        }

        override fun newArray(size: Int): Array<MPAvailability?> {
            return arrayOfNulls(size)
        }
    }

}
