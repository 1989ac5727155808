/*
 * On apply, hides the filter dialog and calls applyOldFilterPeriod at once, then schedules the
 * adapter refresh 1500 ms later on the main thread.
 */
package com.renronia.app.aideprofessionals.ui.transaction_history.v2

import android.os.Handler
import android.os.Looper
import android.view.View

internal class FilterDialogApplyListener(val activity: TransactionHistoryV2Activity): View.OnClickListener {
    override fun onClick(v: View) {
        activity.historyFilterDialog.hide()
        activity.applyOldFilterPeriod()

        Handler(Looper.getMainLooper()).postDelayed(FilterDialogDelayedRefresh(this), 1500)
    }
}
