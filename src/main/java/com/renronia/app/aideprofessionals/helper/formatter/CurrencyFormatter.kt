/*
 * Formats an amount with grouping and exactly two decimals in the default locale, so 1234.5 gives
 * "1,234.50" where commas group digits.
 */
package com.renronia.app.aideprofessionals.helper.formatter

import java.text.DecimalFormat

class CurrencyFormatter {

    companion object {

        val df = DecimalFormat("#,##0.00")
        fun getDisplay(fee: Double): String {
            df.maximumFractionDigits = 2
            return  df.format(fee)
        }

    }

}
