/*
 * Carries a medical certificate's remarks, complaint and findings through an Android Parcel as
 * three optional strings, written in a fixed order.
 */
package com.renronia.app.aideprofessionals.data.models.chatsoap

import android.os.Parcel
import android.os.Parcelable

class MedicalCertificate(val remarks: String?, val complaint: String?, val findings: String?) :
    Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(remarks)
        parcel.writeString(complaint)
        parcel.writeString(findings)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MedicalCertificate> {
        /**
         * Reads remarks, complaint and findings in the order writeToParcel wrote them; changing
         * the order on one side would silently swap values.
         */
        override fun createFromParcel(parcel: Parcel): MedicalCertificate {
            return MedicalCertificate(
                parcel.readString(),
                parcel.readString(),
                parcel.readString())
        }

        override fun newArray(size: Int): Array<MedicalCertificate?> {
            return arrayOfNulls(size)
        }
    }

}
