/*
 * Holds companion-level SimpleDateFormat instances for server, request, schedule, notification and
 * display strings, plus helpers for age and zero padding. All callers share the same formatter
 * instances, which use the default locale.
 */
package com.renronia.app.aideprofessionals.helper

import java.text.SimpleDateFormat
import java.util.Calendar

class DateFormatter {

    companion object {
        val serverDateTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val serverDateFormat = SimpleDateFormat("yyyy-MM-dd")
        val serverTimeFormat = SimpleDateFormat("H:mm:ss")
        val requestDateFormat = SimpleDateFormat("dd MMM yyyy")
        val requestTimeFormat = SimpleDateFormat("h:mm a")
        val birthDateFormat = SimpleDateFormat("MMMM dd, yyyy")
        val nurseSchedFormat = SimpleDateFormat("dd MMMM yyyy")
        val nurseSchedDisplayFormat = SimpleDateFormat("MMM dd, yyyy")
        val dayNameFormat = SimpleDateFormat("EEE")
        val dateOfMonthFormat = SimpleDateFormat("d")
        val pullApptsFormat = SimpleDateFormat("yyyy-MM")
        val completeDateFormat = SimpleDateFormat("EEEE, MMMM dd, yyyy")
        val notifDateTimeFormat = SimpleDateFormat("MMM dd, yyyy, HH:mm a")
        val hospitalHistoryDisplayFormat = SimpleDateFormat("MMMM yyyy")

        /**
         * Parses the birthdate with the yyyy-MM-dd server format and subtracts calendar years. For
         * example, a person born 2000-06-15 is 24 - 1 = 23 on 2024-06-14. Input that does not
         * parse makes parse throw ParseException.
         */
        fun getAge(birthdate: String) : Int {
            val date = serverDateFormat.parse(birthdate)
            val now = Calendar.getInstance()
            val dob = Calendar.getInstance()
            dob.time = date
            val age = now[Calendar.YEAR] - dob[Calendar.YEAR]
            // compare month and day so leap years don't shift the birthday
            val birthdayNotReached = now[Calendar.MONTH] < dob[Calendar.MONTH] ||
                    (now[Calendar.MONTH] == dob[Calendar.MONTH] && now[Calendar.DAY_OF_MONTH] < dob[Calendar.DAY_OF_MONTH])
            return if(birthdayNotReached) {
                age - 1
            } else {
                age
            }
        }

        /**
         * Pads to two characters, so 7 becomes "07" and 12 stays "12". A negative single digit
         * such as -3 already has length two and comes back as "-3".
         */
        fun prependZero(digit: Int) : String {
            var digit = digit.toString()
            return if(digit.length == 1) {
                "0$digit"
            } else {
                digit
            }
        }
    }

}
