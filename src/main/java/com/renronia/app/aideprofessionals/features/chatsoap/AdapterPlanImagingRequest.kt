/*
 * Lists imaging request strings as RecyclerView rows, each with a delete button. Each bind trims
 * the row text. If the hosting context is a ChatSoapViewer, the delete controls are hidden, so the
 * list is read-only. Otherwise a press asks for confirmation, and Delete passes the row position
 * to ChatSoapActivity.DeleteImagingRequest, which changes the list.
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
import com.renronia.app.aideprofessionals.data.models.chatsoap.ChatSoapViewer

class AdapterPlanImagingRequest(val items: List<String>, val context: Context) : RecyclerView.Adapter<ViewHolderPlanImaging>() {

    override fun getItemCount(): Int {
        return this.items.size
    }

    // CREATE YOUR VIEW HOLDER
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderPlanImaging {
        // Uses the same item_chatsoap_labs row layout as the laboratory adapter; false leaves
        // attaching the row to the RecyclerView.
        val view = LayoutInflater.from(this.context).inflate(R.layout.item_chatsoap_labs, parent, false)
        return ViewHolderPlanImaging(view)
    }

    override fun onBindViewHolder(holder: ViewHolderPlanImaging, position: Int) {
        holder.txtTest.setText(items[position].toString().trim())

        // Read-only viewer: hide the delete controls
        if (context is ChatSoapViewer) {
            // The context is fixed for the whole adapter, so every row gets the same outcome and
            // no recycled row needs setting back to visible.
            holder.btnDelete.visibility = View.GONE
            holder.imgDelete.visibility = View.GONE
        }

        holder.btnDelete.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                println("DELETE PRESSED [" + position.toString() + "]")

                val alertDialog = AlertDialog.Builder(context, R.style.DialogTheme)
                val dialog = alertDialog.create()
                alertDialog.setTitle("")
                alertDialog.setMessage("This action cannot be undone."+ "\n" + "Are you sure you want to delete this item?")
                // The cast throws if the context is any other type; a ChatSoapViewer cannot reach
                // it, since its button is hidden above.
                alertDialog.setPositiveButton("Delete", DialogInterface.OnClickListener { dialogInterface, i ->
                    dialog.dismiss()
                    (context as ChatSoapActivity).DeleteImagingRequest(position)
                })
                alertDialog.setNegativeButton("Cancel", DialogInterface.OnClickListener { dialogInterface, i -> dialogInterface.dismiss() })
                alertDialog.show()

            }
        })
    }
}
