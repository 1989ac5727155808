/*
 * Keeps, for one list row, the text views, buttons and image that are looked up by id when the
 * holder is created, so binding code can set them without searching the layout again.
 */
package com.renronia.app.aideprofessionals.features.soap.assessment

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renronia.app.aideprofessionals.R

class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val txtType: TextView = view.findViewById(R.id.txtType)
    val txtDiagnosis: TextView = view.findViewById(R.id.txtDiagnosis)
    val txtNote: TextView = view.findViewById(R.id.txtNote)
    val btnDelete: Button = view.findViewById(R.id.btnDelete)
    val btnSelect: Button = view.findViewById(R.id.btnSelect)
    val imgDelete: ImageView = view.findViewById(R.id.imgDelete)
}
