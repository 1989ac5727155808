/*
 * Maps request states to a label and a resolved color by comparing them with the string forms of
 * RequestStates values. NEW and OPEN are both treated as pending.
 */
package com.renronia.app.aideprofessionals.helper

import android.content.Context

import androidx.core.content.ContextCompat

import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.data.Constants
import com.renronia.app.aideprofessionals.data.RequestStates

class StatusDisplay {
    companion object {
        /**
         * A state outside NEW, OPEN and CONFIRMED shows the literal "None" rather than an empty
         * string.
         */
        fun getDisplay(state: String) : String {
            return when {
                state == RequestStates.NEW.toString() -> Constants.PENDING_APPT
                state == RequestStates.OPEN.toString() -> Constants.PENDING_APPT
                state == RequestStates.CONFIRMED.toString() -> Constants.CONFIRMED_APPT
                else -> "None"
            }
        }

        /**
         * Returns a color int already resolved through the given context, or 0 for any state
         * outside NEW, OPEN and CONFIRMED.
         */
        fun getColor(state: String, context: Context) : Int {
            return when {
                state == RequestStates.NEW.toString() || state == RequestStates.OPEN.toString() -> ContextCompat.getColor(context,R.color.pending)
                state == RequestStates.CONFIRMED.toString() -> ContextCompat.getColor(context,R.color.confirmed)
                else -> 0
            }
        }
    }
}
