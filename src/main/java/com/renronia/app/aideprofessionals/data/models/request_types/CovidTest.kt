/*
 * Carries four optional integer counts and moves them across an Android Parcel. Each value is
 * written as a presence flag, 1 or 0, followed by the int only when the flag is 1.
 * createFromParcel reads the same four pairs back in the same order: pcr, antigen_saliva,
 * antibody_kit, antigen_swab. Changing the order or the flag scheme on one side alone misaligns
 * every later read.
 */
package com.renronia.app.aideprofessionals.data.models.request_types

import android.os.Parcel
import android.os.Parcelable

class CovidTest(
    val pcr: Int?,
    val antigen_saliva: Int?,
    val antibody_kit: Int?,
    val antigen_swab: Int?): Parcelable {
    /**
     * A null field costs one int (the 0 flag) and a set field costs two, so pcr = 3 with the rest
     * null writes 1, 3, 0, 0, 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (pcr != null) {
            parcel.writeInt(1)
            parcel.writeInt(pcr)
        } else
            parcel.writeInt(0)
        if (antigen_saliva != null) {
            parcel.writeInt(1)
            parcel.writeInt(antigen_saliva)
        } else
            parcel.writeInt(0)
        if (antibody_kit != null) {
            parcel.writeInt(1)
            parcel.writeInt(antibody_kit)
        } else
            parcel.writeInt(0)
        if (antigen_swab != null) {
            parcel.writeInt(1)
            parcel.writeInt(antigen_swab)
        } else
            parcel.writeInt(0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CovidTest> {
        override fun createFromParcel(parcel: Parcel): CovidTest {
            return CovidTest(
                if (parcel.readInt() != 0)
                    parcel.readInt()
                else
                    null,
                if (parcel.readInt() != 0)
                    parcel.readInt()
                else
                    null,
                if (parcel.readInt() != 0)
                    parcel.readInt()
                else
                    null,
                if (parcel.readInt() != 0)
                    parcel.readInt()
                else
                    null,
            )
        }

        override fun newArray(size: Int): Array<CovidTest?> {
            return arrayOfNulls(size)
        }
    }

}
