/*
 * Holds five non-null strings for a tier and makes them parcelable by writing and reading them in
 * one shared order.
 */
package com.renronia.app.aideprofessionals.data.models

import android.os.Parcel
import android.os.Parcelable

class NurseTier(val id: String,
                val created_at: String,
                val tier_name: String,
                val desc: String,
                val badge: String) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes the fields in declaration order. createFromParcel reads them back in that same order,
     * so the two must change together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(created_at)
        parcel.writeString(tier_name)
        parcel.writeString(desc)
        parcel.writeString(badge)
    }

    companion object CREATOR : Parcelable.Creator<NurseTier> {
        /**
         * Each readString() is forced with !!, so a parcel with a null string in any slot throws
         * instead of building the tier.
         */
        override fun createFromParcel(parcel: Parcel): NurseTier {
            return NurseTier(parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<NurseTier?> {
            return arrayOfNulls(size)
        }
    }
}
