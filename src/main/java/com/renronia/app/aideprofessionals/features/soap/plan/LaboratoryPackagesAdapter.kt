/*
 * Lists lab packages by name and highlights each one whose name is in chosenLabs. Tapping a card
 * opens LabPackageInformationActivity for result under Constants.LAB_PACKAGE, passing the package
 * name, its tests and the current selection. setChosenLabs takes a new selection and redraws every
 * row.
 */
package com.renronia.app.aideprofessionals.features.soap.plan

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.data.Constants
import com.renronia.app.aideprofessionals.data.models.diagnostic.LabPackage

import java.util.ArrayList

class LaboratoryPackagesAdapter(var data: List<LabPackage>, val mContext: Context, private var chosenLabs: List<String>) :
    RecyclerView.Adapter<LaboratoryPackagesAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_lab_packages, parent, false))
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Swaps in the whole selection at once. The full refresh is needed because any row's highlight
     * may change, and matching is by exact package name.
     */
    fun setChosenLabs(chosen : List<String>) {
        chosenLabs = chosen
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tv_labPackages.text = data[position].package_name
        // Rows are recycled, so the else branch puts back the card's own background. Without it, a
        // reused card that was highlighted would stay highlighted.
        if (chosenLabs.contains(data[position].package_name)) {
            holder.cv_labPackages.setBackgroundResource(R.drawable.selected_item_highlight)
        } else {
            holder.cv_labPackages.background = holder.defaultBackground
        }
        holder.cv_labPackages.setOnClickListener {
            // The cast needs mContext to be an Activity, because the result has to come back to it
            // through startActivityForResult.
            val activity = mContext as Activity
            Log.e("labs", chosenLabs.toString()+ data[position].package_name)
            val intent1 = Intent(mContext, LabPackageInformationActivity::class.java)
            val bundle1 = Bundle()
            bundle1.putString("package_name", data[position].package_name)
            bundle1.putStringArrayList("package_tests", data[position].tests as ArrayList<String>)
            // Both lists go in as ArrayList extras, and these keys must match the ones the opened
            // activity reads.
            bundle1.putStringArrayList("chosen_tests", chosenLabs as ArrayList<String>)
            intent1.putExtras(bundle1)
            activity.startActivityForResult(
                intent1,
                Constants.LAB_PACKAGE
            )
        }
    }

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val tv_labPackages: TextView = v.findViewById(R.id.tv_labPackage)
        val cv_labPackages: CardView = v.findViewById(R.id.cv_labPackageItem)
        /**
         * Read when the holder is built, before any highlight is applied, so it holds the layout's
         * own background that is used to undo highlighting.
         */
        val defaultBackground = cv_labPackages.background
    }
}
