/*
 * Holds shared date patterns for turning server strings into display text, and works out ages and
 * experience spans from a start date against the current clock. Every pattern uses the device's
 * default locale and time zone. The age and experience methods share one scheme: take the year
 * difference, subtract one if today's day of year is before the start day, and switch to a month
 * count below one year.
 */
package com.renronia.app.aideprofessionals.helper.formatter

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class DateFormatter {

    companion object {

        val serverDateTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val serverDateFormat = SimpleDateFormat("yyyy-MM-dd")
        val serverTimeFormat = SimpleDateFormat("H:mm:ss")
        val requestDateFormat = SimpleDateFormat("dd MMM yyyy")
        val requestTimeFormat = SimpleDateFormat("h:mm a")
        val requestTimeFormat2 = SimpleDateFormat("MMMM dd, h:mm a")
        val requestTimeFormatVC = SimpleDateFormat("h:mm")
        val requestHourTimeFormat = SimpleDateFormat("ha")
        val birthDateFormat = SimpleDateFormat("MMMM dd, yyyy")
        val nurseSchedFormat = SimpleDateFormat("dd MMMM yyyy")
        val nurseSchedDisplayFormat = SimpleDateFormat("MMM dd, yyyy")
        val nurseCatchDisplayFormat = SimpleDateFormat("MMM. dd, yyyy")
        val dayNameFormat = SimpleDateFormat("EEE")
        val dateOfMonthFormat = SimpleDateFormat("d")
        val pullApptsFormat = SimpleDateFormat("yyyy-MM")
        val completeDateFormat = SimpleDateFormat("EEEE, MMMM dd, yyyy")
        val notifDateTimeFormat = SimpleDateFormat("MMM dd, yyyy, hh:mm a")

        val hospitalHistoryDisplayFormat = SimpleDateFormat("MMMM yyyy")

        val vcRescheduleDisplayFormat = SimpleDateFormat("MMMM dd, yyyy EEEE")

        val vcDateDisplayFormat = SimpleDateFormat("MMMM dd, yyyy")

        val completeDisplayFormat = SimpleDateFormat("MMMM dd, yyyy, HH:mm a")

        /**
         * Returns whole years since a yyyy-MM-dd birthdate, and parse throws ParseException on
         * text that doesn't match. The year difference drops by one until the birth day of year is
         * reached.
         */
        fun getAge(birthdate: String): Int {

            val birthday = serverDateFormat.parse(birthdate)
            val dob = Calendar.getInstance()
            val now = Calendar.getInstance()
            dob.time = birthday
            var age: Int = now.get(Calendar.YEAR) - dob.get(Calendar.YEAR)
            if (now.get(Calendar.DAY_OF_YEAR) < dob.get(Calendar.DAY_OF_YEAR)) {
                age--
            }
            return age

        }

        /**
         * Returns whole years as a double, or below one year the month count in hundredths, so 8
         * months gives 0.08. A string that fails to parse is only logged, and the null date then
         * makes the calendar step throw.
         */
        fun getAgeInt(dob: String): Double {


            val format = SimpleDateFormat("yyyy-MM-dd")
            var d: Date? = null
            try {
                d = format.parse(dob)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            //Convert Date to Calendar
            val birthday = Calendar.getInstance()
            birthday.time = d

            val now = Calendar.getInstance()

            var years = now.get(Calendar.YEAR) - birthday.get(Calendar.YEAR)
            var months = now.get(Calendar.MONTH) - birthday.get(Calendar.MONTH)
            var days = now.get(Calendar.DAY_OF_YEAR) - birthday.get(Calendar.DAY_OF_YEAR)

            if (now.get(Calendar.DAY_OF_YEAR) < birthday.get(Calendar.DAY_OF_YEAR)) {
                years--
            }

            // If the birth was in the previous calendar year, the month difference comes out
            // negative, so 12 is added. For example, birth month index 9 and current index 5 give
            // -4 + 12 = 8, returned as 0.08.
            if (years < 1) {
                if (birthday.get(Calendar.YEAR) < now.get(Calendar.YEAR)) {
                    months += 12
                }
                else if (months > 0) {
                    // Within the same calendar year and a later month, fewer than 30 elapsed days
                    // by day of year give 0.0; otherwise the result is months × 0.01.
                    if (days < 30) {
                        return 0.0
                    } else {
                        return months * 0.01
                    }
                } else {
                    return 0.0
                }

                return months * 0.01
            }
            return years.toDouble()


        }


        /**
         * Reformats a server birthdate as "MMMM dd, yyyy", parsing it with serverDateFormat from
         * helper.DateFormatter rather than from this class.
         */
        fun formatBirthday(birthdate: String): String {

            val date = com.renronia.app.aideprofessionals.helper.DateFormatter.serverDateFormat.parse(birthdate)
            return birthDateFormat.format(date)


        }

        /**
         * Gives "N yrs", or "N mos" below one year. For months, 12 is added when the start year is
         * earlier, and one is taken off if today's day of month is before the start day. For
         * example, a difference of -9 becomes 3, then 2, giving "2 mos".
         */
        fun getAge(dob: Calendar): String {
            //Current date
            val now = Calendar.getInstance()

            //Get difference between years
            var years = now.get(Calendar.YEAR) - dob.get(Calendar.YEAR)
            var months = now.get(Calendar.MONTH) - dob.get(Calendar.MONTH)

            //Check if not yet passed the birth date for the current year, if not yet, subtract 1
            if (now.get(Calendar.DAY_OF_YEAR) < dob.get(Calendar.DAY_OF_YEAR)) {
                years--
            }

            if (years < 1) {
                if (dob.get(Calendar.YEAR) < now.get(Calendar.YEAR)) {
                    months += 12
                }
                if (now.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH)) {
                    months--
                }

                return months.toString() + " mos"
            }
            return years.toString() + " yrs"
        }

        /**
         * Uses the same arithmetic as getAge(Calendar), labelled as Years or Months of Experience.
         */
        fun getExperience(dob: Calendar): String {
            //Current date
            val now = Calendar.getInstance()

            //Get difference between years
            var years = now.get(Calendar.YEAR) - dob.get(Calendar.YEAR)
            var months = now.get(Calendar.MONTH) - dob.get(Calendar.MONTH)

            //Check if not yet passed the birth date for the current year, if not yet, subtract 1
            if (now.get(Calendar.DAY_OF_YEAR) < dob.get(Calendar.DAY_OF_YEAR)) {
                years--
            }

            if (years < 1) {
                if (dob.get(Calendar.YEAR) < now.get(Calendar.YEAR)) {
                    months += 12
                }
                if (now.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH)) {
                    months--
                }

                return months.toString() + " Months of Experience"
            }
            return years.toString() + " Years of Experience"
        }

        /**
         * Uses the same arithmetic again, with plain " Years" or " Months" suffixes.
         */
        fun getExperienceSimple(dob: Calendar): String {
            //Current date
            val now = Calendar.getInstance()

            //Get difference between years
            var years = now.get(Calendar.YEAR) - dob.get(Calendar.YEAR)
            var months = now.get(Calendar.MONTH) - dob.get(Calendar.MONTH)

            //Check if not yet passed the birth date for the current year, if not yet, subtract 1
            if (now.get(Calendar.DAY_OF_YEAR) < dob.get(Calendar.DAY_OF_YEAR)) {
                years--
            }

            if (years < 1) {
                if (dob.get(Calendar.YEAR) < now.get(Calendar.YEAR)) {
                    months += 12
                }
                if (now.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH)) {
                    months--
                }

                return months.toString() + " Months"
            }
            return years.toString() + " Years"
        }

        /**
         * Pads a one-character number to two digits, so 5 gives "05" and 12 stays "12". A value
         * such as -5 already has two characters and is returned unchanged.
         */
        fun prependZero(digit: Int): String {
            var monthString = digit.toString()
            if (monthString.length == 1) monthString = "0$monthString"
            return monthString
        }

    }
}
