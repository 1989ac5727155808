/*
 * Reacts to year spinner selections: unless resetFilterFromAdapter is true, each selection clears
 * the period filter adapter's filters.
 */
package com.renronia.app.aideprofessionals.ui.transaction_history.v2

import android.view.View
import android.widget.AdapterView

class YearSelectionListener internal constructor(private val setup: SpinnerSetupRunnable): AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        // Unlike the month listener, no position is redirected here.
        if (!setup.activity.resetFilterFromAdapter) {
            setup.activity.periodFilterAdapter.resetFilters()
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>) {}
}
