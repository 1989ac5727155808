/*
 * Binds a list of MultipleDiagnostic records into rows that show each patient's name, gender
 * initial and age, followed by the combined lab packages and individual tests. Each row's views
 * are looked up once in ViewHolder and filled in onBindViewHolder, and setData replaces the whole
 * list and redraws every row.
 */
package com.renronia.app.aideprofessionals.ui.request

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.api.AideProApi
import com.renronia.app.aideprofessionals.data.models.request_types.MultipleDiagnostic
import com.renronia.app.aideprofessionals.helper.formatter.DateFormatter
import com.renronia.app.aideprofessionals.helper.formatter.StringArrayFormatter

import io.reactivex.disposables.CompositeDisposable

class MultiplePatientDialogDIAdapter(var patients: List<MultipleDiagnostic>, val mContext: Context, val cd: CompositeDisposable, val apiCommon: AideProApi?):
    RecyclerView.Adapter<MultiplePatientDialogDIAdapter.ViewHolder>() {

    /**
     * Replaces the list reference and rebinds every visible row, with no per-item change
     * animation.
     */
    fun setData(patients: List<MultipleDiagnostic>) {
        this.patients = patients
        notifyDataSetChanged()
    }

    /**
     * Both text views are looked up once per inflated row, so binding only sets text.
     */
    class ViewHolder(v: View): RecyclerView.ViewHolder(v){
        val tv_patientName: TextView = v.findViewById<TextView>(R.id.tv_patientName)!!
        val tv_test: TextView = v.findViewById<TextView>(R.id.tv_test)!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(mContext).inflate(R.layout.item_patient_profile_dialog, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = patients[position]

        // Shows first letter of gender and computed age, e.g. "Ana Cruz | F, 30"; a null gender or
        // null bday throws here, an empty gender shows no initial.
        holder.tv_patientName.text = "${item.patient} ${item.last_name} | ${item.gender!!.take(1)}, ${DateFormatter.getAge(item.bday!!)}"

        // Packages are listed before individual tests, each keeping its own order.
        val list = ArrayList<String>()
        list.addAll(item.lab_packages!!)
        list.addAll(item.individual_test!!)

        // StringArrayFormatter turns the merged list into the single display string.
        holder.tv_test.text = StringArrayFormatter(list).getDisplayForText()
    }

    override fun getItemCount() = patients.size
}
