/*
 * Binds a list of ChatAssessment entries to rows showing type, diagnosis and note, each row with
 * delete and select controls. The hosting Context decides the behaviour: a ChatSoapViewer host
 * gets rows without delete controls, while delete and select requests go back to a
 * ChatSoapActivity host by row position.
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
import com.renronia.app.aideprofessionals.data.models.chatsoap.ChatAssessment
import com.renronia.app.aideprofessionals.data.models.chatsoap.ChatSoapViewer

class AdapterAssessment(val items: List<ChatAssessment>, val context: Context) : RecyclerView.Adapter<ViewHolder>() {

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_chatsoap_assessment, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder?.txtType?.text = items[position].type
        holder?.txtDiagnosis?.text = items[position].diagnosis

        // An empty note shows the literal text None instead of a blank line.
        if(items[position].note != "")
            holder?.txtNote?.text = items[position].note
        else
            holder?.txtNote?.text = "None"

        // Both the button and its icon are hidden for viewers, but the click listener below is
        // still attached.
        if(context is ChatSoapViewer) {
            holder.btnDelete.visibility = View.GONE
            holder.imgDelete.visibility = View.GONE
        }
        // Each click builds a confirmation dialog; only the Delete choice forwards the position
        // captured at bind time to the host, and the cast there expects a ChatSoapActivity host.
        holder.btnDelete.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                println("DELETE PRESSED [$position]")
                val builder = AlertDialog.Builder(context, R.style.DialogTheme)
                val dialog = builder.create()
                builder.setTitle("")
                builder.setMessage("This action cannot be undone.\nAre you sure you want to delete this item?")
                builder.setPositiveButton("Delete", object : DialogInterface.OnClickListener {
                    override fun onClick(dialoginterface: DialogInterface, i: Int) {
                        dialog.dismiss()
                        (context as ChatSoapActivity).DeleteAssessmentEntry(position)

                    }
                })
                // Cancel just closes the dialog and leaves the list untouched.
                builder.setNegativeButton("Cancel", object : DialogInterface.OnClickListener {
                    override fun onClick(dialoginterface: DialogInterface, i: Int) {
                        dialoginterface.dismiss()
                    }
                })
                builder.show()
            }
        })
        holder.btnSelect.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                println("SELECT PRESSED [$position]")
                // A select click does nothing when the host is not a ChatSoapActivity.
                if(context is ChatSoapActivity) {
                    context.SelectAssessmentEntry(position)
                }
            }
        })
    }
}
