/*
 * Formats fees through one shared DecimalFormat with grouping and always two decimals, so 1234.5
 * gives "1,234.50" with English symbols.
 */
package com.renronia.app.aideprofessionals.helper

import java.text.DecimalFormat

class CurrencyFormatter {

    companion object {
        val df = DecimalFormat("#,##0.00")
        fun getDisplay(fee: Double) : String {
            df.maximumFractionDigits = 2
            return df.format(fee)
        }
    }

}
