/*
 * Exposes AIDE.prefs lazily; reading before AIDE.onCreate sets it throws.
 */
package com.renronia.app.aideprofessionals

val prefs: Prefs by lazy {
    com.renronia.app.aideprofessionals.AIDE.prefs!!
}
