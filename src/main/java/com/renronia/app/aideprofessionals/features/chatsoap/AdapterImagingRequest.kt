/*
 * Lists imaging request strings as rows, reusing the lab-test row layout and holder, and lets the
 * user delete one after a confirmation dialog. Deletion is routed to the hosting
 * ChatSoapPlanActivity by row position, and unlike AdapterAssessment no host type hides the delete
 * control.
 */
package com.renronia.app.aideprofessionals.features.chatsoap

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import com.renronia.app.aideprofessionals.R

class AdapterImagingRequest(val items: List<String>, val context: Context) : RecyclerView.Adapter<ViewHolderLabs>() {


    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderLabs {
        val view = LayoutInflater.from(context).inflate(R.layout.item_chatsoap_labs, parent, false)
        return ViewHolderLabs(view)
    }

    override fun onBindViewHolder(holder: ViewHolderLabs, position: Int) {
        // Leading and trailing whitespace is trimmed for display only; the string in items is not
        // changed.
        holder.txtTest.text = items[position].toString().trim()

        // The position captured here is what DeleteImagingRequest receives, so it refers to the
        // row as it was last bound.
        holder.btnDelete.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                println("DELETE PRESSED [$position]")
                val builder = AlertDialog.Builder(context, R.style.DialogTheme)
                val dialog = builder.create()
                builder.setTitle("")
                builder.setMessage("This action cannot be undone.\nAre you sure you want to delete this item?")
                builder.setPositiveButton("Delete", object : DialogInterface.OnClickListener {
                    override fun onClick(dialoginterface: DialogInterface, i: Int) {
                        dialog.dismiss()
                        (context as ChatSoapPlanActivity).DeleteImagingRequest(position)

                    }
                })
                // Cancel dismisses the dialog without touching the list.
                builder.setNegativeButton("Cancel", object : DialogInterface.OnClickListener {
                    override fun onClick(dialoginterface: DialogInterface, i: Int) {
                        dialoginterface.dismiss()
                    }
                })
                builder.show()
            }
        })
    }
}
