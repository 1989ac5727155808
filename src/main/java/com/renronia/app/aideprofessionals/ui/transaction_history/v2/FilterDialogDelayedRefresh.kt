/*
 * Refreshes the period and request type filter lists after the apply delay: each list goes with
 * its adapter to showOldFilter.
 */
package com.renronia.app.aideprofessionals.ui.transaction_history.v2

internal class FilterDialogDelayedRefresh(private val listener: FilterDialogApplyListener): Runnable {
    override fun run() {
        listener.activity.showOldFilter(listener.activity.periodList, listener.activity.periodFilterAdapter)
        // Each adapter is notified so its list redraws.
        listener.activity.periodFilterAdapter.notifyDataSetChanged()

        listener.activity.showOldFilter(listener.activity.requestTypeList, listener.activity.requestTypeFilterAdapter)
        listener.activity.requestTypeFilterAdapter.notifyDataSetChanged()
    }
}
