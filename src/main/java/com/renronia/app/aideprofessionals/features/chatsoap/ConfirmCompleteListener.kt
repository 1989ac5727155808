/*
 * Yes-button handler for the submit confirmation dialog; any click asks the parent listener's
 * activity to set the request chat status to COMPLETE.
 */
package com.renronia.app.aideprofessionals.features.chatsoap

import android.content.DialogInterface
import com.renronia.app.aideprofessionals.features.consultation.ConsultationStatus

internal class ConfirmCompleteListener(val parent: SubmitClickListener): DialogInterface.OnClickListener {

    // region Confirm Complete

    override fun onClick(di: DialogInterface, i: Int) {
        parent.activity.updateRequestChatStatus(ConsultationStatus.COMPLETE.toString())
    }

    // endregion

}
