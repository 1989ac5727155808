/*
 * Shows medication prescriptions as RecyclerView rows, each with the medicine name, a composed
 * dosing line, a delete button and a select button. The adapter only displays the list and hands
 * row positions back to the hosting activity, which owns the data. Delete asks for confirmation
 * first; select acts at once. Both buttons reach the activity by testing the context against
 * ChatSoapActivity, SoapActivity and PlanActivity in that order, and otherwise cast it to
 * ChatSoapPlanActivity, so each of those four activities must provide DeleteMedicationsEntry and
 * SelectMedicationsEntry.
 */
package com.renronia.app.aideprofessionals.features.chatsoap

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.data.models.chatsoap.ChatMedicines
import com.renronia.app.aideprofessionals.features.soap.SoapActivity
import com.renronia.app.aideprofessionals.features.soap.plan.PlanActivity
import java.util.Locale

class AdapterMedicationPrescription(val items : List<ChatMedicines>, val context: Context) : RecyclerView.Adapter<ViewHolderMeds>() {

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderMeds {
        val layoutView = LayoutInflater.from(context).inflate(R.layout.item_chatsoap_medication, parent, false)
        return ViewHolderMeds(layoutView)
    }

    override fun onBindViewHolder(holder: ViewHolderMeds, position: Int) {
        holder.txtMedicine.text = items[position].name

        // The instruction only gets its own line when it is not empty. For example, dose1 "1",
        // dose2 "tab", dose3 "ORALLY", frequency "BID", duration1 "7" and duration2 "days" with
        // instruction "after meals" give "1 tab orally BID 7 days", then "(after meals)" on a new
        // line.
        if(items[position].instruction != "")
        {
            // Only dose3 is lowercased, using the device locale; the other fields are shown as
            // stored and joined by single spaces.
            holder.txtNote.text =
                "${items[position].dose1} ${items[position].dose2} ${items[position].dose3.lowercase(Locale.getDefault())} ${items[position].frequency} ${items[position].duration1} ${items[position].duration2}\n(${items[position].instruction})"
        }
        else
        {
            holder.txtNote.text =
                "${items[position].dose1} ${items[position].dose2} ${items[position].dose3.lowercase(Locale.getDefault())} ${items[position].frequency} ${items[position].duration1} ${items[position].duration2}"
        }

        holder.btnDelete.setOnClickListener()
        {
            println("DELETE PRESSED [${position}]")

            val dialog = AlertDialog.Builder(context, R.style.DialogTheme)
            val parent = dialog.create()
            dialog.setTitle("")
            dialog.setMessage("This action cannot be undone.\nAre you sure you want to delete this item?")

            dialog.setPositiveButton("Delete") { dialogInterface, which ->
                parent.dismiss()
                // The is checks run in order and the first match wins. Any context that fails all
                // three falls through to the last branch, where the cast throws unless it is a
                // ChatSoapPlanActivity.
                if(context is ChatSoapActivity)
                {
                    (context as ChatSoapActivity).DeleteMedicationsEntry(position)
                }
                else if (context is SoapActivity){
                    (context as SoapActivity).DeleteMedicationsEntry(position)
                }
                else if (context is PlanActivity){
                    (context as PlanActivity).DeleteMedicationsEntry(position)
                }
                else{
                    (context as ChatSoapPlanActivity).DeleteMedicationsEntry(position)
                }
            }

            dialog.setNegativeButton("Cancel") { dialogInterface, which -> dialogInterface.dismiss() }
            dialog.show()
        }

        // Select skips the confirmation dialog and sends the bound position straight to the
        // activity, using the same type dispatch as delete.
        holder.btnSelect.setOnClickListener()
        {
            println("DELETE PRESSED [${position}]")


            if(context is ChatSoapActivity)
            {
                (context as ChatSoapActivity).SelectMedicationsEntry(position)
            }
            else if (context is SoapActivity){
                (context as SoapActivity).SelectMedicationsEntry(position)
            }
            else if (context is PlanActivity){
                (context as PlanActivity).SelectMedicationsEntry(position)
            }
            else{
                (context as ChatSoapPlanActivity).SelectMedicationsEntry(position)
            }
        }

    }
}
