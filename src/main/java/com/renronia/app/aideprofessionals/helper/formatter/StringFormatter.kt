/*
 * Lowercases each space-separated word, uppercases its first letter and appends a space after it,
 * so "hELLO world" becomes "Hello World ".
 */
package com.renronia.app.aideprofessionals.helper.formatter

class StringFormatter {
    companion object {
        fun standardWithSpace(str: kotlin.String): String {
            var returnString = ""
            var spaceSplit = str.split(" ").toMutableList()
            for (string in spaceSplit) {
                returnString += string.toLowerCase().capitalize() + " "
            }
            return returnString
        }
    }

}
