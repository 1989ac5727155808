/*
 * The base updateDrawState runs first, so the link colour still applies; only the underline flag
 * is then replaced with the constructor's value.
 */
package com.renronia.app.aideprofessionals.features.soap

import android.text.TextPaint
import android.text.style.ClickableSpan

/**
 * Clickable text span whose underline is switched by isUnderline; the click itself is left to the
 * subclass.
 */
abstract class MySpannable(private val isUnderline: Boolean) : ClickableSpan() {

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.isUnderlineText = isUnderline
    }
}
