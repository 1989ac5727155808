/*
 * Holds one prescription line as six optional strings and moves it through a Parcel. PostPlan
 * writes and reads these objects inline inside its new_prescriptions list, so their layout is part
 * of PostPlan's layout.
 */
package com.renronia.app.aideprofessionals.data.models.chatsoap

import android.os.Parcel
import android.os.Parcelable

class PostMedicactions(
    var frequency: String?,
    var duration: String?,
    var generic_name: String?,
    var dosage: String?,
    var instruction: String?,
    var quantity: String?,

    ) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(frequency)
        parcel.writeString(duration)
        parcel.writeString(generic_name)
        parcel.writeString(dosage)
        parcel.writeString(instruction)
        parcel.writeString(quantity)

    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PostMedicactions> {
        override fun createFromParcel(parcel: Parcel): PostMedicactions {
            // The constructor arguments are positional, so these six reads must match the six
            // writes in writeToParcel exactly. Each one comes back null when null was written.
            return PostMedicactions(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString())
        }

        override fun newArray(size: Int): Array<PostMedicactions?> {
            return arrayOfNulls(size)
        }
    }

}
