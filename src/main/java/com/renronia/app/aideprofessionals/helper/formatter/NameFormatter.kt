/*
 * Builds a list label from the capitalized first word of firstName plus the uppercase initial of
 * lastName, so "ann marie" and "cruz" give "Ann C."; an empty last name adds nothing.
 */
package com.renronia.app.aideprofessionals.helper.formatter

import com.renronia.app.aideprofessionals.data.Constants

class NameFormatter(val firstName: kotlin.String, val lastName: kotlin.String) {

    fun getDisplayForList(): String {
        var display = Constants.PATIENT
        var names = firstName.split(" ").toMutableList()
        if (names.size > 0) {
            display = names[0].capitalize()
        }
        if (lastName.length > 0) {
            display += " " + lastName[0].uppercaseChar() + "."
        }
        return display

    }


}
