/*
 * Maps an appointment status string to a display label, a resolved color and a title by comparing
 * it with the string forms of RequestOfferStates values. Each getter checks the same status held
 * by the instance. The context is used only to resolve colors.
 */
package com.renronia.app.aideprofessionals.helper

import android.content.Context

import androidx.core.content.ContextCompat

import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.data.Constants
import com.renronia.app.aideprofessionals.data.RequestOfferStates

class AppointmentStatus(val status: String, val mContext: Context) {

    /**
     * A status that matches none of the four states gives an empty string. EXPIRED gets a label
     * here but no color or title.
     */
    fun getDisplay(): String {
        return when {
            status == RequestOfferStates.SENT.toString() -> Constants.PENDING_APPT
            status == RequestOfferStates.CONFIRMED.toString() -> Constants.CONFIRMED_APPT
            status == RequestOfferStates.CANCELLED.toString() -> Constants.CANCELLED_APPT
            status == RequestOfferStates.EXPIRED.toString() -> Constants.EXPIRED_APPT
            else -> ""
        }
    }

    /**
     * Returns an ARGB color that is already resolved, not a resource id. EXPIRED and any unmatched
     * status return 0.
     */
    fun getColor(): Int {
        return when {
            status == RequestOfferStates.SENT.toString() -> ContextCompat.getColor(mContext,R.color.pending)
            status == RequestOfferStates.CONFIRMED.toString() -> ContextCompat.getColor(mContext,R.color.confirmed)
            status == RequestOfferStates.CANCELLED.toString() -> ContextCompat.getColor(mContext,android.R.color.darker_gray)
            else -> 0
        }
    }

    /**
     * Only SENT and CONFIRMED have titles. SENT shows the patient-confirmation text instead of the
     * pending label that getDisplay uses.
     */
    fun getTitle(): String {
        return when {
            status == RequestOfferStates.SENT.toString() -> Constants.PENDING_PATIENT_CONFIRMATION
            status == RequestOfferStates.CONFIRMED.toString() -> Constants.CONFIRMED_APPT
            else -> ""
        }
    }
}
