/*
 * Shows a read-only list of test names, one TextView row per string, inside the package dialog
 * built by LabPackagesAdapter.createDialog.
 */
package com.renronia.app.aideprofessionals.features.diagnostic

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.renronia.app.aideprofessionals.R

class TestAdapter(val tests: List<String>?, val mContext: Context) :
    RecyclerView.Adapter<TestAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_package_test, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        // A null list gives zero rows, so onBindViewHolder is never called with a null list.
        return tests?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        tests?.let { holder.tv_test.text = it[position] }
    }

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val tv_test: TextView = v.findViewById(R.id.tv_test)
    }
}
