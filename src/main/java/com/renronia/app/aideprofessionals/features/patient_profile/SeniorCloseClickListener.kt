/*
 * One listener per PatientProfileActivity; the clicked view is ignored, so one instance can serve
 * any close button.
 */
package com.renronia.app.aideprofessionals.features.patient_profile

import android.view.View

/**
 * Closes the discount ID overlay the same way the back key does.
 */
class SeniorCloseClickListener(private val activity: PatientProfileActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.onBackPressed()
    }
}
