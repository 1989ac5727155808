/*
 * Pairs a month key with the days of that month found in a schedule.
 */
package com.renronia.app.aideprofessionals.features.nursing_care

class MonthlySchedule(val id: String, val days: List<Int>)
