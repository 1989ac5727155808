/*
 * Shows a patient's past service requests as rows, each with the service label, the update date
 * and a peso total. The owner passes in the rows with setData, or appends to them with addData,
 * and a click on a row goes to the ItemClickListener. For each row, onBindViewHolder reads the
 * date, then builds the fee with displayFee and the label with patientLabel. How the fee is added
 * up depends on the request type: nursing care subtracts an aide fee, vaccines add the vaccine
 * price, and COVID tests add mp_fee. A skeleton placeholder covers each row until a one-second
 * delay ends it.
 */
package com.renronia.app.aideprofessionals.ui.transaction_history.v2

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.data.Constants
import com.renronia.app.aideprofessionals.data.models.Request
import com.renronia.app.aideprofessionals.helper.formatter.CurrencyFormatter
import com.renronia.app.aideprofessionals.helper.formatter.DateFormatter
import com.google.gson.Gson
import io.rmiri.skeleton.SkeletonGroup
import java.text.ParseException
import java.util.Date
import kotlin.math.roundToInt

class TransactionHistoryV2Adapter (val mContext: Context, internal var listener : ItemClickListener): RecyclerView.Adapter<TransactionHistoryV2Adapter.ViewHolder>() {

    /**
     * Backing list for every row; getItemCount and onBindViewHolder read it by position.
     */
    var l_history: ArrayList<Request> = ArrayList()
    private var lastUniqueDate: String = "null"

    /**
     * The list is cast rather than copied, so callers must pass an ArrayList. From then on,
     * clearData and addData change the caller's own list.
     */
    fun setData(requests: List<Request> ){
        lastUniqueDate = "null"
        l_history = requests as ArrayList<Request>
        notifyDataSetChanged()
    }

    fun clearData(){
        l_history.clear()
        notifyDataSetChanged()
    }

    /**
     * Appends the requests to the end of the current list in their given order, and sends no
     * change notification itself.
     */
    fun addData(requests: List<Request>){
        for(i in 0 until requests.size){
            l_history.add(requests[i])
        }
    }

