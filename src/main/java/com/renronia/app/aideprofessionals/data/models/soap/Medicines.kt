/*
 * Immutable medicine catalogue entry that round-trips through a Parcel. Eleven non-null strings, a
 * Boolean and a Double are written in one fixed order. The private Parcel constructor mirrors
 * writeToParcel field for field, so both must change together.
 */
package com.renronia.app.aideprofessionals.data.models.soap

import android.os.Parcel
import android.os.Parcelable

class Medicines(
    val id: String,
    val sku_code: String,
    val description: String,
    val generic_name: String,
    val brand_name: String,
    val strength: String,
    val form: String,
    val prescription: Boolean,
    val price: Double,
    val category: String,
    val namespace: String,
    val full_description: String
) : Parcelable {
    /**
     * Every string read is forced non-null with !!, so a null in any string slot throws here
     * instead of producing an object.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt() != 0,
        parcel.readDouble(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    ) {
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(sku_code)
        parcel.writeString(description)
        parcel.writeString(generic_name)
        parcel.writeString(brand_name)
        parcel.writeString(strength)
        parcel.writeString(form)
        // Prescription travels as an Int flag: true is written as 1 and false as 0. The reader
        // treats any nonzero value as true.
        parcel.writeInt(if (prescription) 1 else 0)
        // The Double sits between the flag and category, so its position in the stream matters as
        // much as its value.
        parcel.writeDouble(price)
        parcel.writeString(category)
        parcel.writeString(namespace)
        parcel.writeString(full_description)
    }


    companion object CREATOR : Parcelable.Creator<Medicines> {
        override fun createFromParcel(parcel: Parcel): Medicines {
            return Medicines(parcel)
        }

        override fun newArray(size: Int): Array<Medicines?> {
            return arrayOfNulls(size)
        }
    }

}
