/*
 * Installs the month and year selection listeners, which reach the activity through this runnable.
 */
package com.renronia.app.aideprofessionals.ui.transaction_history.v2

internal class SpinnerSetupRunnable(
    val activity: TransactionHistoryV2Activity
): Runnable {
    override fun run() {
        activity.sp_month.onItemSelectedListener = MonthSelectionListener(this)
        activity.sp_year.onItemSelectedListener = YearSelectionListener(this)
    }
}
