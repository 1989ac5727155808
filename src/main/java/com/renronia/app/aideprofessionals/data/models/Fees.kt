/*
 * Holds eleven Double amounts and moves them through an Android Parcel. writeToParcel and
 * createFromParcel share one fixed slot order. Each nullable Double takes an Int presence flag, 1
 * or 0, and its value follows only when the flag is 1. vaccine_price cannot be null, so it is
 * written as a bare Double in the third slot.
 */
package com.renronia.app.aideprofessionals.data.models

import android.os.Parcel
import android.os.Parcelable

/**
 * The first four fields are read-only and the rest are var, so callers can change those seven
 * after construction.
 */
class Fees(val service_fee: Double?,
           val additional_fee: Double?,
           val vaccine_price: Double,
           val home_service_fee: Double?,
           var transportation_fee: Double?,
           var mp_fee: Double?,
           var overall_total: Double?,
           var training_fee_total: Double?,
           var maintenance_fee: Double?,
           var professional_fee: Double?,
           var discount: Double?) : Parcelable {

    companion object CREATOR : Parcelable.Creator<Fees> {
        override fun createFromParcel(parcel: Parcel): Fees {
            // Each nullable slot reads its flag first and reads a Double only when the flag is
            // non-zero. A written 0 yields null and consumes nothing more, so the next readInt
            // lands on the next field's flag.
            return Fees(if (parcel.readInt() != 0) parcel.readDouble() else null,
                    if (parcel.readInt() != 0) parcel.readDouble() else null,
                    parcel.readDouble(),
                    if (parcel.readInt() != 0) parcel.readDouble() else null,
                    if (parcel.readInt() != 0) parcel.readDouble() else null,
                    if (parcel.readInt() != 0) parcel.readDouble() else null,
                    if (parcel.readInt() != 0) parcel.readDouble() else null,
                    if (parcel.readInt() != 0) parcel.readDouble() else null,
                    if (parcel.readInt() != 0) parcel.readDouble() else null,
                    if (parcel.readInt() != 0) parcel.readDouble() else null,
                    if (parcel.readInt() != 0) parcel.readDouble() else null)
        }

        /**
         * Returns an array of nulls of the requested size for the Parcelable framework to fill.
         */
        override fun newArray(size: Int): Array<Fees?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // For service_fee = 12.5 this writes 1 then 12.5; for null it writes only 0.
        if (service_fee != null) {
            parcel.writeInt(1)
            parcel.writeDouble(service_fee)
        } else {
            parcel.writeInt(0)
        }
        if (additional_fee != null) {
            parcel.writeInt(1)
            parcel.writeDouble(additional_fee)
        } else {
            parcel.writeInt(0)
        }

        // There is no flag here because the field is non-null, and the reader matches this with a
        // plain readDouble.
        parcel.writeDouble(vaccine_price)
        if (home_service_fee != null) {
            parcel.writeInt(1)
            parcel.writeDouble(home_service_fee)
        } else {
            parcel.writeInt(0)
        }
        // From here on the fields are var, so Kotlin cannot smart-cast them after the null check,
        // and the !! is needed to get a Double.
        if (transportation_fee != null) {
            parcel.writeInt(1)
            parcel.writeDouble(transportation_fee!!)
        } else {
            parcel.writeInt(0)
        }
        if (mp_fee != null) {
            parcel.writeInt(1)
            parcel.writeDouble(mp_fee!!)
        } else {
            parcel.writeInt(0)
        }
        if (overall_total != null) {
            parcel.writeInt(1)
            parcel.writeDouble(overall_total!!)
        } else {
            parcel.writeInt(0)
        }
        if (training_fee_total != null) {
            parcel.writeInt(1)
            parcel.writeDouble(training_fee_total!!)
        } else {
            parcel.writeInt(0)
        }
        if (maintenance_fee != null) {
            parcel.writeInt(1)
            parcel.writeDouble(maintenance_fee!!)
        } else {
            parcel.writeInt(0)
        }
        if (professional_fee != null) {
            parcel.writeInt(1)
            parcel.writeDouble(professional_fee!!)
        } else {
            parcel.writeInt(0)
        }
        // discount is the last slot. Any new field must be appended at the same position here and
        // in createFromParcel.
        if (discount != null) {
            parcel.writeInt(1)
            parcel.writeDouble(discount!!)
        } else {
            parcel.writeInt(0)
        }
    }
}
