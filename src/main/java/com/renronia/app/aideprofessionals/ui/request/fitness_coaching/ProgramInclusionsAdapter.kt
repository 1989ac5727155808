/*
 * Holds a list of strings and binds each one to the tvInclusion view of an item_program_inclusion
 * row; setData swaps the whole list and redraws it.
 */
package com.renronia.app.aideprofessionals.ui.request.fitness_coaching

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.renronia.app.aideprofessionals.R

/**
 * Lists what a training program includes, one line per item.
 */
class ProgramInclusionsAdapter(private val mContext: Context) :
    RecyclerView.Adapter<ProgramInclusionsAdapter.ViewHolder>() {
    /**
     * Starts empty, so nothing is listed until setData is called.
     */
    private var inclusions: List<String> = ArrayList()

    /**
     * A null list shows no rows.
     */
    fun setData(inclusions: List<String>?) {
        // The given list is kept as it is, not copied; changing it later without a notify leaves
        // the rows out of step with it.
        this.inclusions = inclusions ?: ArrayList()
        notifyDataSetChanged()
    }

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val tvInclusion: TextView = v.findViewById(R.id.tvInclusion)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_program_inclusion, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvInclusion.text = inclusions[position]
    }

    override fun getItemCount(): Int {
        return inclusions.size
    }
}
