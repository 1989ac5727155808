package com.renronia.app.aideprofessionals.ui.request

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.data.models.request_types.MultipleVaccination

/**
 * Lists patients with their vaccine names, numbering consecutive entries of the same vaccine as
 * #1, #2 and so on.
 */
class MultipleVaccinesPatientsAdapter(private val mContext: Context, private val mData: List<MultipleVaccination>) :
    RecyclerView.Adapter<MultipleVaccinesPatientsAdapter.ViewHolder>() {

    private val mInflater: LayoutInflater = LayoutInflater.from(mContext)
    private var lastVaccine = ""
    private var lastNumber = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = mInflater.inflate(R.layout.item_multiple_vaccine_patient_review, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mData[position]
        // The count resets to 1 whenever the name differs from the list item just before, compared
        // ignoring case, so "Flu", "flu", "MMR" shows #1, #2, #1. The count follows list position,
        // so a row shows the same number however often it is rebound.
        lastNumber = 1
        var previous = position - 1
        while (previous >= 0 && data.vaccine_name.equals(mData[previous].vaccine_name, true)) {
            lastNumber++
            previous--
        }
        holder.tv_age.setText(data.age + " old")
        holder.tv_patientName.setText(data.patient_name)
        holder.tv_vaccineName.setText(data.vaccine_name + " #" + lastNumber)
        // Stored after the text is set, as the name of the most recently bound row.
        lastVaccine = data.vaccine_name
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var tv_vaccineName: TextView
        internal var tv_patientName: TextView
        internal var tv_age: TextView

        init {
            tv_vaccineName = itemView.findViewById(R.id.tv_vaccineName)
            tv_patientName = itemView.findViewById(R.id.tv_patientName)
            tv_age = itemView.findViewById(R.id.tv_age)
        }
    }
}