    /**
     * Looks up the row's views once for each inflated layout, so rebinding does not search the
     * view tree again.
     */
    class ViewHolder(v:View): RecyclerView.ViewHolder(v){
        val item = v.findViewById<RelativeLayout>(R.id.rl_historyView)
        val tv_shortDescription = v.findViewById<TextView>(R.id.tv_shortDescriptionV2)
        val tv_dateTime = v.findViewById<TextView>(R.id.tv_timeRangeV2)
        val tv_totalFee = v.findViewById<TextView>(R.id.tv_totalFeeV2)
        val sk_group = v.findViewById<SkeletonGroup>(R.id.sk_group)
    } 

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_transaction_history_v2, parent, false))
    } 

    override fun getItemCount(): Int {
        return l_history.size
    } 

    /**
     * Precondition: updated_at must parse with serverDateFormat, or binding throws. The click
     * listener is set again on each bind, so a recycled row always reports its current request.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val request = l_history[position]
        val date_updated = DateFormatter.serverDateFormat.parse(request.updated_at)!!

        displaySchedule(date_updated, holder)

        displayFee(l_history[position],holder.tv_totalFee)

        if(request.profile!=null) {
            displayPatientProfile(request, holder)
        } else {
            holder.tv_shortDescription.text="Unknown Patient"
        }

        // hide the skeleton placeholder after a second
        Handler(Looper.getMainLooper()).postDelayed(object: Runnable{
            override fun run() {
                holder.sk_group.finishAnimation()
            }
        },1000)

        holder.item.setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                Log.e("history","request: " + Gson().toJson(request))
                listener.onItemClick(request)
            }
        })
    } 

    /**
     * Only the date part is shown, formatted with birthDateFormat. displayTimeRange can later add
     * times to the same TextView.
     */
    fun displaySchedule(scheduleFrom: Date, holder: ViewHolder){
        val str_date = DateFormatter.birthDateFormat.format(scheduleFrom)
        holder.tv_dateTime.text=str_date
    }

    fun displayPatientProfile(request: Request, holder: ViewHolder){
        holder.tv_shortDescription.text = patientLabel(request)
    }

    /**
     * Picks the label from a chain of request-type checks, and a type that matches none stays
     * "Unknown Request". Nursing care says "Short term care" only when term equals
     * NURSE_SHORT_TERM, and says "Long term care" otherwise, even when nursing_care is null.
     * Personal coach uses the first coach entry instead of the profile: test "BASIC YOGA" with
     * quantity 3 becomes "Basic Yoga for 3 pax".
     */
    fun patientLabel(request: Request): String {
        val profile = request.profile
        var display = "Unknown Request"

        if(request.type==Constants.REQ_TYPE_DOCTOR_VISIT) {
            display = Constants.DO_TMPL8 + profile?.first_name + " " + profile?.last_name
        } else if(request.type==Constants.REQ_TYPE_VAX_B) {
            display = Constants.VAX_B_TEMPL8 +" for " + profile?.first_name + " " + profile?.last_name
        } else if(request.type==Constants.REQ_TYPE_VAX_P) {
            display = Constants.VAX_P_TEMPL8 +" for " + profile?.first_name + " " + profile?.last_name
        } else if(request.type==Constants.REQ_TYPE_VAX_A) {
            display = Constants.VAX_A_TEMPL8 +" for " + profile?.first_name + " " + profile?.last_name
        } else if(request.type==Constants.REQ_TYPE_DIAGNOSTIC) {
            display = Constants.DIA_TEMPL8 + " " + profile?.first_name + " " + profile?.last_name
        } else if(request.type==Constants.REQ_TYPE_DIAGNOSTIC_M) {
            display = Constants.DB_TEMPL8 + " " + profile?.first_name + " " + profile?.last_name
        } else if(request.type==Constants.REQ_TYPE_PT) {
            display = Constants.PT_TEMPL8 + " " + profile?.first_name + " " + profile?.last_name
        } else if(request.type==Constants.REQ_TYPE_NURSING_CARE) {
            val nursing = request.nursing_care
            if(nursing?.term==Constants.NURSE_SHORT_TERM){
                display = "Short term care" + " for " + profile?.first_name + " " + profile?.last_name
            } else {
                display = "Long term care" + " for " + profile?.first_name + " " + profile?.last_name
            }
        } else if(request.type==Constants.REQ_TYPE_PERSONAL_COACH) {
            display = properCase(request.personal_coach!![0]!!.test.toLowerCase()) +
                    " for " + request.personal_coach[0]!!.quantity + " pax"
        } else if(request.type==Constants.REQ_TYPE_COVID_TEST){
            display = Constants.CT_TEMPL8 +
                    " for " + profile?.first_name + " " + profile?.last_name
        } else if(request.type==Constants.REQ_TYPE_CHAT_DOCTOR){
            display = Constants.CD_TEMPL8 +
                    " for " + profile?.first_name + " " + profile?.last_name
        } else if(request.type==Constants.REQ_TYPE_VIDEO_CONSULT){
            display = Constants.VC_TEMPL8 + " for " + profile?.first_name + " " + profile?.last_name
        }

        return display
    }

    /**
     * A null request, null fees, or a null service_fee leaves the total at 0, which shows "Not
     * Specified". Diagnostic and the final fallback show service_fee alone. Nursing care subtracts
     * AIDE_ADDITIONAL_FEE: for long term, it is multiplied by the number of schedule_multiple
     * entries. With service_fee 5000 and three scheduled days, the result is 5000 minus three
     * times that fee.
     */
    fun displayFee(request: Request?,tv_feeDisplay: TextView) {
        val fee = request?.fees
        if(request!=null && fee!=null){
            var total = 0.0
            if(fee?.service_fee!=null) {
                if(request.type == Constants.REQ_TYPE_DIAGNOSTIC ||
                    request.type == Constants.REQ_TYPE_NURSING_CARE){
                    if(request.type == Constants.REQ_TYPE_NURSING_CARE){
                        // nursing care deducts 200 per scheduled day (long term) or once (short term)
                        total = if(request.nursing_care?.term == Constants.NURSE_LONG_TERM){
                            (fee.service_fee - (Constants.AIDE_ADDITIONAL_FEE * request.nursing_care!!.schedule_multiple!!.size))
                        } else {
                            (fee.service_fee - Constants.AIDE_ADDITIONAL_FEE)
                        }
                    } else {
                        total = fee.service_fee + total
                    }
                } else {
                    if (request.type == Constants.REQ_TYPE_VAX_A ||
                        request.type == Constants.REQ_TYPE_VAX_P ||
                        request.type == Constants.REQ_TYPE_VAX_B
                    ) {
                        val computed = (fee.vaccine_price + fee.service_fee) * 0.16666
                        if (computed.toString().contains(".9") || computed.toString().contains(".0")) {
                            Log.e("PUPS AGAIN HAHA", computed.roundToInt().toDouble().toString())
                        }
                        // Vaccine totals are vaccine_price plus service_fee. The computed value
                        // above only goes to the log.
                        total += (fee.vaccine_price + fee.service_fee)
                    } else if(request.type==Constants.REQ_TYPE_COVID_TEST){
                        // COVID test: service_fee 1500 with mp_fee 300 shows 1800, and a null
                        // mp_fee adds nothing.
                        total += fee.service_fee
                        if(fee.mp_fee!=null){
                            total += fee.mp_fee!!
                        }
                    } else {
                        total = fee.service_fee + total
                    }
                }
            }
            Log.e("history","total: " + total)
            var display = mContext.getString(R.string.peso)+" "+ CurrencyFormatter.getDisplay(total)
            // A total of exactly zero, from any path, shows "Not Specified" instead of a peso
            // amount.
            if(total!=0.0) {
                tv_feeDisplay.text = display
            } else {
                tv_feeDisplay.text = "Not Specified"
            }
        } else {
            tv_feeDisplay.text="Not Specified"
        }
    }

    @Throws(ParseException::class)
    fun displayTimeRange(str_from: String?, str_to: String?, holder: ViewHolder){
        Log.e("W-T","FROM : " + str_from)
        Log.e("W-T","TO   : " + str_to)
        var time_range = ""
        val date_From = str_from?.split(" ")
        if(date_From!=null && date_From.size>1){
            val str_fromTime = date_From[1]
            val date = DateFormatter.serverTimeFormat.parse(str_fromTime)
            time_range = DateFormatter.requestTimeFormat.format(date!!)
        }
        if(str_to!=null) {
            val date_To = str_to?.split(" ")
            if (date_To!!.size > 1) {
                val str_toTime = date_To[1]
                val date = DateFormatter.serverTimeFormat.parse(str_toTime)
                time_range = time_range + " - " + DateFormatter.requestTimeFormat.format(date!!)
            }
        }

        holder.tv_dateTime.append(" "+time_range)
    }

    /**
     * Splits on single spaces and upper-cases the first character of each word, so "basic yoga"
     * becomes "Basic Yoga". The result is never null, despite the String? type.
     */
    fun properCase(str:String): String? {
        val list = str.split(" ").toMutableList()
        var display = ""
        for(item in list){
            val cap = item.capitalize()
            display = display + cap + " "
        }
        return display.trim()
    }

    /**
     * Implemented by the owner of the adapter, and called with the clicked row's Request.
     */
    interface ItemClickListener{
        fun onItemClick(request: Request)
    }
}
