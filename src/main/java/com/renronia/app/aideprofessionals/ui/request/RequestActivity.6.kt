package com.renronia.app.aideprofessionals.ui.request

import android.content.Context
import android.content.Intent
import android.location.LocationListener
import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.data.Constants
import com.renronia.app.aideprofessionals.data.models.Request
import com.renronia.app.aideprofessionals.data.models.vaccine_breakdown.VaccineBreakDown
import com.renronia.app.aideprofessionals.features.vaccine_breakdown.VaccinePriceBreakdownActivity
import com.renronia.app.aideprofessionals.helper.formatter.CurrencyFormatter.Companion.getDisplay
import com.renronia.app.aideprofessionals.helper.internet_connectivity.BaseActivity
import com.renronia.app.aideprofessionals.helper.request.RequestHelper
import faranjit.currency.edittext.CurrencyEditText
import net.cachapa.expandablelayout.ExpandableLayout

class RequestActivity : BaseActivity(), LocationListener {


    /**
     * Displays the possible payment breakdown
     */
    private fun displayPossibleBreakdown(mpFeeInput: Double) {
        // All rows are shown first. Each branch then hides what it does not use, and the else
        // branch hides the whole card.
        findViewById<CardView>(R.id.cv_feeBreakdown).visibility = View.VISIBLE
        findViewById<View>(R.id.ll_mpFee).visibility = View.VISIBLE
        findViewById<View>(R.id.ll_maintenanceFee).visibility = View.VISIBLE
        findViewById<View>(R.id.ll_netEarning).visibility = View.VISIBLE
        findViewById<View>(R.id.v_sumLine).visibility = View.VISIBLE
        findViewById<View>(R.id.ll_paymentBreakdownHeader).visibility = View.VISIBLE

        when {
            // request must be set before this is called, or the !! throws.
            request!!.type == Constants.REQ_TYPE_DOCTOR_VISIT -> {
                var subAmount: Double
                var netEarnings: Double
                var totalAmount: Double
                val maintenanceFee = RequestHelper.maintenanceFee(mpFeeInput)
                var seniorDiscount = 0.0

                // The discount base is the fee after the maintenance fee comes out. The senior or
                // PWD 20% is taken from this reduced amount, not from mpFeeInput.
                totalAmount = mpFeeInput - maintenanceFee
                if (isPatientSeniorPwd) {
                    // sub total amount
                    findViewById<View>(R.id.subTotalViews).visibility = View.VISIBLE
                    // This is 20% of the post-maintenance amount. For example, a maintenanceFee of
                    // 100.0 on an input of 1000.0 leaves 900.0, a discount of 180.0 and net
                    // earnings of 720.0.
                    seniorDiscount = totalAmount * 0.2
                }

                subAmount = totalAmount - seniorDiscount
                var str2 = getString(R.string.peso) + " " + getDisplay(seniorDiscount)
                var str3 = getString(R.string.peso) + " " + getDisplay(totalAmount)
                // tv_subTotalAmount shows the amount before the discount, while the vaccine branch
                // shows the amount after it.
                findViewById<TextView>(R.id.tv_subTotalAmount).text = str3
                findViewById<TextView>(R.id.tv_senPwdAmount).text = str2

                // net amount
                netEarnings = subAmount

                str2 = getString(R.string.peso) + " " + getDisplay(netEarnings)
                str3 = "- " + getString(R.string.peso) + " " + getDisplay(maintenanceFee)
                findViewById<TextView>(R.id.tv_maintenanceFee).text = str3
                findViewById<TextView>(R.id.tv_netEarning).text = str2
                findViewById<TextView>(R.id.tv_mpFee).text = "${mContext.getString(R.string.peso)} ${getDisplay(mpFeeInput)}"
            }
            request!!.type == Constants.REQ_TYPE_VAX_A || request!!.type == Constants.REQ_TYPE_VAX_P  -> {

                findViewById<TextView>(R.id.tv_mpFeeLabel).text = "Total PF and Vaccine"
                //hide
                findViewById<View>(R.id.v_sumLine).visibility = View.GONE
                findViewById<View>(R.id.ll_subTotal).visibility = View.GONE
                // This visibility is overridden further down, and the maintenance fee row ends up
                // hidden for vaccine requests.
                findViewById<View>(R.id.ll_maintenanceFee).visibility = View.VISIBLE

                var senPwdAmount = 0.0
                var netEarnings: Double
                var grandTotal: Double
                var totalVaxFee = 0.0
                // The doctor's own fee input is the starting sum, and each breakdown's pro_fee is
                // added to it.
                var totalProFee = mpFeeInput

                for (breakdown in breakdownList) {
                    //Add vaccine and professional fees
                    totalVaxFee += breakdown.vaccine_fee!!
                    totalProFee += breakdown.pro_fee!!
                }
                grandTotal = totalVaxFee + totalProFee
                findViewById<CurrencyEditText>(R.id.cet_vaccinePrice).setText(getDisplay(totalVaxFee))
                findViewById<CurrencyEditText>(R.id.cet_fee).setText(getDisplay(totalProFee))

                if(isPatientSeniorPwd) {
                    // The discount is 20% of grandTotal, vaccine fees included. For example,
                    // vaccines 1000.0 plus fees 500.0 give a grandTotal of 1500.0, a discount of
                    // 300.0 and a net of 1200.0.
                    senPwdAmount = grandTotal * 0.2 // 20%
                    findViewById<View>(R.id.subTotalViews).visibility = View.VISIBLE
                    findViewById<View>(R.id.ll_subTotal).visibility = View.GONE
                }

                // totalVaxFee is reused here to hold the discounted grand total, no longer the
                // vaccine sum. It is set on cet_vaccinePrice above, before this reassignment.
                totalVaxFee = grandTotal - senPwdAmount


                // ---- Formatted----------
                val str2 = getString(R.string.peso) + " " + getDisplay(senPwdAmount)
                val str3 = getString(R.string.peso) + " " + getDisplay(totalVaxFee)
                findViewById<TextView>(R.id.tv_subTotalAmount).text = str3
                findViewById<TextView>(R.id.tv_senPwdAmount).text = str2


                netEarnings = totalVaxFee - 0.0 // net amount
                val str = getString(R.string.peso) + " " + getDisplay(netEarnings)
                findViewById<TextView>(R.id.tv_netEarning).text = str
                findViewById<TextView>(R.id.tv_mpFee).text = "${getString(R.string.peso)} ${getDisplay(grandTotal)}"
                // hide
                findViewById<View>(R.id.ll_maintenanceFee).visibility = View.GONE

                // show view breakdown
                findViewById<TextView>(R.id.tv_viewVaccineList2).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_viewVaccineList2).setOnClickListener {
                    val intent = Intent(mContext, VaccinePriceBreakdownActivity::class.java)
                    intent.putExtra("start_from", "breakdown")
                    intent.putParcelableArrayListExtra("breakdown_list", breakdownList)

                    // When the request has no vaccine list, the names stored in vaccineNames are
                    // sent instead. The cast throws if vaccineNames is null.
                    if (request?.vaccination?.vaccines.isNullOrEmpty()) intent.putExtra("vaccines", vaccineNames as ArrayList<String>)
                    else intent.putExtra("vaccines", request?.vaccination?.vaccines as ArrayList<String>)
                    intent.putExtra("request_type", request?.type)
                    // This is true only when administration_only is present and equals 0.
                    intent.putExtra("vaccine_supply", request?.vaccination?.administration_only != null && request?.vaccination?.administration_only == 0)
                    // Request code 33 identifies this launch when the result comes back.
                    startActivityForResult(intent, 33)
                }
            }
            else -> {
                // hide view
                findViewById<CardView>(R.id.cv_feeBreakdown).visibility = View.GONE
            }
        }

        //show expandablelayout
        findViewById<ExpandableLayout>(R.id.el_breakdown).expand()
    }

    private var vaccineNames: ArrayList<String>? = null

    private var breakdownList: ArrayList<VaccineBreakDown> = ArrayList()

    var request: Request? = null

    var isPatientSeniorPwd = false

    internal fun addMaintenanceVax(): ArrayList<VaccineBreakDown> {
        val list: ArrayList<VaccineBreakDown> = ArrayList()
        for (breakdown in breakdownList) {
            // Each fee is raised by 20% of itself, e.g. pro_fee 500.0 becomes 600.0. The objects
            // in breakdownList are changed in place, so calling this twice compounds the raise
            // (500 -> 600 -> 720).
            breakdown.pro_fee = breakdown.pro_fee!! * 0.2 + breakdown.pro_fee!!
            breakdown.vaccine_fee = breakdown.vaccine_fee!! * 0.2 + breakdown.vaccine_fee!!
            list.add(breakdown)
        }
        return list
    }

    lateinit var mContext: Context
}
