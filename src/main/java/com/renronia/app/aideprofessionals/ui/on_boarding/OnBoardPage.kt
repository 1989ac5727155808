/*
 * Carries one onboarding slide's drawable resource id and text, and is Parcelable so it can travel
 * inside a fragment's argument Bundle.
 */
package com.renronia.app.aideprofessionals.ui.on_boarding

import android.os.Parcel
import android.os.Parcelable

class OnBoardPage(val icon: Int, val text: String) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(icon)
        dest.writeString(text)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<OnBoardPage> = object : Parcelable.Creator<OnBoardPage> {
            // Reads the fields in the same order writeToParcel writes them: first the int icon,
            // then the text string.
            override fun createFromParcel(`in`: Parcel): OnBoardPage {
                return OnBoardPage(`in`.readInt(), `in`.readString()!!)
            }

            override fun newArray(size: Int): Array<OnBoardPage?> {
                return arrayOfNulls(size)
            }
        }
    }
}
