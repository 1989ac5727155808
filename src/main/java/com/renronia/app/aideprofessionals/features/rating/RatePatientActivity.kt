/*
 * Collects a star rating, an optional review and a set of toggled tag buttons for the patient
 * passed in the launching Intent, then posts them to the professional API. onCreate fills the
 * lateinit fields first, then sets up the toolbar, shows the patient and wires the listeners. On
 * submit, a successful post ends the screen at once for doctor-visit requests. Other requests
 * chain a request-status update to COMPLETE and then an offer-status update, each started from the
 * previous success callback. All subscriptions share one CompositeDisposable, released in
 * onDestroy, and finishLoading restores the submit label whenever that chain fails or ends.
 */
package com.renronia.app.aideprofessionals.features.rating

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.RatingBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.renronia.app.aideprofessionals.AIDE
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.api.AideProApi
import com.renronia.app.aideprofessionals.api.AideRxService
import com.renronia.app.aideprofessionals.data.Constants
import com.renronia.app.aideprofessionals.data.RequestOfferStates
import com.renronia.app.aideprofessionals.data.RequestStates
import com.renronia.app.aideprofessionals.data.models.Request
import com.renronia.app.aideprofessionals.data.models.RequestOffer
import com.renronia.app.aideprofessionals.data.models.patient_profile.PatientProfile
import com.renronia.app.aideprofessionals.data.request_bodies.notification.TriggerPatientNotif
import com.renronia.app.aideprofessionals.data.request_bodies.notification.TriggerPushNotif
import com.renronia.app.aideprofessionals.data.request_bodies.rating.PostPatientRating
import com.renronia.app.aideprofessionals.data.request_bodies.request.UpdateRequestStatus
import com.renronia.app.aideprofessionals.data.request_bodies.request_offers.UpdateRequestOfferStatus
import com.renronia.app.aideprofessionals.helper.formatter.DateFormatter
import com.renronia.app.aideprofessionals.helper.formatter.NameFormatter
import com.renronia.app.aideprofessionals.helper.image.PatientProfileAvatarLoader
import com.renronia.app.aideprofessionals.ui.MainActivity
import com.amplitude.api.Amplitude

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_rate_patient.*

class RatePatientActivity : AppCompatActivity() {

    // Adjectives for ratings 1 to 5, read at index rating minus one in the rating listener, so the
    // array resource needs at least five entries.
    private lateinit var l_ratingAdj: Array<String>

    private lateinit var mContext: Context

    private lateinit var profile: PatientProfile

    private lateinit var request: Request

    private lateinit var requestOffer: RequestOffer

    // Holds the network subscriptions so that onDestroy can cancel them together.
    private val cd = CompositeDisposable()

    // Both APIs are read with !! when the activity is constructed, so AideRxService must have
    // created them before this screen is launched.
    private val apiPro: AideProApi = AideRxService.proApi!!

    private val apiCommon: AideProApi = AideRxService.commonApi!!

