/*
 * Hides the activity's history details dialog once the close click's delay has passed.
 */
package com.renronia.app.aideprofessionals.ui.transaction_history.v2

internal class DetailsCloseDelayedHide(private val listener: DetailsCloseClickListener): Runnable {
    override fun run() {
        listener.activity.historyDetailsDialog.hide()
    }
}
