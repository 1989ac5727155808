/*
 * On click, checks that a request is loaded and a slot is chosen, then asks for confirmation. On
 * Yes, it moves the request to OPEN through the activity in one of two ways. A reschedule passes
 * the new start and end as arguments. A schedule first stores the picked slot and its times on the
 * activity. The activity performs the network update; this class only reads the activity's state
 * and calls its methods.
 */
package com.renronia.app.aideprofessionals.features.consultation

import android.content.DialogInterface
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.data.request_bodies.videocall_availability.MPAvailability

/**
 * Accepts a new video consult request at the time slot the professional picked: a slot from this
 * screen's morning or afternoon list, or a new schedule from the reschedule screen, which wins.
 */
class AcceptClickListener(private val activity: VideoConsultRequestActivity) : View.OnClickListener {

    override fun onClick(view: View?) {
        // Nothing happens until the request has loaded.
        val request = activity.request ?: return
        val reschedTimeslot = activity.reschedTimeslot
        val timeslot = selectedTimeslot()
        if (reschedTimeslot == null && timeslot == null) {
            Toast.makeText(activity.mContext, "Please choose a time slot first.", Toast.LENGTH_SHORT).show()
            return
        }

        // lateinit lets the No handler dismiss the dialog, which is only built after the handler
        // exists.
        lateinit var dialog: AlertDialog
        val dialogClickListener = DialogInterface.OnClickListener { _, which ->
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> {
                    // The senior or PWD discount is granted whenever the patient has one on file.
                    val discountGranted = if (request.profile?.senior != null) true else null
                    if (reschedTimeslot != null) {
                        // The end time comes before the start time in this call's argument order.
                        activity.updateRequestReschedule(
                            ConsultationStatus.OPEN.toString(), request.id!!,
                            reschedTimeslot.date_available_end, reschedTimeslot.date_available_start,
                            discountGranted
                        )
                    } else {
                        // updateRequestSchedule takes no times, so the slot and its start and end
                        // must be stored on the activity before the call.
                        activity.chosenTimeslot = timeslot
                        activity.schedFrom = timeslot!!.date_available_start
                        activity.schedTo = timeslot.date_available_end
                        activity.updateRequestSchedule(ConsultationStatus.OPEN.toString(), request.id!!, discountGranted)
                    }
                }
                DialogInterface.BUTTON_NEGATIVE -> dialog.dismiss()
            }
        }
        dialog = AlertDialog.Builder(activity.mContext, R.style.AlertDialogStyle)
            .setTitle("Accept Video Consultation")
            .setMessage("Do you want to accept this video consultation request at the chosen time?")
            .setPositiveButton("Yes", dialogClickListener)
            .setNegativeButton("No", dialogClickListener)
            .create()
        dialog.show()
    }

    /**
     * The slot picked in either list; the lists exist only once the professional's availability
     * has loaded.
     */
    private fun selectedTimeslot(): MPAvailability? = try {
        // The morning list is checked first, so if both lists have a selection the morning slot is
        // used. If either adapter is not yet set, the exception yields null and the click asks for
        // a slot.
        activity.amTimeslotAdapter.returnSelectedItem() ?: activity.pmTimeslotAdapter.returnSelectedItem()
    } catch (e: UninitializedPropertyAccessException) {
        null
    }
}
