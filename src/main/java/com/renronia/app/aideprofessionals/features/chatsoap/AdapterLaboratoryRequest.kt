/*
 * Lists laboratory request strings in a RecyclerView, one row each, with a delete button per row.
 * Binding puts the trimmed text in the row and wires the button to a confirmation dialog.
 * Confirming passes the row position to the hosting ChatSoapPlanActivity, which owns the list and
 * does the removal; the adapter never changes its items itself.
 */
package com.renronia.app.aideprofessionals.features.chatsoap

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.renronia.app.aideprofessionals.R

class AdapterLaboratoryRequest(val items : List<String>, val context: Context) : RecyclerView.Adapter<ViewHolderLabs>() {

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderLabs {
        // The row is inflated with attachToRoot false because the RecyclerView attaches the view
        // itself.
        val layoutView = LayoutInflater.from(context).inflate(R.layout.item_chatsoap_labs, parent, false)
        return ViewHolderLabs(layoutView)
    }

    override fun onBindViewHolder(holder: ViewHolderLabs, position: Int) {
        holder.txtTest.text = items[position].toString().trim()

        // The listener captures the position given at bind time, and that is the index sent on
        // delete.
        holder.btnDelete.setOnClickListener()
        {
            println("DELETE PRESSED [${position}]")

            val dialog = AlertDialog.Builder(context, R.style.DialogTheme)
            val parent = dialog.create()
            dialog.setTitle("")
            dialog.setMessage("This action cannot be undone.\nAre you sure you want to delete this item?")

            dialog.setPositiveButton("Delete") { dialogInterface, which ->
                parent.dismiss()
                (context as ChatSoapPlanActivity).DeleteLabRequest(position)

            }

            dialog.setNegativeButton("Cancel") { dialogInterface, which -> dialogInterface.dismiss() }
            dialog.show()
        }
    }
}
