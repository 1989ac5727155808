/*
 * Writes the box state straight into RequestActivity.isPatientSeniorPwd on every change, whether
 * the change comes from a touch or from setChecked in code; nothing is recomputed here.
 */
package com.renronia.app.aideprofessionals.ui.request

import android.widget.CompoundButton

/**
 * Approve-discount box: the senior citizen / PWD flag follows the box, so the fee breakdown and the
 * offer carry the discount only while it is checked.
 */
class DiscountApprovalListener(private val activity: RequestActivity) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        activity.isPatientSeniorPwd = isChecked
    }
}
