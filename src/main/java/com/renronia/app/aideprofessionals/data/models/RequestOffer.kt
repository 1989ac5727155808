/*
 * Holds an offer record and lets Android pass it in a Parcel, together with its nested Request,
 * its Reschedule and two VaccineBreakDown lists. writeToParcel and createFromParcel walk the
 * fields in the same order. Non-null strings are written bare, and nullable strings rely on
 * Parcel's own null handling. Every other nullable value gets an Int flag, 1 present or 0 absent,
 * before its data. Nested objects write themselves into the same parcel, so the reader must
 * consume exactly what they wrote before it reaches the next field.
 */
package com.renronia.app.aideprofessionals.data.models

import android.os.Parcel
import android.os.Parcelable
import com.renronia.app.aideprofessionals.data.models.vaccine_breakdown.VaccineBreakDown

/**
 * Five strings are non-null and are read back with !!. Every other field is nullable, and each
 * type of field has its own null encoding in the parcel.
 */
class RequestOffer(val id: String,
                   val request_id: String,
                   val status: String,
                   val mp_id: String,
                   val mp_fee: Double?,
                   val booking_fee: Double?,
                   val vaccine_price: Double?,
                   val request: Request?,
                   val created_at: String,
                   val request_schedule_from: String?,
                   val request_schedule_to: String?,
                   val reschedule: Reschedule?,
                   val clinic_name: String?,
                   val vaccination_single: List<VaccineBreakDown>?,
                   val vaccination_multiple: List<VaccineBreakDown>?,
                   val is_discount_granted: Boolean?): Parcelable {

    companion object CREATOR : Parcelable.Creator<RequestOffer> {
        /**
         * Mirrors writeToParcel slot by slot. Any mismatch in count or order makes every later
         * read pick up the wrong data.
         */
        override fun createFromParcel(parcel: Parcel): RequestOffer {
            // Lists are stored as a size followed by the items, without per-item null markers
            return RequestOffer(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    if (parcel.readInt() != 0) parcel.readDouble() else null,
                    if (parcel.readInt() != 0) parcel.readDouble() else null,
                    if (parcel.readInt() != 0) parcel.readDouble() else null,
                    if (parcel.readInt() != 0) Request.createFromParcel(parcel) else null,
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() != 0) Reschedule.CREATOR.createFromParcel(parcel) else null,
                    parcel.readString(),
                    if (parcel.readInt() != 0) List(parcel.readInt()) { VaccineBreakDown.CREATOR.createFromParcel(parcel) } else null,
                    if (parcel.readInt() != 0) List(parcel.readInt()) { VaccineBreakDown.CREATOR.createFromParcel(parcel) } else null,
                    if (parcel.readInt() != 0) (parcel.readInt() != 0) else null)
        }

        /**
         * Returns an array of nulls of the requested size for the Parcelable framework to fill.
         */
        override fun newArray(size: Int): Array<RequestOffer?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(request_id)
        parcel.writeString(status)
        parcel.writeString(mp_id)
        // For numbers, mp_fee = 150.0 writes 1 then 150.0, while null writes only 0.
        if (mp_fee != null) {
            parcel.writeInt(1)
            parcel.writeDouble(mp_fee)
        } else {
            parcel.writeInt(0)
        }
        if (booking_fee != null) {
            parcel.writeInt(1)
            parcel.writeDouble(booking_fee)
        } else {
            parcel.writeInt(0)
        }
        if (vaccine_price != null) {
            parcel.writeInt(1)
            parcel.writeDouble(vaccine_price)
        } else {
            parcel.writeInt(0)
        }
        // The nested Request writes its own fields right after the flag. The reader hands the same
        // parcel to Request.createFromParcel at this point, so the two must consume the same data.
        if (request != null) {
            parcel.writeInt(1)
            request.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        // Nullable strings such as request_schedule_from need no flag, because writeString stores
        // a null and readString returns it.
        parcel.writeString(created_at)
        parcel.writeString(request_schedule_from)
        parcel.writeString(request_schedule_to)
        // Reschedule follows the same flag-then-body rule and is rebuilt through
        // Reschedule.CREATOR.
        if (reschedule != null) {
            parcel.writeInt(1)
            reschedule.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(clinic_name)
        // A list takes a flag, then its size, then each item's body. A list of two items writes 1,
        // 2 and two bodies. An empty list writes 1, 0, and null writes only 0.
        if (vaccination_single != null) {
            parcel.writeInt(1)
            parcel.writeInt(vaccination_single.size)
            for (down in vaccination_single) {
                down.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        // This list uses the same layout as vaccination_single and directly follows it, so the
        // reader must finish the first list before it reads this flag.
        if (vaccination_multiple != null) {
            parcel.writeInt(1)
            parcel.writeInt(vaccination_multiple.size)
            for (down in vaccination_multiple) {
                down.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        // The Boolean takes two Ints. true writes 1, 1 and false writes 1, 0, while null writes
        // only 0. The reader treats the second Int as true only when it is non-zero.
        if (is_discount_granted != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (is_discount_granted) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
    }
}
