/*
 * Click listener that dismisses the AlertDialog given at construction; the clicked view is ignored
 * and may be null.
 */
package com.renronia.app.aideprofessionals.features.consultation.medcor.chat_util

import android.view.View
import androidx.appcompat.app.AlertDialog

internal class ConditionDialogDismissListener(private val alertDialog:AlertDialog):View.OnClickListener{
    override fun onClick(p0:View?){
        alertDialog.dismiss()
    }
}
