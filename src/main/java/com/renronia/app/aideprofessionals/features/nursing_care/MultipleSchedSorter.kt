/*
 * Groups date strings into one MonthlySchedule per calendar month. Each string is parsed with one
 * formatter, and with a second if the first throws. The date's year and month form the key, and
 * its day of month is appended to that key's list in input order, so days are neither sorted nor
 * deduplicated. If the second formatter also fails, its ParseException leaves sort.
 */
package com.renronia.app.aideprofessionals.features.nursing_care

import android.util.Log

import com.renronia.app.aideprofessionals.helper.formatter.DateFormatter

import java.text.ParseException
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap

class MultipleSchedSorter(val schedules: List<String>) {

    @Throws(ParseException::class)
    fun sort(): List<MonthlySchedule> {
        val finalList: MutableList<MonthlySchedule> = mutableListOf()
        // LinkedHashMap keeps insertion order, which fixes the order of the returned months.
        val tempHash: HashMap<String, ArrayList<Int>> = LinkedHashMap()

        if (schedules.isNotEmpty()) {
            Log.e("sched", schedules[0])
        }

        if (schedules.isNotEmpty()) {
            for (i in schedules) {
                val day: Date = try {
                    Log.e("sched","1")
                    DateFormatter.nurseSchedDisplayFormat.parse(i)
                } catch (e: Exception) {
                    Log.e("sched","2")
                    DateFormatter.nurseCatchDisplayFormat.parse(i)
                }
                val cal = Calendar.getInstance()
                cal.time = day

                // Calendar.MONTH is zero-based, so a March date in year Y gives the key "Y-2"; the
                // adapter uses this number directly as an index into month names.
                val monthKey = "${cal.get(Calendar.YEAR)}-${cal.get(Calendar.MONTH)}"
                val dayOfMonth =  cal.get(Calendar.DAY_OF_MONTH)

                if (tempHash.containsKey(monthKey)) {
                    // A repeated date adds its day again, giving duplicate entries.
                    tempHash[monthKey]?.add(dayOfMonth)
                } else {
                    tempHash[monthKey] = arrayListOf(dayOfMonth)
                }
            }
        }

        // Months keep the order in which they first appear in the input. An empty input gives an
        // empty list.
        for ((key, value) in tempHash) {
            finalList.add(MonthlySchedule(key, value))
        }

        return finalList
    }
}
