/*
 * Reads the lab packages stored on RequestActivity and builds a list of partner names without
 * duplicates, in the order they are first seen. The partner spinner is then wired to price the
 * offer by the chosen partner. The activity's computeLabFee does the pricing; this class only
 * stores the results in labTotalFee and totalFee and writes them to two TextViews.
 */
package com.renronia.app.aideprofessionals.ui.request

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView

import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.helper.formatter.CurrencyFormatter

/**
 * Runs once the lab package and individual test calls have had time to answer: fills the lab
 * partner spinner with every partner named in labPartners. Picking a partner sets the lab price
 * from that partner's prices and rebuilds the total the offer is sent with.
 */
internal class LabPackagesDelayedRunnable(private val activity: RequestActivity) : Runnable {
    override fun run() {
        // Cleared first, so running this again never duplicates names.
        activity.labPartnersNames.clear()
        for (labPackage in activity.labPartners) {
            // Packages with no partner list, and partners with no name, are skipped.
            for (partner in labPackage.lab_partners ?: continue) {
                val name = partner.lab_partner ?: continue
                if (!activity.labPartnersNames.contains(name)) activity.labPartnersNames.add(name)
            }
        }

        val spinner = activity.findViewById<Spinner>(R.id.sp_labPartner)
        spinner.adapter = ArrayAdapter(activity.mContext, android.R.layout.simple_spinner_dropdown_item, activity.labPartnersNames)
        // A Spinner also reports its initial selection. When the list is not empty, the first
        // partner's prices are therefore applied without a tap.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // Same sum as displaySpecifics: med tech fee + lab price + additional services.
                activity.labTotalFee = activity.computeLabFee(activity.labPartnersNames[position])
                // For example, a home service fee of 500, a lab fee of 1200 and extras of 300 give
                // 2000. This throws if the request, its fees or the home service fee is null.
                activity.totalFee = activity.request!!.fees!!.home_service_fee!! + activity.labTotalFee + activity.labExtraFee
                activity.findViewById<TextView>(R.id.tv_mpFee).text =
                    "${activity.getString(R.string.peso)} ${CurrencyFormatter.getDisplay(activity.labTotalFee)}"
                activity.findViewById<TextView>(R.id.tv_netEarning).text = CurrencyFormatter.getDisplay(activity.totalFee)
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        }
    }
}
