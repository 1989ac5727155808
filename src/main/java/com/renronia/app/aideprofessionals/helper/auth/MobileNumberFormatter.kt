/*
 * Replaces a leading 0 with +63, so "0123" becomes "+63123"; other input passes through unchanged.
 */
package com.renronia.app.aideprofessionals.helper.auth

class MobileNumberFormatter {
    companion object {
        fun prepMobileNumber(num: String): String {
            // An empty string throws here, because num[0] needs at least one character.
            return if (num[0] == '0') {
                "+63" + num.substring(1)
            } else {
                num
            }
        }
    }
}
