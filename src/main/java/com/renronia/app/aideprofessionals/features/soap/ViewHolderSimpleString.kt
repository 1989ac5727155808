/*
 * Holds one list row's text label, select and delete buttons, and delete image. They are looked up
 * once when the row view is created, so binding code can reuse them.
 */
package com.renronia.app.aideprofessionals.features.soap

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.renronia.app.aideprofessionals.R

class ViewHolderSimpleString (view: View) : RecyclerView.ViewHolder(view){
        val txtTest : TextView = view.findViewById(R.id.txtTest)
        val btnSelect : Button = view.findViewById(R.id.btnSelect)
        val btnDelete : Button = view.findViewById(R.id.btnDelete)
        val imgDelete : ImageView = view.findViewById(R.id.imgDelete)
    }
