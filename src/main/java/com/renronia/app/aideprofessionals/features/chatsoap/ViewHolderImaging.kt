/*
 * Caches a row's label and two buttons, found once when the holder is built, so code that rebinds
 * recycled rows can reuse them without searching the view again.
 */
package com.renronia.app.aideprofessionals.features.chatsoap

import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.renronia.app.aideprofessionals.R

class ViewHolderImaging (view: View) : RecyclerView.ViewHolder (view) {
    val txtTest: TextView = view.findViewById (R.id.txtTest)
    val btnSelect: Button = view.findViewById (R.id.btnSelect)
    val btnDelete: Button = view.findViewById (R.id.btnDelete)
}
