package com.renronia.app.aideprofessionals.ui.request

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.LocationListener
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.data.Constants
import com.renronia.app.aideprofessionals.data.models.Request
import com.renronia.app.aideprofessionals.data.models.vaccine_breakdown.VaccineBreakDown
import com.renronia.app.aideprofessionals.features.vaccine_breakdown.VaccinePriceBreakdownActivity
import com.renronia.app.aideprofessionals.helper.formatter.CurrencyFormatter
import com.renronia.app.aideprofessionals.helper.formatter.DateFormatter
import com.renronia.app.aideprofessionals.helper.internet_connectivity.BaseActivity
import faranjit.currency.edittext.CurrencyEditText
import io.reactivex.disposables.CompositeDisposable

class RequestActivity : BaseActivity(), LocationListener{
    var request: Request? = null
    private var convoId: String? = null
    private var vaccineNames: ArrayList<String>? = null
    private var breakdownList: ArrayList<VaccineBreakDown> = arrayListOf()

    lateinit var mContext: Context


    lateinit var do_schedFrom: String
    lateinit var do_schedTo: String
    private val cd =  CompositeDisposable()

    var isPatientSeniorPwd = false


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode == 1){
            if(resultCode == Activity.RESULT_OK) {
                // A RESULT_OK reply on code 1 is assumed to carry an Intent. Only convo_id itself
                // may be null.
                convoId = data!!.getStringExtra("convo_id")
                Log.e("convo_id2", "convoid: $convoId")
                // A non-empty id means a conversation exists, so the unread badge and the icon
                // tint are cleared.
                if (convoId != null && !convoId.equals("")) {
                    findViewById<TextView>(R.id.tv_conversation).text = "View conversation"
                    findViewById<TextView>(R.id.tv_unreadCount).visibility = View.GONE
                    findViewById<ImageView>(R.id.iv_message).colorFilter = null
                } else {
                    findViewById<TextView>(R.id.tv_conversation).text = "Start a conversation"
                }
            }
        }

        if(requestCode == 2){
            if(resultCode == Activity.RESULT_OK) {
                // Both dates are required on RESULT_OK. A missing extra throws before the lateinit
                // fields are set.
                do_schedFrom = data!!.getStringExtra("dateFrom")!!
                do_schedTo = data.getStringExtra("dateTo")!!
                Log.e("sched", "$do_schedFrom $do_schedTo")
                // Empty strings are treated as "no new schedule", and the reschedule views are
                // left untouched.
                if (do_schedFrom != "" && do_schedTo != "") {

                    findViewById<RelativeLayout>(R.id.rl_resched_accepted).visibility = View.INVISIBLE
                    findViewById<TextView>(R.id.tv_reschedule).visibility = View.GONE
                    findViewById<CardView>(R.id.cv_resched2).visibility = View.VISIBLE
                    findViewById<CardView>(R.id.cv_resched).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_reschedule).visibility = View.VISIBLE
                    // mContext is lateinit and must be assigned before any result arrives, or this
                    // throws.
                    findViewById<TextView>(R.id.tv_schedule).setTextColor(ContextCompat.getColor(mContext, R.color.request_horiz))


                    // The strings must match serverDateTimeFormat, or parse throws. They are shown
                    // as "date, start - end" with lowercase times.
                    val dFrom = DateFormatter.serverDateTimeFormat.parse(do_schedFrom)!!
                    val dTo = DateFormatter.serverDateTimeFormat.parse(do_schedTo)!!

                    val dateStr = "${DateFormatter.requestDateFormat.format(dFrom)}, ${DateFormatter.requestTimeFormat.format(dFrom).toLowerCase()} - ${DateFormatter.requestTimeFormat.format(dTo).toLowerCase()}"
                    findViewById<TextView>(R.id.tv_reschedDate).text = dateStr
                }
            }
        }

        if (requestCode == 33) {
            if (resultCode == Activity.RESULT_OK) {
                Log.e("onActivityRes", "here in result.")

                // The list is replaced wholesale rather than merged, so each edit from the
                // breakdown screen overwrites the previous one.
                breakdownList.clear()
                // The breakdown list is required on RESULT_OK. A missing extra throws here, after
                // breakdownList has already been cleared.
                breakdownList.addAll(data?.getParcelableArrayListExtra("breakdown_list")!!)

                findViewById<LinearLayout>(R.id.ll_priceBreakdown).visibility = View.GONE

                // Both vaccination request types branch on the senior/PWD flag. Every other type
                // always gets the normal breakdown with the fee.
                if (request?.type.equals(Constants.REQ_TYPE_VAX_P) || request?.type.equals(Constants.REQ_TYPE_VAX_A)) {

                    // Senior citizen / PWD patients get the possible breakdown without a fee
                    if (isPatientSeniorPwd) {
                        displayPossibleBreakdown(0.0)
                    }
                    else {
                        initDropBreakdown()
                    }
                } else {
                    initDropBreakdown()
                }
            }
        }
    }

    private fun initDropBreakdown(){
        Log.e("onActivityRes", "initDropBreakdown() called")
        findViewById<LinearLayout>(R.id.ll_priceBreakdown).visibility = View.GONE
        findViewById<View>(R.id.dropBreakdown).visibility = View.VISIBLE
        // With an empty breakdownList every total, the fee included, stays 0.0.
        var totalProFee = 0.0
        var totalVaccineFee = 0.0

        for (item in breakdownList) {
            // Every item must carry both fees. A null vaccine_fee or pro_fee throws.
            totalVaccineFee += item.vaccine_fee!!
            totalProFee += item.pro_fee!!
        }

        // The maintenance fee is 20% of both the professional and vaccine fees
        val maintenanceFee = (totalProFee * 0.2) + (totalVaccineFee * 0.2)
        val subtotalFee = totalProFee + totalVaccineFee
        // netEarning includes the 20% fee, and it is what tvTotalPrice shows as the total. The
        // "Net Earning" row shows finalFee instead.
        val netEarning = subtotalFee + maintenanceFee
        // Adding maintenanceFee to get netEarning and subtracting it again leaves finalFee equal
        // to subtotalFee. E.g. pro 500 and vaccine 1000 give subtotal 1500, maintenance 300,
        // netEarning 1800, finalFee 1500.
        val finalFee = netEarning - maintenanceFee

        findViewById<CurrencyEditText>(R.id.cet_vaccinePrice).setText(
            CurrencyFormatter.getDisplay(
                totalVaccineFee
            )
        )
        findViewById<CurrencyEditText>(R.id.cet_fee).setText(
            CurrencyFormatter.getDisplay(
                totalProFee
            )
        )

        val dropBreakdown =
            findViewById<View>(R.id.dropBreakdown).findViewById<LinearLayout>(R.id.dropBreakdownContent)
        val priceBreakdown =
            findViewById<View>(R.id.dropBreakdown).findViewById<LinearLayout>(R.id.ll_priceBreakdownInfo)
        val dropBreakdownAction =
            findViewById<View>(R.id.dropBreakdown).findViewById<ImageView>(R.id.iv_arrow)
        val tvViewBreakdown =
            findViewById<View>(R.id.dropBreakdown).findViewById<TextView>(R.id.tv_viewVaccineList)
        val tvTotalPrice =
            findViewById<View>(R.id.dropBreakdown).findViewById<TextView>(R.id.tv_totalPrice)


        dropBreakdownAction.setOnClickListener(
            DropBreakdownClickListener(
                dropBreakdown,
                dropBreakdownAction
            )
        )

        tvTotalPrice.text = "${mContext.getString(R.string.peso)} ${
            CurrencyFormatter.getDisplay(netEarning)
        }"

        tvViewBreakdown.visibility = View.VISIBLE
        tvViewBreakdown.setOnClickListener {
            val intent = Intent(mContext, VaccinePriceBreakdownActivity::class.java)
            intent.putExtra("start_from", "breakdown")
            intent.putParcelableArrayListExtra("breakdown_list", breakdownList)

            // The request's own vaccine list wins when present. Otherwise the locally held
            // vaccineNames are sent, which must then be non-null for the cast.
            if (request?.vaccination?.vaccines == null || request?.vaccination?.vaccines!!.isEmpty()) {
                intent.putExtra("vaccines", vaccineNames as ArrayList<String>)
            } else {
                intent.putExtra("vaccines", request?.vaccination!!.vaccines as ArrayList<String>)
            }

            intent.putExtra("request_type", request?.type)
            // The flag is true only when administration_only is exactly 0. A null vaccination also
            // yields false.
            intent.putExtra("vaccine_supply", request?.vaccination?.administration_only == 0)

            // Code 33 routes the edited list back into onActivityResult, which rebuilds this
            // breakdown.
            startActivityForResult(
                intent,
                33
            )
        }

        // Rows are cleared before re-adding, so repeated calls don't duplicate the breakdown
        // lines.
        priceBreakdown.removeAllViewsInLayout()
        insertBreakdownItem(
            "Total Vaccine Price",
            "${mContext.getString(R.string.peso)} ${
                CurrencyFormatter.getDisplay(
                    totalVaccineFee
                )
            }", null, priceBreakdown
        )
        insertBreakdownItem(
            "Total Professional Fee",
            "+ ${mContext.getString(R.string.peso)} ${
                CurrencyFormatter.getDisplay(
                    totalProFee
                )
            }", null, priceBreakdown
        )
        insertBreakdownItem(
            "Subtotal",
            "${mContext.getString(R.string.peso)} ${
                CurrencyFormatter.getDisplay(
                    subtotalFee
                )
            }", null, priceBreakdown
        )
        insertBreakdownItem(
            "AIDE Maintenance Fee(20%)",
            "+ ${mContext.getString(R.string.peso)} ${
                CurrencyFormatter.getDisplay(
                    maintenanceFee
                )
            }", "red", priceBreakdown
        )
        insertBreakdownItem(
            "Net Earning",
            "${mContext.getString(R.string.peso)} ${
                CurrencyFormatter.getDisplay(
                    finalFee
                )
            }", "blue", priceBreakdown
        )
    }



    override fun onDestroy() {
        super.onDestroy()

        // clear() drops pending subscriptions and dispose() then rejects any added later.
        cd.clear()
        cd.dispose()
    }





}
