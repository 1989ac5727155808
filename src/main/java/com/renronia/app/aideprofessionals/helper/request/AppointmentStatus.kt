/*
 * Maps a raw offer status string to the label, color and title an appointment shows. Each property
 * is recomputed on every read by comparing status with the toString of RequestOfferStates values,
 * so matching is exact and case-sensitive.
 */
package com.renronia.app.aideprofessionals.helper.request

import android.content.Context
import androidx.core.content.ContextCompat
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.data.Constants
import com.renronia.app.aideprofessionals.data.RequestOfferStates

class AppointmentStatus(
    val status: String,
    val mContext: Context
) {

    /**
     * EXPIRED has a label here but falls to the default in color and title. Any status that
     * matches nothing gives an empty string.
     */
    val display: String
        get() = if (this.status == RequestOfferStates.SENT.toString()) {
            Constants.PENDING_APPT
        } else if (this.status == RequestOfferStates.CONFIRMED.toString()) {
            Constants.CONFIRMED_APPT
        } else if (this.status == RequestOfferStates.CANCELLED.toString()) {
            Constants.CANCELLED_APPT
        } else if (this.status == RequestOfferStates.EXPIRED.toString()) {
            Constants.EXPIRED_APPT
        } else {
            ""
        }

    /**
     * Returns a resolved color int, not a resource id. An unmatched status, EXPIRED included,
     * returns 0, which is fully transparent as an ARGB value.
     */
    val color: Int
        get() = if (this.status == RequestOfferStates.SENT.toString()) {
            ContextCompat.getColor(this.mContext, R.color.pending)
        } else if (this.status == RequestOfferStates.CONFIRMED.toString()) {
            ContextCompat.getColor(this.mContext, R.color.confirmed)
        } else if (this.status == RequestOfferStates.CANCELLED.toString()) {
            ContextCompat.getColor(this.mContext, android.R.color.darker_gray)
        } else {
            0
        }

    /**
     * This differs from display only for SENT, which uses PENDING_PATIENT_CONFIRMATION instead of
     * PENDING_APPT.
     */
    val title: String
        get() = if (this.status == RequestOfferStates.SENT.toString()) {
            Constants.PENDING_PATIENT_CONFIRMATION
        } else if (this.status == RequestOfferStates.CONFIRMED.toString()) {
            Constants.CONFIRMED_APPT
        } else if (this.status == RequestOfferStates.CANCELLED.toString()) {
            Constants.CANCELLED_APPT
        } else {
            ""
        }
}