    // Marker stored in a tag button's view.tag while it is selected; getRateTags only checks
    // whether the tag is non-null.
    private val SELECTED = "selected"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rate_patient)

        Amplitude.getInstance().logEvent(getString(R.string.rating))

        // Order matters: the later steps read profile, request and l_ratingAdj, which
        // initializeData assigns.
        initializeData()
        initializeViews()
        displayData()
        setListeners()
    }

    private fun initializeData() {
        mContext = this
        l_ratingAdj = resources.getStringArray(R.array.rating_adj)

        // Both extras are required, and the offer must carry its request; if either is missing, !!
        // throws during onCreate.
        profile = intent?.getParcelableExtra<PatientProfile>(Constants.PATIENT_PROFILE)!!
        requestOffer = intent?.getParcelableExtra<RequestOffer>(Constants.REQUEST_OFFER)!!
        request = requestOffer.request!!
    }

    private fun initializeViews() {
        val toolbar = findViewById<androidx.appcompat.widget.Toolbar>(R.id.app_bar)
        toolbar.setTitle(R.string.rate_patient)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        toolbar.setNavigationOnClickListener {
            this.onBackPressed()
        }
    }

    private fun displayData() {
        // Passes cd so the avatar load can be tied to this screen's disposables.
        PatientProfileAvatarLoader.load(cd, apiCommon, mContext, profile.avatar_id, iv_avatar)
        tv_patientName.text = NameFormatter(profile.first_name, profile.last_name).getDisplayForList()
        // Shows the first character of the gender plus the age, e.g. "F/34"; an empty gender
        // string shows no initial.
        val age = profile.gender.take(1) + "/" + DateFormatter.getAge(profile.birthdate)
        tv_patientGenderAge.text = age
    }

    private fun setListeners() {
        ratingBar.onRatingBarChangeListener =
                RatingBar.OnRatingBarChangeListener { _, rating, _ ->
                    if (rating >= 1) {
                        tv_rateAdj.visibility = View.VISIBLE
                        if (rating == 1f) {
                            tv_rateAdj.text = l_ratingAdj[0]
                            tv_rateTell.text = resources.getString(R.string.tell_poor)
                        } else if (rating == 2f) {
                            tv_rateAdj.text = l_ratingAdj[1]
                            tv_rateTell.text = resources.getString(R.string.tell_poor)
                        } else if (rating == 3f) {
                            tv_rateAdj.text = l_ratingAdj[2]
                            tv_rateTell.text = resources.getString(R.string.tell_average)
                        } else if (rating == 4f) {
                            tv_rateAdj.text = l_ratingAdj[3]
                            tv_rateTell.text = resources.getString(R.string.tell_good)
                        } else if (rating == 5f) {
                            tv_rateAdj.text = l_ratingAdj[4]
                            tv_rateTell.text = resources.getString(R.string.tell_good)
                        }
                    } else {
                        tv_rateAdj.visibility = View.INVISIBLE
                    }
                }

        // Toggles the selected state of a tag button, kept in the view's tag
        val listener = View.OnClickListener { view ->
            if (view.tag != null && view.tag == SELECTED) {
                view.background =
                        ContextCompat.getDrawable(mContext, R.drawable.rate_adj_unselected)
                view.tag = null
            } else {
                view.background = ContextCompat.getDrawable(mContext, R.drawable.rate_adj_selected)
                view.tag = SELECTED
            }
        }

        btn_attitude.setOnClickListener(listener)
        btn_attentive.setOnClickListener(listener)
        btn_courtesy.setOnClickListener(listener)
        btn_hospitality.setOnClickListener(listener)
        btn_other.setOnClickListener(listener)
        btn_patience.setOnClickListener(listener)

        // A zero rating blocks submission with a toast; any non-zero rating is sent unchanged.
        ll_submit.setOnClickListener {
            if (ratingBar.rating != 0f) {
                postPatientRating()
            } else {
                Toast.makeText(mContext, "empty rating", Toast.LENGTH_SHORT).show()
            }
        }
    }

    // Lists tag strings in a fixed button order, not in tap order, so tapping patience and then
    // attitude yields attitude followed by patience. If nothing is selected it returns an empty
    // list.
    private fun getRateTags(): List<String> {
        val l = ArrayList<String>()
        if (btn_attentive.tag != null) {
            l.add(getString(R.string.attentive))
        }
        if (btn_attitude.tag != null) {
            l.add(getString(R.string.attitude))
        }
        if (btn_courtesy.tag != null) {
            l.add(getString(R.string.courtesy))
        }
        if (btn_hospitality.tag != null) {
            l.add(getString(R.string.hospitality))
        }
        if (btn_patience.tag != null) {
            l.add(getString(R.string.patience))
        }
        if (btn_other.tag != null) {
            l.add(getString(R.string.other))
        }
        return l
    }

    private fun postPatientRating() {
        // The loader replaces the submit label until finishLoading runs.
        loader.visibility = View.VISIBLE
        tv_submit.visibility = View.GONE
        // Sends the request's user id, the stored mpId, the request id, the rating, the review
        // text and the tags. If any !! value is null, it throws inside the click handler before
        // the call is made.
        cd.add(apiPro.postPatientRating(
            PostPatientRating(
                request.user_id!!,
                AIDE.prefs?.mpId!!,
                request.id!!,
                ratingBar.rating,
                et_review.text.toString(),
                getRateTags()
            )
        ).subscribeOn(
            Schedulers.io()
        ).observeOn(
            AndroidSchedulers.mainThread()
        ).subscribe(
            {
                Log.e("W-T", "rate-success: " + it.payload)
                // Doctor-visit requests stop after the rating; every other type goes on to
                // completeRequest.
                if (request.type.equals(Constants.REQ_TYPE_DOCTOR_VISIT)) {
                    finishLoading()
                    Toast.makeText(
                        mContext, getString(R.string.patient_successfully_rated), Toast.LENGTH_SHORT
                    ).show()
                    val intent = Intent(mContext, MainActivity::class.java)
                    // CLEAR_TOP removes the activities above an existing MainActivity in the task,
                    // and finish() also closes this screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                    finish()
                } else {
                    completeRequest()
                }
            },
            {
                Toast.makeText(mContext, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show()
                Log.e("W-T", "rate-err", it)
                finishLoading()
            }
        ))
    }

    // First step for non-doctor-visit requests: sets the request to COMPLETE and moves on to
    // completeOffer only on success. On failure it logs and restores the button, leaving the
    // rating posted but the statuses unchanged.
    private fun completeRequest() {
        cd.add(
            apiCommon.updateRequestStatus(
                UpdateRequestStatus(
                    request.id!!,
                    RequestStates.COMPLETE.toString()
                )
            ).subscribeOn(
                Schedulers.io()
            ).observeOn(
                AndroidSchedulers.mainThread()
            ).subscribe(
                {
                    completeOffer()
                },
                {
                    Log.e("W-T", "updateReqStatus", it)
                    finishLoading()
                }
            )
        )
    }

    // Second step: sends the offer's id, mp_id and request_id with status COMPLETE. On success it
    // shows the success toast and opens MainActivity with CLEAR_TOP.
    private fun completeOffer() {
        cd.add(
            apiCommon.updateRequestOfferStatus(
                UpdateRequestOfferStatus(
                    requestOffer.id,
                    requestOffer.mp_id,
                    RequestOfferStates.COMPLETE.toString(),
                    requestOffer.request_id
                )
            ).subscribeOn(
                Schedulers.io()
            ).observeOn(
                AndroidSchedulers.mainThread()
            ).subscribe(
                {
                    finishLoading()
                    Toast.makeText(
                        mContext, getString(R.string.patient_successfully_rated), Toast.LENGTH_SHORT
                    ).show()
                    val intent = Intent(mContext, MainActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                },
                {
                    Log.e("W-T", "fail complete offer", it)
                    Toast.makeText(
                        mContext, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT
                    ).show()
                    finishLoading()
                }
            )
        )
    }

    // Asks the server to create a notification for the request's patient. It strips the b tags
    // from the returned message and hands the text to triggerPushNotif. A null payload ends the
    // chain with no further call.
    private fun triggerPatientNotif() {
        cd.add(
            apiCommon.triggerPatientNotif(TriggerPatientNotif(request.id!!, request.user_id!!))
                .subscribeOn(
                    Schedulers.io()
                ).delay(2000, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        if (it.payload != null) {
                            val msg = it.payload!!.message!!
                                .replace("<b>", "").replace("</b>", "")
                            triggerPushNotif(msg)
                        }

                    },
                    {
                        Log.e("W-T", "patient notif failed", it)
                        finishLoading()
                    }
                )
        )
    }

    // Sends msg as a push to the request's user, together with Constants.AIDE. Success ends the
    // same way as completeOffer: toast, then MainActivity with CLEAR_TOP.
    private fun triggerPushNotif(msg: String) {
        cd.add(
            apiCommon.triggerPushNotif(TriggerPushNotif(Constants.AIDE, msg, request.user_id!!))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    {
                        finishLoading()
                        Toast.makeText(
                            mContext,
                            getString(R.string.patient_successfully_rated),
                            Toast.LENGTH_SHORT
                        ).show()
                        val intent = Intent(mContext, MainActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        startActivity(intent)
                    },
                    {
                        Toast.makeText(
                            mContext,
                            getString(R.string.something_went_wrong),
                            Toast.LENGTH_SHORT
                        ).show()
                        Log.e("W-T", "trigger push notif fail", it)
                        finishLoading()
                    }
                )
        )
    }

    // Hides the loader and shows the submit label again; the failure paths and the success endings
    // above call it.
    private fun finishLoading() {
        loader.visibility = View.GONE
        tv_submit.visibility = View.VISIBLE
    }

    override fun onDestroy() {
        // clear() cancels pending calls so that no callback touches views after destruction.
        // dispose() then makes cd dispose anything added to it later straight away.
        cd.clear()
        cd.dispose()
        super.onDestroy()
    }
}
