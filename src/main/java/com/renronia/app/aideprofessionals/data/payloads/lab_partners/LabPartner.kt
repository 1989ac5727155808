/*
 * Holds one lab partner entry with an optional price and makes it Parcelable. writeToParcel and
 * createFromParcel must handle the fields in the same order.
 */
package com.renronia.app.aideprofessionals.data.payloads.lab_partners

import android.os.Parcel
import android.os.Parcelable

class LabPartner(val id: String?,
    val lab_partner: String?,
    val price: Int?) : Parcelable {
    companion object CREATOR : Parcelable.Creator<LabPartner> {
        /**
         * Reads id, then lab_partner, then the presence flag, in the order writeToParcel writes
         * them. Reading in any other order would shift every later value.
         */
        override fun createFromParcel(parcel: Parcel): LabPartner {
            return LabPartner(
                parcel.readString(),
                parcel.readString(),
                // a leading flag tells whether a price follows
                if (parcel.readInt() != 0) {
                    parcel.readInt()
                }
                else null)
        }

        override fun newArray(size: Int): Array<LabPartner?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(lab_partner)
        // A price of 250 writes 1 and then 250. A null price writes only 0, so the reader knows
        // not to read another int.
        if (price != null) {
            parcel.writeInt(1)
            parcel.writeInt(price)
        } else {
            parcel.writeInt(0)
        }
    }
}
