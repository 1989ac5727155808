/*
 * Reacts to month spinner selections; unless resetFilterFromAdapter is true, each selection clears
 * the period filter adapter's filters.
 */
package com.renronia.app.aideprofessionals.ui.transaction_history.v2

import android.view.View
import android.widget.AdapterView

class MonthSelectionListener internal constructor(private val setup: SpinnerSetupRunnable): AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        // Position 1 is never kept: selecting it moves the spinner back to position 0.
        if (position == 1) {
            setup.activity.sp_month.setSelection(0)
        }

        if (!setup.activity.resetFilterFromAdapter) {
            setup.activity.periodFilterAdapter.resetFilters()
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>) {}
}
