/*
 * Holds four vital-sign readings and flattens them into a Parcel, either on its own or inline
 * inside a SoapResponse stream. Each nullable number is written as a 0/1 presence int, followed by
 * the value only when it is present. blood_pressure is written as a plain nullable string.
 * createFromParcel reads the fields back in the same order, so both sides must change together.
 */
package com.renronia.app.aideprofessionals.data.models.soap

import android.os.Parcel
import android.os.Parcelable

class VitalSigns(
    var heart_rate: Int?,
    var respiratory_rate: Int?,
    var blood_pressure: String?,
    var temperature: Double?
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<VitalSigns> {
            // Named arguments are evaluated in the order written, which is the order the reads
            // must happen. For example, heart_rate 72 with respiratory_rate null arrives as 1, 72,
            // 0.
            override fun createFromParcel(parcel: Parcel): VitalSigns {
                return VitalSigns(
                    heart_rate = if (parcel.readInt() != 0) parcel.readInt() else null, // heart_rate
                    respiratory_rate = if (parcel.readInt() != 0) parcel.readInt() else null, // respiratory_rate
                    blood_pressure = parcel.readString(), // blood_pressure
                    temperature = if (parcel.readInt() != 0) parcel.readDouble() else null // temperature
                )
            }

            override fun newArray(size: Int): Array<VitalSigns?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * A null value takes one int and no payload, so a null temperature and a 0.0 reading stay
     * distinct after the round trip.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        heart_rate?.let {
            parcel.writeInt(1)  // Indicate non-null value
            parcel.writeInt(it)
        } ?: run {
            parcel.writeInt(0)  // Indicate null value
        }

        respiratory_rate?.let {
            parcel.writeInt(1)  // Indicate non-null value
            parcel.writeInt(it)
        } ?: run {
            parcel.writeInt(0)  // Indicate null value
        }

        // No presence flag is written here because Parcel strings already carry null.
        parcel.writeString(blood_pressure)

        temperature?.let {
            parcel.writeInt(1)  // Indicate non-null value
            parcel.writeDouble(it)
        } ?: run {
            parcel.writeInt(0)  // Indicate null value
        }
    }
}
