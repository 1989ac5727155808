/*
 * Joins the items one per line, each optionally prefixed with " • ", then trims the outer
 * whitespace. With bullets, ["a","b"] gives "• a\n • b", and an empty list gives an empty string.
 */
package com.renronia.app.aideprofessionals.helper.formatter

class StringArrayFormatter(val list: List<String>, var hypenated: Boolean = false) {
    fun getDisplayForText(): String {
        var display = ""

        if (list.isNotEmpty()) {
            for (string in list) {
                if (hypenated) {
                    display += " • "
                }
                display += string + "\n"
            }
        }
        display = display.trim()
        return display

    }

    fun getDisplayForTextWComma(): String {
        var display = ""
        if (list.isNotEmpty()) {
            for (string in list) {
                if (hypenated) {
                    display += " • "
                }
                // Trimming removes only the final newline, so the last item keeps its comma, as in
                // "a,\nb,".
                display += string + ",\n"
            }
        }
        display = display.trim()
        return display

    }
}
