/*
 * Shows a list of strings in a RecyclerView, one row per entry, each with a delete control. The
 * mode given at construction decides whether delete controls appear and which host activity
 * receives a confirmed deletion. Tapping delete opens a confirmation dialog, and only its Delete
 * button forwards the row to SoapActivity or PlanActivity.
 */
package com.renronia.app.aideprofessionals.features.soap

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.features.soap.plan.PlanActivity

/**
 * The context is used both to inflate rows and as the target of deletions, so in the four deleting
 * modes it must be the matching activity or the cast throws.
 */
class AdapterSimpleString(val items: List<String>, val context: Context, val mode: String) : RecyclerView.Adapter<ViewHolderSimpleString>() {

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderSimpleString {
        val v = LayoutInflater.from(context).inflate(R.layout.item_chatsoap_labs, parent, false)
        return ViewHolderSimpleString(v)
    }

    override fun onBindViewHolder(holder: ViewHolderSimpleString, position: Int) {
        holder.txtTest.text = items[position].toString().trim()
        // Only "view" hides the controls; every other mode leaves them as inflated.
        if (mode == "view"){
            holder.btnDelete.visibility = View.GONE
            holder.imgDelete.visibility = View.GONE
        }

        // The listener keeps the position from bind time, so the dialog acts on the row index this
        // row had when it was bound.
        holder.btnDelete.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                println("DELETE PRESSED [" + position + "]")

                val builder: AlertDialog.Builder = AlertDialog.Builder(context, R.style.DialogTheme)

                val dialog = builder.create()

                with(builder){

                    setTitle("")
                    setMessage("This action cannot be undone.\nAre you sure you want to delete this item?")

                    setPositiveButton("Delete")
                    {
                            _, _ ->

                        dialog.dismiss()

                        // Labs modes pass the entry text and its index, imaging modes only the
                        // index; any other mode deletes nothing.
                        if (mode == "labs_soap"){

                            (context as SoapActivity).deleteLabsEntry(items[position].toString(), position)

                        }

                        if (mode == "imaging_soap"){

                            (context as SoapActivity).deleteImagingEntry(position)

                        }

                        if (mode == "labs_plan"){

                            (context as PlanActivity).deleteLabsEntry(items[position].toString(), position)

                        }

                        if (mode == "imaging_plan"){

                            (context as PlanActivity).deleteImagingEntry(position)

                        }

                    }

                    setNegativeButton("Cancel")
                    {
                            dialog, which ->
                        dialog.dismiss()
                    }

                }

                builder.show()


            }
        }) // close lsitener


    }

}
