package com.renronia.app.aideprofessionals.ui.request

import android.content.Context
import android.location.LocationListener
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.data.Constants
import com.renronia.app.aideprofessionals.data.Constants.Companion.NURSE_LONG_TERM
import com.renronia.app.aideprofessionals.data.Constants.Companion.NURSE_SHORT_TERM
import com.renronia.app.aideprofessionals.data.Constants.Companion.REQ_TYPE_COVID_TEST
import com.renronia.app.aideprofessionals.data.Constants.Companion.REQ_TYPE_DIAGNOSTIC
import com.renronia.app.aideprofessionals.data.Constants.Companion.REQ_TYPE_DIAGNOSTIC_M
import com.renronia.app.aideprofessionals.data.Constants.Companion.REQ_TYPE_DOCTOR_VISIT
import com.renronia.app.aideprofessionals.data.Constants.Companion.REQ_TYPE_NURSING_CARE
import com.renronia.app.aideprofessionals.data.Constants.Companion.REQ_TYPE_PERSONAL_COACH
import com.renronia.app.aideprofessionals.data.Constants.Companion.REQ_TYPE_VAX_A
import com.renronia.app.aideprofessionals.data.Constants.Companion.REQ_TYPE_VAX_B
import com.renronia.app.aideprofessionals.data.Constants.Companion.REQ_TYPE_VAX_P
import com.renronia.app.aideprofessionals.data.RequestOfferStates
import com.renronia.app.aideprofessionals.data.RequestStates
import com.renronia.app.aideprofessionals.data.models.Request
import com.renronia.app.aideprofessionals.data.models.RequestOffer
import com.renronia.app.aideprofessionals.helper.formatter.DateFormatter
import com.renronia.app.aideprofessionals.helper.internet_connectivity.BaseActivity
import com.renronia.app.aideprofessionals.helper.request.AppointmentStatus
import kotlinx.android.synthetic.main.activity_request.*
import java.util.Calendar

class RequestActivity : BaseActivity(), LocationListener {

    lateinit var mContext: Context

    private  var request: Request?=null
    var requestOffer: RequestOffer? = null

    private lateinit var toolbar: androidx.appcompat.widget.Toolbar

    /**
     * Holds the step the action button advances to. It is set only on the scheduled day or for
     * cases that can be marked done, and read by the click listener.
     */
    private var NEXT_MODE : RequestMode? = null

    enum class RequestMode{
        PENDING,
        OMW,
        ARRIVED,
        APPT_DONE,
        COMPLETE
    }

