/*
 * Looks up txtTest, btnSelect, btnDelete and imgDelete once per holder; the inflated row must
 * contain each ID with a matching widget type, or building the holder fails.
 */
package com.renronia.app.aideprofessionals.features.chatsoap

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.renronia.app.aideprofessionals.R

class ViewHolderPlanLabs(view: View) : RecyclerView.ViewHolder (view) {
    val txtTest: TextView = view.findViewById (R.id.txtTest)
    val btnSelect: Button = view.findViewById (R.id.btnSelect)
    val btnDelete: Button = view.findViewById (R.id.btnDelete)
    val imgDelete: ImageView = view.findViewById(R.id.imgDelete)
}
