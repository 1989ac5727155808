package com.renronia.app.aideprofessionals.ui.request

import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Toast
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.data.Constants
import com.renronia.app.aideprofessionals.data.RequestStates
import com.renronia.app.aideprofessionals.data.models.Request
import com.renronia.app.aideprofessionals.data.models.RequestOffer
import com.renronia.app.aideprofessionals.data.models.patient_profile.PatientProfile
import com.renronia.app.aideprofessionals.features.consultation.conversation.ConversationActivity
import com.renronia.app.aideprofessionals.features.patient_profile.PatientProfileActivity
import com.renronia.app.aideprofessionals.features.rating.RatePatientActivity
import com.renronia.app.aideprofessionals.helper.internet_connectivity.BaseActivity
import com.renronia.app.aideprofessionals.ui.learn_more.LearnMoreActivity
import com.renronia.app.aideprofessionals.ui.reschedule.ReschedulePickerActivity
import kotlinx.android.synthetic.main.activity_request.*

class RequestActivity : BaseActivity(), LocationListener {

    var request: Request? = null
    var requestOffer: RequestOffer? = null
    private var profile: PatientProfile? = null
    private var convoId: String? = null
    var recipient: String? = null
    private var latitude = 0.0
    private var longitude = 0.0

    private fun setListeners() {
        tv_reschedAppt.setOnClickListener {
            val i = Intent(this, ReschedulePickerActivity::class.java)
            // Doctor visits, the vaccine types and COVID tests all reschedule in "doctor visit"
            // mode; every other request type uses "diagnostic".
            val mode = if (request?.type in listOf(
                    Constants.REQ_TYPE_DOCTOR_VISIT,
                    Constants.REQ_TYPE_VAX_B,
                    Constants.REQ_TYPE_VAX_P,
                    Constants.REQ_TYPE_VAX_A,
                    Constants.REQ_TYPE_COVID_TEST)) "doctor visit" else "diagnostic"

            Log.e("mode", mode)
            i.putExtra("mode", mode)
            i.putExtra("requestOffers", requestOffer)
            startActivity(i)
        }

        ll_distance.setOnClickListener {
            requestForPermissions()
            Log.e("longlat", "$latitude, $longitude")
            // First tap computes the distance; after that the text no longer matches and taps open the map
            if (tv_distance.text.toString().contains("calculate distance")) {
                val loc1 = Location("point A")
                val loc2 = Location("point B")

                // latitude and longitude start at 0.0 and stay there until onLocationChanged
                // supplies a fix, so an early tap measures from that origin.
                loc1.latitude = latitude
                loc1.longitude = longitude
                var lat = 0.0
                var long = 0.0
                // The request location is stored as "latitude,longitude"
                try {
                    // Everything before the first comma is the latitude, e.g. "14.55, 121.02"
                    // gives 14.55. Any parse failure, including a missing comma or null location,
                    // leaves lat at 0.0 and the distance is measured to that point instead.
                    lat =
                        request?.address?.location?.substring(0, request?.address?.location!!.indexOf(","))!!
                            .trim().toDouble()
                } catch (ex: Exception) {

                }
                loc2.latitude = lat
                try {
                    // Everything after the last comma is the longitude; as with latitude, a failed
                    // parse silently leaves 0.0.
                    long =
                        request?.address?.location?.substring((request?.address?.location!!.lastIndexOf(",")) + 1)!!
                            .trim().toDouble()
                } catch (ex: Exception) {

                }
                loc2.longitude = long

                Log.e("longlat", "${loc2.latitude} ${loc2.longitude}")
                // Location.distanceTo returns metres, so dividing by 1000 gives kilometres;
                // String.format then rounds to two decimals, e.g. 1234.5 m becomes "1.23 km away".
                val distance = loc1.distanceTo(loc2) / 1000
                val roundDist = String.format("%.2f", distance)
                val displayDist = "${roundDist} km away"
                Log.e("longlat", displayDist)
                // Appending "(view area)" removes "calculate distance" from the label, so every
                // later tap takes the map branch and the distance is computed only once.
                tv_distance.text = "${displayDist} (view area)"
            } else {
                val intent =
                    Intent(mContext, DistanceMapsActivity::class.java)
                intent.putExtra("longlat", request?.address?.location)
                intent.putExtra("city", "${request?.address?.city} ${request?.address?.province}")
                startActivity(intent)
            }
        }

        setImageListeners()

        cv_mpCard.setOnClickListener {
            // REQ_TYPE_VAX_B requests show a list of patients instead of a single profile.
            if (request?.type != Constants.REQ_TYPE_VAX_B) {
                val next =
                    if (request?.status!! == RequestStates.COMPLETE) Intent(
                        mContext,
                        RatePatientActivity::class.java
                    )
                    else Intent(mContext, PatientProfileActivity::class.java)

                next.putExtra(
                    Constants.PATIENT_PROFILE,
                    profile
                )
                next.putExtra(Constants.REQUEST, request)
                startActivity(next)
            } else {
                showListOfPatientsDialog()
            }
        }

        ll_submit.setOnClickListener(SubmitClickListener(this))

        // The directions listener is attached only when an address exists at the time setListeners
        // runs; an address set later gets no listener.
        request?.address?.let { address ->
            tv_directions.setOnClickListener {
                val uri = "http://maps.google.com/maps?q=loc:${address.location}"
                Log.e("uri", uri)
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                startActivity(intent)
            }
        }

        tv_seeBreakdown.setOnClickListener {
            // The divider lines are shown only while the breakdown is expanded, so they stay in
            // step with the toggle text.
            if (el_breakdown.isExpanded) {
                el_breakdown.collapse()
                tv_seeBreakdown.text = getString(R.string.see_breakdown)
                v_collectLine.visibility = View.GONE
                v_sumLine.visibility = View.GONE
            } else {
                el_breakdown.expand()
                tv_seeBreakdown.text = getString(R.string.see_less)
                v_collectLine.visibility = View.VISIBLE
                v_sumLine.visibility = View.VISIBLE
            }
        }

        tv_learnMore.setOnClickListener {
            val i = Intent(mContext, LearnMoreActivity::class.java)
            i.putExtra("from", "request")
            startActivity(i)
        }

        cv_conversation.setOnClickListener {
            if (verifyAvailableNetwork(this)) {
                // A known conversation id opens the conversation directly; otherwise one is
                // created first, and the card is made unclickable while that runs so repeated taps
                // cannot start duplicate requests.
                if (convoId != null && convoId != "") {
                    val intent = Intent(mContext, ConversationActivity::class.java)
                    intent.putExtra("convo_id", convoId)
                    intent.putExtra("mp_accept", true)
                    intent.putExtra("from", "request")
                    intent.putExtra("user_id", request?.user_id)
                    intent.putExtra(
                        "username",
                        "${profile?.first_name} ${profile?.middle_name} ${profile?.last_name}"
                    )
                    intent.putExtra("recipient_id", recipient)
                    intent.putExtra("request_id", requestOffer?.request_id)
                    intent.putExtra("expire_time", 0)

                    // Request code 1 marks the conversation result; both reschedule cards use
                    // request code 2, so their results are handled alike.
                    startActivityForResult(intent, 1)
                } else {
                    pb_loadingConvo.visibility = View.VISIBLE
                    cv_conversation.isClickable = false
                    postConversation()
                }

            } else {
                Toast.makeText(
                    mContext,
                    "No internet connection, please try again later.",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

        cv_resched.setOnClickListener {
            val i = Intent(mContext, ReschedulePickerActivity::class.java)
            i.putExtra("mode", "doctor visit")

            i.putExtra("request", request)
            startActivityForResult(i, 2)
        }

        cv_resched2.setOnClickListener {
            val i = Intent(mContext, ReschedulePickerActivity::class.java)
            i.putExtra("mode", "doctor visit")

            i.putExtra("request", request)
            startActivityForResult(i, 2)
        }

        cb_approveDiscount.setOnCheckedChangeListener(DiscountApprovalListener)

        cet_fee.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The breakdown preview appears only for doctor visits and only when the fee is
                // non-empty. request is force-unwrapped here, so editing the fee before request is
                // set throws. Clearing the field does not hide the breakdown again.
                if (cet_fee.text.length != 0 && request!!.type == Constants.REQ_TYPE_DOCTOR_VISIT) {
                    cv_feeBreakdown.visibility = View.VISIBLE
                    val input = cet_fee.currencyDouble
                    displayPossibleBreakdown(input)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        ll_paymentBreakdownHeader.setOnClickListener {
            startActivity(
                Intent(
                    mContext,
                    PaymentInfoActivity::class.java
                )
            )

        }
    }
}
