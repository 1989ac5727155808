/*
 * Text helpers: one title-cases each space-separated word, and the other turns a byte count into a
 * two-decimal size in the largest unit whose value exceeds one.
 */
package com.renronia.app.aideprofessionals.helper

import java.text.DecimalFormat

class StringFormatter {
    companion object {
        fun standardWithSpace(str: String): String {
            val allLowerCaseStr = str.split(" ").toMutableList()
            var res = ""
            for (entry in allLowerCaseStr) {
                // Each word is lowercased and then capitalized, so "hELLO wORLD" becomes "Hello
                // World " with a trailing space kept.
                res += "${entry.toLowerCase().capitalize()} "
            }
            return res
        }

        fun formatFileSize(size: Long): String {
            var hrSize: String
            val k = (size / 1024.0)
            val m = ((size / 1024.0) / 1024.0)
            val g = (((size / 1024.0) / 1024.0) / 1024.0)
            val t = ((((size / 1024.0) / 1024.0) / 1024.0) / 1024.0)

            val dec = DecimalFormat("0.00")

            // Checks run from the largest unit down. For example, 1536 bytes gives k = 1.5 with m
            // below 1, so the result is "1.50 KB". Exactly 1024 bytes gives k = 1, which is not
            // above 1, so it falls through to "1024.00 Bytes".
            when {
                t > 1 -> {
                    hrSize = dec.format(t).toString() + " TB"
                }
                g > 1 -> {
                    hrSize = dec.format(g).toString() + " GB"
                }
                m > 1 -> {
                    hrSize = dec.format(m).toString() + " MB"
                }
                k > 1 -> {
                    hrSize = dec.format(k).toString() + " KB"
                }
                else -> {
                    hrSize = dec.format(size.toDouble()).toString() + " Bytes"
                }
            }

            return hrSize
        }
    }
}
