/*
 * Lists the chosen strings, each with a delete icon. A tap removes that entry from dataSource,
 * which is the same ArrayList the caller passed in, so the caller's list shrinks too.
 */
package com.renronia.app.aideprofessionals.features.consultation.medcor

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.renronia.app.aideprofessionals.R

class DoctorVisitChosenAdapter(
    val context: Context,
    val dataSource: ArrayList<String>
    ): RecyclerView.Adapter<DoctorVisitChosenAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.item_med_coor_chosen, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvChosen.text = dataSource[position]

        // The position is read from the holder at click time, so rows that moved or are being
        // removed are handled correctly.
        holder.ivDelete.setOnClickListener {
            val pos = holder.adapterPosition
            if (pos != RecyclerView.NO_POSITION) removeItem(pos)
        }
    }

    override fun getItemCount(): Int {
        return dataSource.size
    }

    /**
     * After notifyItemRemoved, notifyItemRangeChanged rebinds the rows from the removed position
     * onward, so their views reflect their new places.
     */
    private fun removeItem(position: Int) {
        dataSource.removeAt(position)
        notifyItemRemoved(position)
        notifyItemRangeChanged(position, dataSource.size)
    }

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val tvChosen = v.findViewById<TextView>(R.id.tvChosen)
        val ivDelete = v.findViewById<ImageView>(R.id.ivDelete)
    }
}
