/*
 * Shows ChatAssessment entries as RecyclerView rows and sends row actions back to the hosting
 * SoapActivity. Each bound row gets its type, diagnosis and note, plus delete and select click
 * handlers that carry the row's position. Delete runs only after a confirmation dialog, while
 * select calls the activity straight away. The mode string decides whether the delete controls
 * appear.
 */
package com.renronia.app.aideprofessionals.features.soap.assessment

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.data.models.chatsoap.ChatAssessment
import com.renronia.app.aideprofessionals.features.soap.SoapActivity

/**
 * Only the exact mode "view" hides the delete controls; any other value leaves them visible.
 */
class AdapterAssessmentDO(val items: MutableList<ChatAssessment>, val context: Context, val mode: String): RecyclerView.Adapter<ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_chatsoap_assessment, parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.txtType?.text = items[position].type
        holder.txtDiagnosis?.text = items[position].diagnosis
        // An empty note is shown as "None" so the row never displays blank note text.
        if(items[position].note != ""){
            holder.txtNote?.text = items[position].note
        }else{
            holder.txtNote?.text = "None"
        }
        //If mode is "view", hide the delete button
        if(mode == "view"){
            holder.btnDelete.visibility = View.GONE
            holder.imgDelete.visibility = View.GONE
        }
        // The position is captured when the row is bound, so the handler passes the index the row
        // had at that time.
        holder.btnDelete.setOnClickListener {
            System.out.println("DELETE PRESSED [" + position + "]")
            // DeleteAssessmentEntry is reached only from the "Delete" button; "Cancel" just closes
            // the dialog. Here context is cast to SoapActivity without a type check.
            val builder = androidx.appcompat.app.AlertDialog.Builder(context,R.style.DialogTheme)
            val dialog = builder.create()

            // Set the alert dialog title
            builder.setTitle("")

            // Display a message on alert dialog
            builder.setMessage("This action cannot be undone.\nAre you sure you want to delete this item?")

            // Set the positive button text and click listener
            builder.setPositiveButton("Delete") { _, _ ->
                dialog.dismiss()
                (context as SoapActivity).DeleteAssessmentEntry(position)
            }

            // Display a negative button on alert dialog
            builder.setNegativeButton("Cancel"){dialog,which ->
                dialog.dismiss()
            }

            // Finally, make the alert dialog using builder
            builder.show()
        }
        holder.btnSelect.setOnClickListener {
            System.out.println("SELECT PRESSED [" + position + "]")
            // Unlike delete, select first checks that context is a SoapActivity and does nothing
            // otherwise.
            if (context is SoapActivity) {
                (context as SoapActivity).SelectAssessmentEntry(position)
            }
        }
    }
}
