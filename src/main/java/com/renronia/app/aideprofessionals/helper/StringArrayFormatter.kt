/*
 * Joins list entries into one newline-separated string, each optionally prefixed with a bullet.
 */
package com.renronia.app.aideprofessionals.helper

class StringArrayFormatter(
    val list: List<String>,
    var hypenated: Boolean = false
) {

    fun getDisplayForText(): String {
        var string = ""
        if (list.isNotEmpty()) {
            for (entry in list) {
                if (hypenated) {
                    string += " • "
                }
                string += "$entry\n"
            }
        }
        // trim drops the final newline and the leading space of the first bullet.
        return string.trim()
    }

}
