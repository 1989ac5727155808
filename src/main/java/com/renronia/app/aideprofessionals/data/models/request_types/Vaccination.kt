/*
 * Flattens a vaccination request into an Android Parcel and rebuilds it from the same field order,
 * so writeToParcel and CREATOR.createFromParcel must change together. Each nullable list and the
 * nullable Int is preceded by a 1/0 presence flag. Each list also carries its size, followed by
 * one value per entry. Nested MultipleVaccination entries are written and read through their own
 * parcel methods, inline in the middle of this record's data.
 */
package com.renronia.app.aideprofessionals.data.models.request_types

import android.os.Parcel
import android.os.Parcelable
import java.util.ArrayList

class Vaccination(
    val vaccines: List<String>?,
    val vaccines_price_individual: List<Double>?,
    val vaccine_prices: List<Double>?,
    val administration_only: Int?,
    val dxc_valid: String?,
    val multiple_vaccines: List<MultipleVaccination>?
) : Parcelable {

    /**
     * The order here is the wire format: the string list, two Double lists, the Int, dxc_valid,
     * then the nested entries. Reordering or adding a field needs the same change in
     * createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(vaccines)
        // A list [1.5, 2.0] is written as 1, 2, 1.5, 2.0. A null list is written as a single 0
        // with no size after it.
        if (vaccines_price_individual != null) {
            parcel.writeInt(1)
            parcel.writeInt(vaccines_price_individual.size)
            for (x in vaccines_price_individual) {
                parcel.writeDouble(x)
            }
        } else {
            parcel.writeInt(0)
        }

        if (vaccine_prices != null) {
            parcel.writeInt(1)
            parcel.writeInt(vaccine_prices.size)
            for (x in vaccine_prices) {
                parcel.writeDouble(x)
            }
        } else {
            parcel.writeInt(0)
        }

        if (administration_only != null) {
            parcel.writeInt(1)
            parcel.writeInt(administration_only)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(dxc_valid)

        if (multiple_vaccines != null) {
            parcel.writeInt(1)
            parcel.writeInt(multiple_vaccines.size)
            for (x in multiple_vaccines) {
                // Each nested entry writes itself straight into this parcel. Its reader must
                // consume exactly what it wrote, or every later field shifts.
                x.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Vaccination> {
        override fun createFromParcel(parcel: Parcel): Vaccination {
            // A null list written by writeStringList comes back as null here, and an empty list
            // comes back empty.
            val vaccines = parcel.createStringArrayList()

            var vaccines_price_individual: ArrayList<Double>? = null
            if(parcel.readInt() != 0) {
                val len = parcel.readInt()
                vaccines_price_individual = ArrayList<Double>(len)
                // Counts down from len to 1, so it reads exactly len doubles. With len 3 the loop
                // runs for 3, 2 and 1; with len 0 it reads nothing.
                for(_x in len downTo 1) {
                    vaccines_price_individual.add(parcel.readDouble())
                }
            }

            var vaccine_prices: ArrayList<Double>? = null
            if(parcel.readInt() != 0) {
                val len = parcel.readInt()
                vaccine_prices = ArrayList<Double>(len)
                for(_x in len downTo 1) {
                    vaccine_prices.add(parcel.readDouble())
                }
            }

            var administration_only: Int? = null
            // A 0 flag leaves administration_only null, which keeps an absent value apart from a
            // real 0.
            if(parcel.readInt() != 0) {
                administration_only = parcel.readInt()
            }

            val dxc_valid = parcel.readString()

            var multiple_vaccines:ArrayList<MultipleVaccination>? =  null
            if(parcel.readInt() != 0) {
                val len = parcel.readInt()
                multiple_vaccines = ArrayList<MultipleVaccination>(len)
                for(i in len downTo 1) {
                    multiple_vaccines.add(MultipleVaccination.CREATOR.createFromParcel((parcel)))
                }
            }

            return Vaccination(vaccines, vaccines_price_individual, vaccine_prices, administration_only, dxc_valid, multiple_vaccines)
        }

        override fun newArray(size: Int): Array<Vaccination?> {
            return arrayOfNulls(size)
        }
    }
}
