/*
 * Shows a list of strings, one per row, each placed in the text view of an inflated
 * package-inclusions item. The row count always follows data.size, so if data is replaced from
 * outside, RecyclerView only redraws after a notify call.
 */
package com.renronia.app.aideprofessionals.features.soap.plan

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.renronia.app.aideprofessionals.R

import java.util.ArrayList

class LaboratoryInformationAdapter (var data: List<String>, val mContext: Context) :
    RecyclerView.Adapter<LaboratoryInformationAdapter.ViewHolder>() {

    private var assessmentList : List<String> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return LaboratoryInformationAdapter.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_package_inclusions, parent, false))
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tv_packageInclusion.text = data[position]
    }

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        /**
         * Looked up once when the holder is created, so binding a recycled row only sets its text.
         */
        val tv_packageInclusion: TextView = v.findViewById(R.id.tv_itemInclusion)
    }
}
