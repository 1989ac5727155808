/*
 * Lists medicines by generic name and lets a PrescriptionActivity host add or remove them from a
 * prescription. The prescription is kept in four parallel lists, where one index describes one
 * medicine. Names already in genericNameList are drawn dimmed. Tapping a new name asks the
 * activity to show its dosage card. Tapping a name already listed asks whether to delete it; on
 * Yes, that index is removed from all four lists, the lists are returned as the activity result,
 * and the activity finishes.
 */
package com.renronia.app.aideprofessionals.features.soap.plan

import android.app.Activity
import android.content.DialogInterface
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.data.models.soap.Medicines

import java.util.ArrayList

class MedicineItemAdapter(var data: List<Medicines>, val mContext: Context, var genericNameList: MutableList<String>, var dosageList: MutableList<String>, var frequencyList: MutableList<String>, var durationList: MutableList<String>) :
    RecyclerView.Adapter<MedicineItemAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return MedicineItemAdapter.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_profession, parent, false))
    }

    override fun getItemCount(): Int {
        Log.e("medsSize", data.size.toString())
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.assessment.text = data[position].generic_name
        Log.e("meds", data[position].generic_name)
        // The colour is set in both branches because holders are recycled. A reused row for a name
        // not yet prescribed must go back to black.
        if (genericNameList.contains(data[position].generic_name)) {
            holder.assessment.setTextColor(ContextCompat.getColor(mContext, R.color.bottom_nav_unselected_text))
        } else {
            holder.assessment.setTextColor(ContextCompat.getColor(mContext, android.R.color.black))
        }
        holder.assessment.setOnClickListener{
            // Taps do nothing unless the host is a PrescriptionActivity. This check also
            // smart-casts mContext, so makeDosageCardVisible, setResult and finish can be called
            // on it.
            if (mContext is PrescriptionActivity) {
                if (!genericNameList.contains(data[position].generic_name)) {
                    mContext.makeDosageCardVisible(data[position].generic_name)
                } else {
                    // lateinit lets the No handler refer to the dialog, which only exists once
                    // create() runs below.
                    lateinit var dialog: AlertDialog
                    val builder: AlertDialog.Builder = AlertDialog.Builder(mContext, R.style.AlertDialogStyle)
                        .setMessage("Already in the list, do you want to delete it?")
                    val dialogClickListener = object : DialogInterface.OnClickListener {
                        override fun onClick(dialogInterface: DialogInterface?, which: Int) {
                            when (which) {
                                DialogInterface.BUTTON_POSITIVE -> {
                                    // These three removals must run before genericNameList.remove,
                                    // because each one looks up the index by name. For example,
                                    // with names [A, B, C] and B tapped, index 1 is dropped from
                                    // the dosage, frequency and duration lists, then B itself,
                                    // leaving all four lists at size 2. If the name were removed
                                    // first, indexOf would return -1 and removeAt would fail.
                                    dosageList.removeAt(genericNameList.indexOf(data[position].generic_name))
                                    frequencyList.removeAt(genericNameList.indexOf(data[position].generic_name))
                                    durationList.removeAt(genericNameList.indexOf(data[position].generic_name))
                                    genericNameList.remove(data[position].generic_name)
                                    val returnIntent = Intent(mContext, PlanActivity::class.java)
                                    val bundle = Bundle()
                                    bundle.putStringArrayList(
                                        "generic_name_list",
                                        genericNameList as ArrayList<String>
                                    )
                                    bundle.putStringArrayList("dosage_list", dosageList as ArrayList<String>)
                                    bundle.putStringArrayList("frequency_list", frequencyList as ArrayList<String>)
                                    bundle.putStringArrayList("duration_list", durationList as ArrayList<String>)
                                    returnIntent.putExtras(bundle)
                                    // setResult hands the updated lists, with RESULT_OK, back to
                                    // whichever activity started this one for result. The screen
                                    // then closes.
                                    mContext.setResult(Activity.RESULT_OK, returnIntent)
                                    mContext.finish()
                                }
                                DialogInterface.BUTTON_NEGATIVE -> {
                                    dialog.dismiss()
                                }
                            }
                        }
                    }
                    builder.setPositiveButton("Yes", dialogClickListener)
                    builder.setNegativeButton("No", dialogClickListener)
                    dialog = builder.create()
                    dialog.show()
                }
            }
        }
    }

    /**
     * Replaces only the items shown and redraws them all. The prescription lists stay as they are,
     * so the dimming still follows genericNameList.
     */
    fun filterList(filteredNames: ArrayList<Medicines>) {
        Log.e("edit2", "called")
        this.data = filteredNames
        Log.e("edit2", filteredNames.toString())
        notifyDataSetChanged()
    }

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val assessment: TextView = v.findViewById(R.id.tv_profession)

    }
}
