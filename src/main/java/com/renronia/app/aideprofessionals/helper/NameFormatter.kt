/*
 * Builds a short list label from the first word of the first name, capitalized, followed by the
 * last name's initial.
 */
package com.renronia.app.aideprofessionals.helper

import com.renronia.app.aideprofessionals.data.Constants

class NameFormatter( val firstName: String, val lastName: String) {
// first name is capitalized and formatted as "Firstname L."

    fun getDisplayForList(): String {
        var _firstName = Constants.PATIENT
        val names = firstName.split(" ")
        if(names.isNotEmpty()) _firstName = names[0].capitalize()

        // An empty last name adds nothing, so "ana maria" with "" gives "Ana", and with "cruz"
        // gives "Ana C.".
        val _lastName = if(lastName.isNotEmpty()) {
            " ${lastName[0].toUpperCase()}."
        } else {""}
        return "$_firstName$_lastName"
    }

}
