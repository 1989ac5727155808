/*
 * Carries five immutable strings; the date and the times stay unparsed text.
 */
package com.renronia.app.aideprofessionals.data.models

class Availability(val id: String,
                   val mp_id: String,
                   val date: String,
                   val time_from: String,
                   val time_to: String)