    // Sets titles, schedule text and the action button from the offer's status,
    // or from the request's own status when there is no offer yet.
    fun handleStatus(updateFee : Boolean){

        if (requestOffer != null){


                // While an offer exists, fee entry and the breakdown inputs stay hidden; fees are
                // only entered before an offer is made.
                cv_inputFee.visibility = View.GONE
                ll_priceBreakdown.visibility = View.GONE
                dropBreakdown.visibility = View.GONE
                tv_mainteFeeNote.visibility = View.GONE
                ll_inputVaccinePrice.visibility = View.GONE

            Log.e("W-T", requestOffer!!.status+" ")
            Log.e("stats", requestOffer!!.status+" "+requestOffer!!.request!!.status)
            if (requestOffer!!.status == RequestOfferStates.SENT.toString()){
                tv_paymentNote.visibility = View.VISIBLE

                toolbar.title = AppointmentStatus(requestOffer?.status!!, mContext).getTitle()

                if (requestOffer!!.request!!.type.equals(REQ_TYPE_DOCTOR_VISIT)
                    || requestOffer!!.request!!.type.equals(REQ_TYPE_VAX_B)
                    || requestOffer!!.request!!.type.equals(REQ_TYPE_VAX_P)
                    || requestOffer!!.request!!.type.equals(REQ_TYPE_VAX_A)
                    || requestOffer!!.request!!.type.equals(REQ_TYPE_COVID_TEST)
                ){

                    // A reschedule on the offer replaces the reschedule prompt with the proposed
                    // window, formatted as date, start time - end time in lower case, for example
                    // "<date>, 9:00 am - 11:00 am". Both reschedule ends must be present and
                    // parseable or the !! throws.
                    if (requestOffer!!.reschedule != null) {
                        rl_reschedule.visibility = View.VISIBLE
                        tv_reschedule.visibility = View.GONE
                        rl_resched_accepted.visibility = View.VISIBLE
                        tv_schedule.setTextColor(ContextCompat.getColor(mContext, R.color.request_horiz))

                        val start = DateFormatter.serverDateTimeFormat.parse(requestOffer!!.reschedule?.reschedule_from!!)!!
                        val end = DateFormatter.serverDateTimeFormat.parse(requestOffer!!.reschedule?.reschedule_to!!)!!

                        val requestDateTime = "${DateFormatter.requestDateFormat.format(start)}, ${DateFormatter.requestTimeFormat.format(start).toLowerCase()} - ${DateFormatter.requestTimeFormat.format(end).toLowerCase()}"
                        tv_reschedDate.text = requestDateTime

                    }else {
                        tv_reschedAppt.visibility = View.VISIBLE
                    }
                }

                if (requestOffer!!.request!!.type.equals(REQ_TYPE_DIAGNOSTIC)
                    || requestOffer!!.request!!.type.equals(REQ_TYPE_DIAGNOSTIC_M)){

                    // Diagnostics already awaiting rescheduling must not offer another reschedule.
                    if (!request?.status.equals(RequestStates.FOR_RESCHEDULING_PENDING.toString()) && !request?.status.equals(RequestStates.FOR_RESCHEDULING.toString())){
                        tv_reschedAppt.visibility = View.VISIBLE
                    }

                }


                // A nursing care request with a non-empty tier_id is an offer the aide can cancel;
                // otherwise the button cancels the appointment. The !! throws if request or its
                // type is null.
                if(request?.type?.equals(Constants.REQ_TYPE_NURSING_CARE)!!){
                    if(request?.nursing_care?.tier_id != null && !(request?.nursing_care?.tier_id).equals("")){
                        tv_submit.text = getString(R.string.cancel_offer)
                    }
                    else{
                        tv_submit.text = getString(R.string.cancel_appt)
                    }
                }
                else{
                    tv_submit.text = getString(R.string.cancel_appt)
                }


                ll_submit.setOnClickListener(object: View.OnClickListener {
                    override fun onClick(v: View) {
                        buildDialog(RequestMode.PENDING)
                    }
                })


                cv_feeBreakdown.visibility = View.VISIBLE

                // Same cancellation override as in the confirmed branch, applied after the
                // sent-offer layout so it wins.
                if(requestOffer!!.request!!.status.equals(RequestOfferStates.CANCELLED.toString())){
                    cv_cancellation.visibility = View.VISIBLE
                    cv_conversation.visibility = View.GONE
                    ll_submit.visibility = View.GONE

                    tv_reschedAppt.visibility = View.GONE

                    toolbar.title = AppointmentStatus(requestOffer!!.request!!.status!!, mContext).getTitle()

                }


            }else if (requestOffer!!.status == RequestOfferStates.CONFIRMED.toString()){
                toolbar.title = AppointmentStatus(requestOffer?.status!!, mContext).getTitle()



                if (requestOffer!!.request!!.type.equals(REQ_TYPE_DOCTOR_VISIT)
                    || requestOffer!!.request!!.type.equals(REQ_TYPE_VAX_B)
                    || requestOffer!!.request!!.type.equals(REQ_TYPE_VAX_P)
                    || requestOffer!!.request!!.type.equals(REQ_TYPE_VAX_A)
                    || requestOffer!!.request!!.type.equals(REQ_TYPE_COVID_TEST)
                ){

                    tvCancelOrResched.text = "Cancel"

                    if (requestOffer!!.reschedule != null) {
                        rl_reschedule.visibility = View.VISIBLE
                        tv_reschedule.visibility = View.GONE
                        rl_resched_accepted.visibility = View.VISIBLE
                        tv_schedule.setTextColor(ContextCompat.getColor(mContext, R.color.request_horiz))


                       val start = DateFormatter.serverDateTimeFormat.parse(requestOffer!!.reschedule?.reschedule_from!!)!!
                       val end = DateFormatter.serverDateTimeFormat.parse(requestOffer!!.reschedule?.reschedule_to!!)!!

                        val requestDateTime = "${DateFormatter.requestDateFormat.format(start)}, ${DateFormatter.requestTimeFormat.format(start).toLowerCase()} - ${DateFormatter.requestTimeFormat.format(end).toLowerCase()}"

                        tv_reschedDate.text = requestDateTime

                        // When the old schedule is known, the main schedule line shows it and the
                        // reschedule line is relabelled as the approved one.
                        if (requestOffer!!.request?.old_schedule_from != null && requestOffer!!.request?.old_schedule_to != null) {

                            val rstart = DateFormatter.serverDateTimeFormat.parse(requestOffer!!.request?.old_schedule_from!!)!!
                            val rend = DateFormatter.serverDateTimeFormat.parse(requestOffer!!.request?.old_schedule_to!!)!!
                            val oldStart = "${DateFormatter.requestDateFormat.format(rstart)}, ${DateFormatter.requestTimeFormat.format(rstart).toLowerCase()} - ${DateFormatter.requestTimeFormat.format(rend).toLowerCase()}"

                            tv_schedule.text = oldStart
                            tv_scheduleLabel.text = "Old Schedule"
                            tv_reschedLabel.text = "Approved Schedule"

                        }


                    }
                }

                if (requestOffer!!.request!!.type.equals(REQ_TYPE_DIAGNOSTIC)
                    || requestOffer!!.request!!.type.equals(REQ_TYPE_DIAGNOSTIC_M)){

                    if (!request?.status.equals(RequestStates.FOR_RESCHEDULING_PENDING.toString()) && !request?.status.equals(RequestStates.FOR_RESCHEDULING.toString())){

                        tv_reschedAppt.visibility = View.VISIBLE
                    }

                }


                val cal_start = DateFormatter.serverDateTimeFormat.parse(request?.schedule_from)
                val start1 = Calendar.getInstance()
                start1.time = cal_start

                // Without a schedule_to, the end defaults to now, so the long-term nursing check
                // below sees today as the end day.
                val end1 = if (request?.schedule_to != null) {
                    val cal_end = DateFormatter.serverDateTimeFormat.parse(request?.schedule_to)
                    val end2 = Calendar.getInstance()
                    end2.time = cal_end

                    end2
                } else
                    Calendar.getInstance()

                var current = Calendar.getInstance()

                Log.e("date", "${request?.schedule_from} = ${request?.schedule_to}")




                    // Only the DATE field is compared, so two times with the same day-of-month
                    // count as the same day. This branch offers the day-of-visit actions; the else
                    // branch covers every other day.
                    if (start1.get(Calendar.DATE) == current.get(Calendar.DATE)) {
                        Log.e("date","here 3" )
                        tv_submit.text = getString(R.string.on_my_way)



                        if (request != null && request!!.type.equals(REQ_TYPE_DIAGNOSTIC) || request?.type.equals(REQ_TYPE_DIAGNOSTIC_M)
                            || request?.type.equals(REQ_TYPE_NURSING_CARE) || request?.type.equals(REQ_TYPE_PERSONAL_COACH)
                            || request?.type.equals(REQ_TYPE_COVID_TEST)){


                            Log.e("date","here 4" )

                            Log.e("W-T", "for appt done")
                            tv_submit.text = getString(R.string.appointment_done)
                            // Diagnostic, nursing care, personal coach and COVID test requests
                            // skip the on-the-way and arrived steps, so on the scheduled day the
                            // button goes straight to appointment done.
                            NEXT_MODE = RequestMode.APPT_DONE


                        }
                        else{
                            // For the remaining types the label follows the request's own status:
                            // ON_THE_WAY leads to arrived, AIDE_ARRIVED leads to appointment done.
                            // Any other status keeps the on-my-way label and leaves NEXT_MODE
                            // unchanged.
                            if (request?.status == RequestStates.ON_THE_WAY.toString()) {
                                tv_submit.text = getString(R.string.at_the_location)
                                NEXT_MODE = RequestMode.ARRIVED
                            }
                            else if (request?.status== RequestStates.AIDE_ARRIVED.toString()){
                                Log.e("W-T", "for appt done")
                                tv_submit.text = getString(R.string.appointment_done)
                                NEXT_MODE = RequestMode.APPT_DONE
                            }
                        }

                        ll_submit.setOnClickListener(object: View.OnClickListener {
                            override fun onClick(v: View) {
                                // Only ARRIVED and APPT_DONE are passed through as set; when
                                // NEXT_MODE is null or any other value, the tap is treated as the
                                // on-my-way step.
                                if (NEXT_MODE == RequestMode.ARRIVED || NEXT_MODE == RequestMode.APPT_DONE)
                                    buildDialog(NEXT_MODE!!)
                                else
                                    buildDialog(RequestMode.OMW)
                            }
                        })

                if (request?.nursing_care != null)
                {
                    // Nursing care visibility overrides what the date branch set: short term
                    // always shows the button, and any term other than short or long hides it.
                    if (request?.nursing_care!!.term.equals(NURSE_SHORT_TERM))
                        ll_submit.visibility = View.VISIBLE
                    else if (request?.nursing_care!!.term.equals(NURSE_LONG_TERM)) {
                        // A long-term nursing booking shows the button only when it has exactly
                        // one scheduled slot; with several slots the button is hidden. The !!
                        // throws if schedule_multiple is null.
                        if (request?.nursing_care!!.schedule_multiple!!.size == 1) {
                            ll_submit.visibility = View.VISIBLE
                        } else {
                            ll_submit.visibility = View.GONE
                        }
                    } else {
                        ll_submit.visibility = View.GONE
                    }
                }
                else
                    ll_submit.visibility = View.VISIBLE
                    } else {



                        if (request?.nursing_care != null) {
                            // Outside the start day, a long-term nursing request can still be
                            // finished on its end day, so appointment done is offered there.
                            if (request?.type.equals(Constants.REQ_TYPE_NURSING_CARE)
                                && request?.nursing_care!!.term.equals(NURSE_LONG_TERM) &&
                               current.get(Calendar.DATE) == end1.get(Calendar.DATE))
                            {
                                tv_submit.text = getString(R.string.appointment_done)
                                NEXT_MODE = RequestMode.APPT_DONE

                                ll_submit.visibility = View.VISIBLE
                            }
                            else {
                                Log.e("date","here 1" )
                                // Long-term nursing keeps the button on the start day; every other
                                // day hides it.
                                if (start1.get(Calendar.DATE) == current.get(Calendar.DATE) && request?.nursing_care!!.term.equals(NURSE_LONG_TERM)) {
                                    ll_submit.visibility = View.VISIBLE
                                }
                                else{
                                    Log.e("date","here 3" )
                                    ll_submit.visibility = View.GONE
                                }
                            }
                        }
                        else if (request?.type.equals(REQ_TYPE_COVID_TEST)) {
                            Log.e("date","here 4" )
                            Log.e("W-T", "for appt done")
                            tv_submit.text = getString(R.string.appointment_done)
                            ll_submit.visibility = View.VISIBLE
                            NEXT_MODE = RequestMode.APPT_DONE
                        }
                        else {
                            ll_submit.visibility = View.GONE
                        }
                    }
            if (request?.type.equals(REQ_TYPE_NURSING_CARE)) {
                if (request?.payment_status != null) {
                    // For nursing care paid by bank deposit, the patient's number is shown only
                    // once payment_status reads "paid", compared case-insensitively. Other
                    // methods, or no payment status yet, show it straight away.
                    if (!request?.payment_method.equals("Bank Deposit")) {
                        displayPatientMobileNumber()
                    } else {
                        if (request?.payment_status!!
                                .toLowerCase() == "paid"
                        ) {
                            displayPatientMobileNumber()
                        }
                    }

                } else {
                    displayPatientMobileNumber()
                }
            }else{
                displayPatientMobileNumber()
            }


            tv_directions.visibility = View.VISIBLE

            // A cancelled request overrides the confirmed layout: the conversation and action
            // button are hidden and the toolbar takes the request's status title instead of the
            // offer's.
            if(requestOffer!!.request!!.status.equals(RequestOfferStates.CANCELLED.toString())){
                cv_cancellation.visibility = View.VISIBLE
                cv_conversation.visibility = View.GONE
                ll_submit.visibility = View.GONE

                tv_reschedAppt.visibility = View.GONE

                toolbar.title = AppointmentStatus(requestOffer!!.request!!.status!!, mContext).getTitle()

            }

            }

            // Fees are refreshed from the offer status only when the caller asks, so status-only
            // refreshes keep the current fee display.
            if (updateFee) {
                handleFees(requestOffer!!.status)
            }

        }else{

           // With no offer, only OPEN or NEW requests can be acted on; in any other status the
           // action button is hidden.
           if (request?.status == RequestStates.OPEN.toString() || request?.status == RequestStates.NEW.toString()){

               ll_submit.visibility = View.VISIBLE
               tv_paymentNote.visibility = View.VISIBLE

               // Location permission is requested here because distance is shown for requests the
               // aide may still make an offer on.
               requestForPermissions()


               if (request!!.type.equals(REQ_TYPE_DOCTOR_VISIT)
                   || request!!.type.equals(REQ_TYPE_VAX_B)
                   || request!!.type.equals(REQ_TYPE_VAX_P)
                   || request!!.type.equals(REQ_TYPE_VAX_A)
               ){
                   cv_resched.visibility = View.VISIBLE
               }else if (request!!.type.equals(REQ_TYPE_COVID_TEST)){
                   cv_resched.visibility = View.VISIBLE
               }

               // REQ_TYPE_DIAGNOSTIC and REQ_TYPE_DIAGNOSTIC_M are checked against the same type,
               // so the inner test passes whenever they hold different values and distance is
               // shown for diagnostics too.
               if (request?.type!!.equals(REQ_TYPE_DIAGNOSTIC)){
                   if (!request?.type!!.equals(REQ_TYPE_DIAGNOSTIC_M)){
                       ll_distance.visibility = View.VISIBLE
                   }
               }else{
                   ll_distance.visibility = View.VISIBLE
               }

               if (request?.type!!.equals(REQ_TYPE_DIAGNOSTIC)) {

                   // Distance is shown for a diagnostic whose only item is a single special
                   // request individual test and which has no lab packages. The diagnostic !!
                   // throws if it is null.
                   if ((!request!!.diagnostic!!.individual_test.isNullOrEmpty() && request!!.diagnostic!!.lab_packages.isNullOrEmpty()
                               && request!!.diagnostic!!.individual_test!!.contains(Constants.SPECIAL_REQUEST) && request!!.diagnostic!!.individual_test?.size == 1)) {
                       ll_distance.visibility = View.VISIBLE
                   }

               }

           }
            else{
               ll_submit.visibility = View.GONE
           }

        }

    }


}
