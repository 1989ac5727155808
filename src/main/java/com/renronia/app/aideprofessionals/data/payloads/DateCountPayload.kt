/*
 * Pairs a date string with an integer count for that date.
 */
package com.renronia.app.aideprofessionals.data.payloads

class DateCountPayload (val date: String, val count: Int)
