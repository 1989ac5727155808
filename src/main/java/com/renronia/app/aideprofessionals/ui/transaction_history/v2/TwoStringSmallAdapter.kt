/*
 * Shows a list of TwoStringDisplay items as small two-line rows in a RecyclerView, with mainString
 * in one text view and secondString in the other. Callers swap or empty the backing list through
 * setData and clearData, and each of these redraws every row.
 */
package com.renronia.app.aideprofessionals.ui.transaction_history.v2

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.data.models.TwoStringDisplay

class TwoStringSmallAdapter(
    val mContext: Context,
    var l_data: ArrayList<TwoStringDisplay>,
    var isBreakdown: Boolean = false
) :
    RecyclerView.Adapter<TwoStringSmallAdapter.ViewHolder>() {

    /**
     * Passing parent with attach set to false gives the row its layout params but leaves attaching
     * to the RecyclerView.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(mContext).inflate(R.layout.item_two_string_display_small, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = l_data[position]
        holder.tv_name.text = data.mainString
        holder.tv_subtext.text = data.secondString
    }

    override fun getItemCount(): Int {
        return l_data.size
    }

    /**
     * Empties the stored list in place, so a list the caller still holds is emptied too.
     */
    fun clearData() {
        l_data.clear()
        notifyDataSetChanged()
    }

    /**
     * Keeps a reference to newList itself, so the caller's later edits to it show up at the next
     * rebind.
     */
    fun setData(newList: ArrayList<TwoStringDisplay>) {
        l_data = newList
        notifyDataSetChanged()
    }

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val tv_name: TextView = v.findViewById(R.id.tv_item)
        val tv_subtext: TextView = v.findViewById(R.id.tv_itemPrice)
    }
}
