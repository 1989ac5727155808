/*
 * Turns a request state string into a label and a resolved color by exact matching on the toString
 * of RequestStates values. NEW and OPEN both count as pending.
 */
package com.renronia.app.aideprofessionals.helper.request

import android.content.Context
import androidx.core.content.ContextCompat
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.data.Constants
import com.renronia.app.aideprofessionals.data.RequestStates

class StatusDisplay {

    companion object {
        /**
         * A state that matches nothing gives the literal "None" instead of an empty string.
         */
        fun getDisplay(state: String): String {
            return if (state == RequestStates.NEW.toString()) {
                Constants.PENDING_APPT
            } else if (state == RequestStates.OPEN.toString()) {
                Constants.PENDING_APPT
            } else if (state == RequestStates.CONFIRMED.toString()) {
                Constants.CONFIRMED_APPT
            } else {
                "None"
            }
        }

        /**
         * A state that matches nothing gives 0, which is fully transparent as an ARGB value.
         */
        fun getColor(state: String, context: Context): Int {
            return if (state == RequestStates.NEW.toString()) {
                ContextCompat.getColor(context, R.color.pending)
            } else if (state == RequestStates.OPEN.toString()) {
                ContextCompat.getColor(context, R.color.pending)
            } else if (state == RequestStates.CONFIRMED.toString()) {
                ContextCompat.getColor(context, R.color.confirmed)
            } else {
                0
            }
        }
    }
}
