/*
 * Binds a list of Request records to transaction-history rows, one row per request. Each bind
 * fills the row's text fields: an optional day header, the schedule text with an appended time
 * range, a per-type description and a per-type fee total. The rest of the class serves that bind:
 * the display helpers write into the ViewHolder, and displaySchedule must run before
 * displayTimeRange, which appends to the same text view. Tapping a nursing-care or diagnostic row
 * opens TransactionHistoryBreakdown with the request as an extra. A skeleton loading overlay on
 * each row is finished one second after the bind.
 */
package com.renronia.app.aideprofessionals.ui.transaction_history

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.data.Constants
import com.renronia.app.aideprofessionals.data.models.Request
import com.renronia.app.aideprofessionals.helper.formatter.CurrencyFormatter
import com.renronia.app.aideprofessionals.helper.formatter.DateFormatter

import io.rmiri.skeleton.SkeletonGroup

import java.util.Date

import kotlin.math.roundToInt

class TransactionHistoryAdapter(val mContext: Context) : RecyclerView.Adapter<TransactionHistoryAdapter.ViewHolder>() {
    var l_history = ArrayList<Request>()
    /**
     * Holds the toString of the last schedule date shown with a day header; displaySchedule writes
     * it and setData resets it.
     */
    private var lastUniqueDate: String = "null"
    fun setData(requests: List<Request>) {
        lastUniqueDate = "null"
        // The cast keeps the caller's list instance, so a later addData also changes that list; a
        // List that is not an ArrayList makes the cast throw.
        l_history = requests as ArrayList<Request>
        notifyDataSetChanged()
    }

    /**
     * Appends to the backing list without notifying observers, so new rows show only after a later
     * notify call.
     */
    fun addData(requests: List<Request>) {
        l_history.addAll(requests)
    }

