/*
 * Caches two labels and two buttons per row, each found once when the holder is built.
 */
package com.renronia.app.aideprofessionals.features.chatsoap

import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.renronia.app.aideprofessionals.R

class ViewHolderMeds(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * The inflated row must hold each of these IDs with the matching widget type, or building the
     * holder fails.
     */
    val txtMedicine: TextView = view.findViewById (R.id.txtMedicine)
    val txtNote: TextView = view.findViewById (R.id.txtNote)
    val btnSelect: Button = view.findViewById (R.id.btnSelect)
    val btnDelete: Button = view.findViewById (R.id.btnDelete)
}
