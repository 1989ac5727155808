/*
 * Lists plan advice strings using the same row layout as laboratory requests, with a delete button
 * per row. When the context is a ChatSoapViewer, the delete controls are hidden. Otherwise the
 * button opens a confirmation dialog, and confirming passes the row position to
 * ChatSoapActivity.DeleteAdditionalRequest, which owns the list and removes the entry.
 */
package com.renronia.app.aideprofessionals.features.chatsoap

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.data.models.chatsoap.ChatSoapViewer

class AdapterPlanAdvice(val items : List<String>, val context: Context) : RecyclerView.Adapter<ViewHolderPlanAdvice>() {

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderPlanAdvice {
        // This is the lab request layout, so ViewHolderPlanAdvice reads its text and delete views
        // from the same layout as ViewHolderLabs.
        val layoutView = LayoutInflater.from(context).inflate(R.layout.item_chatsoap_labs, parent, false)
        return ViewHolderPlanAdvice(layoutView)
    }

    override fun onBindViewHolder(holder: ViewHolderPlanAdvice, position: Int) {
        holder.txtTest.text = items[position].toString().trim()

        // Viewers may not delete entries
        if(context is ChatSoapViewer){
            // The button and its image are separate views, so both are hidden to remove the delete
            // control from a viewer's row.
            holder.btnDelete.visibility=View.GONE
            holder.imgDelete.visibility=View.GONE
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
                (context as ChatSoapActivity).DeleteAdditionalRequest(position)

            }

            dialog.setNegativeButton("Cancel") { dialogInterface, which -> dialogInterface.dismiss() }
            dialog.show()
        }
    }
}