    /**
     * Looks up each row view once so binds reuse the references; tv_dateTime is backed by the
     * tv_timeRange view.
     */
    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val item: RelativeLayout = v.findViewById(R.id.rl_item)
        val ll_dateDay: LinearLayout = v.findViewById(R.id.ll_dateDay)
        val tv_shortDescription: TextView = v.findViewById(R.id.tv_shortDescription)
        val tv_day: TextView = v.findViewById(R.id.tv_day)
        val tv_date: TextView = v.findViewById(R.id.tv_date)
        val tv_dateTime: TextView = v.findViewById(R.id.tv_timeRange)
        val tv_totalFee: TextView = v.findViewById(R.id.tv_totalFee)
        val tv_paymentMethod: TextView = v.findViewById(R.id.tv_paymentMethod)
        val sk_group: SkeletonGroup = v.findViewById(R.id.sk_group)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_transaction_history, parent, false))
    }

    override fun getItemCount(): Int {
        return l_history.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val request = l_history[position]

        // The row date comes from updated_at, not the schedule fields; a string that
        // serverDateFormat cannot parse throws here.
        val schedule_from = DateFormatter.serverDateFormat.parse(request.updated_at)

        // hasImage decides whether this row shows the day and date header; a null value throws.
        val hasDate = request.hasImage!!

        displaySchedule(schedule_from, hasDate, holder)
        displayFee(request,holder)

        if (request.profile != null) {
            displayPatientProfile(request, holder)
        } else {
            holder.tv_shortDescription.text = "Unknown Patient"
        }

        // Must follow displaySchedule: it appends to the text that displaySchedule set, and
        // calling it first would leave the appended range to be overwritten.
        displayTimeRange(request.schedule_from, request.schedule_to, holder)
        // Every bind posts a new delayed task on the main thread; if the holder has been recycled
        // within the second, the task acts on the new row.
        Handler(Looper.getMainLooper()).postDelayed({
            holder.sk_group.finishAnimation()
        }, 1000)
        holder.item.setOnClickListener {
            request.type?.let { Log.e("type", it) }
            // Other request types ignore the tap apart from the type being logged.
            if (request.type == Constants.REQ_TYPE_NURSING_CARE || request.type == Constants.REQ_TYPE_DIAGNOSTIC|| request.type == Constants.REQ_TYPE_DIAGNOSTIC_M) {
                val intent = Intent(mContext, TransactionHistoryBreakdown::class.java)
                intent.putExtra(Constants.REQUEST, request)
                mContext.startActivity(intent)
            }
        }
    }

    /**
     * When the header is hidden, day and date are still set to empty strings, so a recycled row
     * never keeps an earlier header.
     */
    fun displaySchedule(scheduleFrom: Date, hasImage: Boolean, holder: ViewHolder) {
        var day = ""
        var date = ""
        if (hasImage) {
            lastUniqueDate = scheduleFrom.toString()
            day = DateFormatter.dayNameFormat.format(scheduleFrom)
            date = DateFormatter.dateOfMonthFormat.format(scheduleFrom)
            holder.ll_dateDay.visibility = View.VISIBLE
        } else {
            holder.ll_dateDay.visibility = View.GONE
        }
        holder.tv_day.text = day
        holder.tv_date.text = date
        holder.tv_dateTime.text = DateFormatter.nurseSchedFormat.format(scheduleFrom)

    }

    fun displayPatientProfile(request: Request, holder: ViewHolder) {
        val pprofile = request.profile
        // Each branch joins a type template with the profile's names; nursing care picks short
        // term only for NURSE_SHORT_TERM and long term for any other term, including null.
        val createFormat = if (request.type == Constants.REQ_TYPE_DOCTOR_VISIT) {
            Constants.DO_TMPL8 + "${pprofile?.first_name} ${pprofile?.last_name}"
        } else if (request.type == Constants.REQ_TYPE_VAX_B) {
            "${Constants.VAX_B_TEMPL8} for ${pprofile?.first_name} ${pprofile?.last_name}"
        } else if (request.type == Constants.REQ_TYPE_VAX_P) {
            "${Constants.VAX_P_TEMPL8} for ${pprofile?.first_name} ${pprofile?.last_name}"
        } else if (request.type == Constants.REQ_TYPE_VAX_A) {
            "${Constants.VAX_A_TEMPL8} for ${pprofile?.first_name} ${pprofile?.last_name}"
        } else if (request.type == Constants.REQ_TYPE_DIAGNOSTIC) {
            "${Constants.DIA_TEMPL8} ${pprofile?.first_name} ${pprofile?.last_name}"
        }else if (request.type == Constants.REQ_TYPE_DIAGNOSTIC_M) {
            "${Constants.DB_TEMPL8} ${pprofile?.first_name} ${pprofile?.last_name}"
        } else if (request.type == Constants.REQ_TYPE_PT) {
            "${Constants.PT_TEMPL8} ${pprofile?.first_name} ${pprofile?.last_name}"
        } else if (request.type == Constants.REQ_TYPE_NURSING_CARE) {
            val nurse = request.nursing_care
            if (
                nurse?.term == Constants.NURSE_SHORT_TERM
            ) {
                "Short term care for ${pprofile?.first_name} ${pprofile?.last_name}"
            } else {
                "Long term care for ${pprofile?.first_name} ${pprofile?.last_name}"
            }
        } else if (request.type == Constants.REQ_TYPE_PERSONAL_COACH) {
            "${properCase(request.personal_coach!![0]!!.test.toLowerCase())} for ${request.personal_coach[0]!!.quantity} pax"
        } else if (request.type == Constants.REQ_TYPE_COVID_TEST) {
            "${Constants.CT_TEMPL8} for ${pprofile?.first_name} ${pprofile?.last_name}"
        } else {
            "Unknown Request"
        }
        holder.tv_shortDescription.text = createFormat
    }
    /**
     * Writes tv_totalFee from fees when present; a row without fees shows "Not Specified".
     */
    fun displayFee(request:Request?, holder: TransactionHistoryAdapter.ViewHolder) {
        if(request?.fees!=null){
            var totalFee = 0.0
            val fees = request.fees
            if(fees.service_fee!=null){
                if(request.type == Constants.REQ_TYPE_DIAGNOSTIC || request.type == Constants.REQ_TYPE_NURSING_CARE){
                    if(request.type == Constants.REQ_TYPE_NURSING_CARE){
                        // Long-term care deducts 200 per scheduled day, otherwise a flat 200
                        val nurse = request.nursing_care
                        if(nurse?.term == Constants.NURSE_LONG_TERM){
                            // With a long-term request of three scheduled days, the total is
                            // service_fee minus 3 × AIDE_ADDITIONAL_FEE; a null schedule_multiple
                            // throws.
                            totalFee += (fees.service_fee - (Constants.AIDE_ADDITIONAL_FEE * request.nursing_care!!.schedule_multiple!!.size))
                        }else{
                            totalFee += (fees.service_fee - Constants.AIDE_ADDITIONAL_FEE)
                        }
                    }else{
                        totalFee += (fees.service_fee)
                    }
                }else{
                    if(request.type == Constants.REQ_TYPE_VAX_A || request.type == Constants.REQ_TYPE_VAX_P || request.type == Constants.REQ_TYPE_VAX_B){
                        // The rounded share is only logged; the total is service fee plus vaccine price
                        val aide_fee = ((fees.service_fee + fees.vaccine_price) * 0.16666)
                        if(aide_fee.toString().contains(".9") || aide_fee.toString().contains(".0")) {
                            val roundedAideFee = aide_fee.roundToInt().toDouble()
                            Log.e("PUPS AGAIN HAHA", roundedAideFee.toString())
                        }
                        totalFee += (fees.service_fee + fees.vaccine_price)
                    }else{
                        if(request.type == Constants.REQ_TYPE_COVID_TEST){
                            totalFee += (fees.service_fee)
                            // The mp_fee is added only when present, so a COVID test total is
                            // service_fee alone otherwise.
                            if(fees.mp_fee!=null){
                                totalFee += (fees.mp_fee!!)
                            }
                        }else{
                            totalFee += fees.service_fee
                        }

                    }
                }
            }
            val price =  mContext.getString(R.string.peso) + " " + CurrencyFormatter.getDisplay(totalFee)
            if(totalFee!=0.0){
                holder.tv_totalFee.text = price
            }else {
                holder.tv_totalFee.text = "Not Specified"
            }

        } else {
            holder.tv_totalFee.text = "Not Specified"
        }
        // Payment method is written on every path, including when fees are missing.
        holder.tv_paymentMethod.text = request?.payment_method
    }

    /**
     * Each argument is expected as a date and a time joined by a space; only the token after the
     * first space is parsed, and an argument with no space adds nothing.
     */
    fun displayTimeRange(str_from: String?, str_to: String?, holder: ViewHolder) {
        Log.e("W-T", "FROM : $str_from")
        Log.e("W-T", "TO   : $str_to")

        var time_displayed = ""

        if (str_from != null) {
            val split_from = str_from.split(" ")
            if (split_from.size > 1) {
                val from = DateFormatter.serverTimeFormat.parse(split_from[1])
                time_displayed += DateFormatter.requestTimeFormat.format(from)
            }
        }

        if (str_to != null) {
            val split_to = str_to.split(" ")
            if (split_to.size > 1) {
                val to = DateFormatter.serverTimeFormat.parse(split_to[1])
                time_displayed += " - " + DateFormatter.requestTimeFormat.format(to)
            }
        }
        // With both times present the text gains " from - to"; with only the end time it gains " -
        // to"; with neither it gains a single space.
        holder.tv_dateTime.append(" $time_displayed")
    }
    /**
     * Splits on single spaces and capitalizes each word, so "body weight" becomes "Body Weight";
     * the trailing space added by the loop is trimmed, while repeated spaces inside the text are
     * kept.
     */
    fun properCase(string: String): String {
        val mutableList: MutableList<String> = string.split(" ").toMutableList()
        var resulted_string = ""
        for(i in mutableList){
            resulted_string += i.capitalize() +" "
        }
        return resulted_string.trim()
    }

}
