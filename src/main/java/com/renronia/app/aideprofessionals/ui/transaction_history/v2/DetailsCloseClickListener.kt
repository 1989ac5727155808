/*
 * Handles a click on the details close control by hiding the activity's history details dialog
 * 1300 ms later.
 */
package com.renronia.app.aideprofessionals.ui.transaction_history.v2

import android.os.Handler
import android.os.Looper
import android.view.View

internal class DetailsCloseClickListener(val activity: TransactionHistoryV2Activity): View.OnClickListener {
    override fun onClick(v: View) {
        Handler(Looper.getMainLooper()).postDelayed(DetailsCloseDelayedHide(this), 1300)
    }
}
