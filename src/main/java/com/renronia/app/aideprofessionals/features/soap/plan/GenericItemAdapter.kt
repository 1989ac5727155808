/*
 * Lists names as tappable rows for two picking screens and records picks in a shared chosenTest
 * list. Rows whose name is already in chosenTest are drawn in a muted color. Tapping a name that
 * is not yet chosen adds it. Tapping a chosen name asks for confirmation and, on Yes, removes it.
 * After either change, the whole list goes back as the hosting activity's RESULT_OK result and the
 * activity finishes. The type of mContext decides the result key: "individual_test_list" or
 * "chosen_imaging_list". filterList replaces the shown names for searching and leaves the
 * selection unchanged.
 */
package com.renronia.app.aideprofessionals.features.soap.plan

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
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

/**
 * chosenTest is changed in place, so the caller's list object sees every add and remove. data is
 * the list currently shown and is replaced by filterList. mContext must be an Activity because
 * onBindViewHolder casts it.
 */
class GenericItemAdapter(var data: List<String>, val mContext: Context,var chosenTest: MutableList<String>) :
    RecyclerView.Adapter<GenericItemAdapter.ViewHolder>() {

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        /**
         * The row reuses the item_profession layout and its tv_profession text view.
         */
        val tv_packageInclusion = v.findViewById<TextView>(R.id.tv_profession)!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_profession, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val activity = mContext as Activity
        holder.tv_packageInclusion.text = data[position]
        // The color is set in both branches because recycled holders would otherwise keep the
        // previous row's color.
        if(chosenTest.contains(data[position])){//already chosen test
            holder.tv_packageInclusion.setTextColor(ContextCompat.getColor(mContext,R.color.bottom_nav_unselected_text))
        }
        else{ //not chosen test
            holder.tv_packageInclusion.setTextColor(ContextCompat.getColor(mContext,android.R.color.black))
        }

        // data[position] is read at tap time. Because filterList rebinds every row, positions
        // match whatever list data holds.
        holder.tv_packageInclusion.setOnClickListener {
            // Only these two host types react to taps; in any other activity a tap does nothing.
            if(mContext is IndividualTestActivity){
                if(!chosenTest.contains(data[position])){//not already chosen test
                    chosenTest.add(data[position])
                    val intent = Intent(mContext,LabRequestActivity::class.java)
                    // The full selection is returned, not just the new name. The cast requires
                    // chosenTest to be an ArrayList at runtime.
                    intent.putExtras(Bundle().apply { putStringArrayList("individual_test_list",chosenTest as ArrayList<String>) })
                    (mContext as Activity).setResult(Activity.RESULT_OK,intent)
                    (mContext as Activity).finish()
                }else{//already chosen test
                    val builder = AlertDialog.Builder(mContext,R.style.AlertDialogStyle).setMessage("Already in the list, do you want to delete it?")
                    // One listener serves both buttons and tells them apart by the which argument.
                    val listener = DialogInterface.OnClickListener(
                            fun(dialog: DialogInterface, which: Int) {
                                when (which) {
                                    DialogInterface.BUTTON_NEGATIVE -> {
                                        // No only closes the dialog; the selection and the screen
                                        // stay as they were.
                                        dialog.dismiss()
                                    }
                                    DialogInterface.BUTTON_POSITIVE -> {
                                        // Through this adapter a name is added only when absent,
                                        // so it appears at most once and this removes it fully.
                                        chosenTest.remove(data[position])

                                        val intent = Intent(mContext,LabRequestActivity::class.java)
                                        intent.putExtras(Bundle().apply { putStringArrayList("individual_test_list",chosenTest as ArrayList<String>) })
                                        (mContext as Activity).setResult(Activity.RESULT_OK,intent)
                                        (mContext as Activity).finish()
                                    }
                                }
                            })
                    builder.setPositiveButton("Yes", listener)
                    builder.setNegativeButton("No", listener)
                    val dialog: AlertDialog = builder.create()
                    dialog.show()
                }
            }
            else if(mContext is ImagingRequestActivity){
                // Same add/confirm-remove flow as above, but the result uses the
                // "chosen_imaging_list" key.
                if(!chosenTest.contains(data[position])){//not already chosen test
                    chosenTest.add(data[position])
                    val intent = Intent(mContext,PlanActivity::class.java)
                    intent.putExtras(Bundle().apply { putStringArrayList("chosen_imaging_list",chosenTest as ArrayList<String>) })
                    (mContext as Activity).setResult(Activity.RESULT_OK,intent)
                    (mContext as Activity).finish()
                }else{//already chosen test
                    val builder = AlertDialog.Builder(mContext,R.style.AlertDialogStyle).setMessage("Already in the list, do you want to delete it?")
                    val listener = DialogInterface.OnClickListener(
                        fun(dialog: DialogInterface, which: Int) {
                            when (which) {
                                DialogInterface.BUTTON_NEGATIVE -> {
                                    dialog.dismiss()
                                }
                                DialogInterface.BUTTON_POSITIVE -> {
                                    chosenTest.remove(data[position])

                                    val intent = Intent(mContext,PlanActivity::class.java)
                                    intent.putExtras(Bundle().apply { putStringArrayList("chosen_imaging_list",chosenTest as ArrayList<String>) })
                                    (mContext as Activity).setResult(Activity.RESULT_OK,intent)
                                    (mContext as Activity).finish()
                                }
                            }
                        })
                    builder.setPositiveButton("Yes", listener)
                    builder.setNegativeButton("No", listener)
                    val dialog: AlertDialog = builder.create()
                    dialog.show()
                }
            }
        }
    }

    /**
     * Swaps in the filtered names and redraws every row. Because chosenTest is untouched, colors
     * still show the selection. For example, filtering ["CBC", "Urinalysis"] to ["CBC"] leaves one
     * row, muted if CBC was already chosen.
     */
    fun filterList(filteredNames: ArrayList<String>){
        Log.e("edit2","called")
        data = filteredNames
        Log.e("edit2",filteredNames.toString())
        notifyDataSetChanged()
    }

}
