package com.renronia.app.aideprofessionals.ui.request

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.renronia.app.aideprofessionals.AIDE
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.api.AideProApi
import com.renronia.app.aideprofessionals.data.Constants
import com.renronia.app.aideprofessionals.data.RequestOfferStates
import com.renronia.app.aideprofessionals.data.RequestStates
import com.renronia.app.aideprofessionals.data.models.Request
import com.renronia.app.aideprofessionals.data.models.RequestOffer
import com.renronia.app.aideprofessionals.data.payloads.StringPayload
import com.renronia.app.aideprofessionals.data.request_bodies.notification.TriggerPatientNotif
import com.renronia.app.aideprofessionals.data.request_bodies.patient.UserId
import com.renronia.app.aideprofessionals.data.request_bodies.request.UpdateRequestStatus
import com.renronia.app.aideprofessionals.data.request_bodies.request_offers.OfferId
import com.renronia.app.aideprofessionals.data.request_bodies.request_offers.UpdateRequestOfferStatus
import com.renronia.app.aideprofessionals.data.response_bodies.GetTriggerNotifResponse
import com.renronia.app.aideprofessionals.helper.internet_connectivity.BaseActivity
import com.renronia.app.aideprofessionals.ui.MainActivity
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.tasks.OnSuccessListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_request.*

// This part holds the cancel, status update, patient notification, offer fetch,
// contact dialog and permission/location callback logic.
// Members used here but declared elsewhere in the class:
//   private var mContext: Context?
//   private fun computeDistance()
class RequestActivity : BaseActivity(), LocationListener {

    enum class RequestMode {
        PENDING,
        OMW,
        ARRIVED,
        APPT_DONE,
        COMPLETE
    }

    // apiPro serves the offer and mobile-number fetches, and apiCommon serves the status and
    // notification updates. Both are built by the same factory.
    private val apiPro = AideProApi.create()
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    private var latitude: Double = 0.0
    private var longitude: Double = 0.0
    private var request: Request? = null
    private var requestOffer: RequestOffer? = null
    // Both request codes are assigned during construction
    private val PERMISSION_TO_CALL_PHONE: Int
    private val PERMISSION_REQUEST_LOCATION: Int
    // Every subscription in this class is added here, so clearing this container stops all pending
    // callbacks together.
    private val cd = CompositeDisposable()
    private val apiCommon = AideProApi.create()

    // Marks the current offer CANCELLED for this party. requestOffer and the stored mpId must be
    // non-null, or the body construction throws before the call is made.
    private fun cancelOffer() {
        loader.visibility = View.VISIBLE
        tv_submit.visibility = View.GONE
        cd.add(
            apiCommon.updateRequestOfferStatus(
                UpdateRequestOfferStatus(
                    offer_id = requestOffer!!.id,
                    party_id = AIDE.prefs?.mpId!!,
                    offer_state = RequestOfferStates.CANCELLED.toString(),
                    request_id = requestOffer!!.request_id
                )
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<StringPayload> {
                    override fun accept(payload: StringPayload) {
                        // An empty message counts as no result: the spinner stays visible and
                        // nothing else happens.
                        if (payload.message.isNotEmpty()) {
                            if (true) {
                                // The appointments fragment is named as an extra so MainActivity
                                // opens on that tab instead of its default.
                                val temp_intent = Intent(mContext, MainActivity::class.java).apply {
                                    putExtra(MainActivity.FRAGMENT_TO_LOAD, Constants.APPTS)
                                }
                                Toast.makeText(
                                    mContext,
                                    getString(R.string.appointment_cancelled),
                                    Toast.LENGTH_SHORT
                                )
                                    .show()
                                startActivity(temp_intent)
                            } else {
                                loader.visibility = View.GONE
                                tv_submit.visibility = View.VISIBLE
                                getRequestOffer()

                                val alertDialog = AlertDialog.Builder(
                                    this@RequestActivity,
                                    R.style.DialogTheme
                                )
                                val dialog: AlertDialog = alertDialog.create()
                                alertDialog.setMessage(
                                    getString(
                                        R.string.patient_notified
                                    )
                                )
                                alertDialog.setPositiveButton(
                                    getString(android.R.string.ok),
                                    DialogInterface.OnClickListener { _, _ -> dialog.dismiss() }
                                )
                                alertDialog.show()
                            }
                        }
                    }
                },
                    object : Consumer<Throwable> {
                        // On failure the spinner and submit button are restored so the user can
                        // retry. No dialog or toast is shown.
                        override fun accept(e: Throwable?) {
                            Log.e("W-T", "e", e)
                            loader.visibility = View.GONE
                            tv_submit.visibility = View.VISIBLE
                        }
                    })
        )
    }

    private fun updateRequestStatus(mode: RequestMode) {
        loader.visibility = View.VISIBLE
        tv_submit.visibility = View.GONE
        // PENDING, APPT_DONE and COMPLETE all fall through to OPEN, so only OMW and ARRIVED send a
        // distinct state to the server.
        val stateString: String = when (mode) {
            RequestMode.OMW -> {
                RequestStates.ON_THE_WAY.toString()
            }
            RequestMode.ARRIVED -> {
                RequestStates.AIDE_ARRIVED.toString()
            }
            else -> {
                RequestStates.OPEN.toString()
            }
        }
        // The spinner is shown and the submit button hidden before this check, so with a null
        // request they stay that way because no call is made to restore them.
        if (request != null) {
            cd.add(
                apiCommon.updateRequestStatus(
                    UpdateRequestStatus(
                        request_id = request?.id!!, state = stateString
                    )
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Consumer<StringPayload> {
                        // Any response counts as success here; the payload content is not
                        // inspected.
                        override fun accept(payload: StringPayload) {
                            loader.visibility = View.GONE
                            tv_submit.visibility = View.VISIBLE
                            // The status change is followed by a refetch, so requestOffer reflects
                            // the server's view about 2 seconds later.
                            getRequestOffer()
                            val alertDialog =
                                AlertDialog.Builder(
                                    this@RequestActivity,
                                    R.style.DialogTheme
                                )
                            val dialog: AlertDialog = alertDialog.create()
                            alertDialog.setMessage(getString(R.string.patient_notified))
                            alertDialog.setPositiveButton(
                                getString(android.R.string.ok),
                                DialogInterface.OnClickListener { _, _ -> dialog.dismiss() }
                            )
                            alertDialog.show()
                        }
                    },
                        object : Consumer<Throwable> {
                            // On failure only the loading state is reset, and the request status
                            // shown stays as it was.
                            override fun accept(e: Throwable?) {
                                Log.e("W-T", "updateReqStatus", e)
                                loader.visibility = View.GONE
                                tv_submit.visibility = View.VISIBLE
                            }
                        })
            )
        }

    }

    // Does nothing when request is null. When it is set, both its id and user_id must be non-null,
    // or the body construction throws. isCancel picks the outcome: true sends the user to the
    // appointments screen, false stays here, refreshes the offer and shows the "patient notified"
    // dialog.
    private fun triggerNotif(isCancel: Boolean = false) {
        if (request != null) {
            cd.add(
                apiCommon.triggerPatientNotif(
                    TriggerPatientNotif(
                        request_id = request!!.id!!,
                        user_id = request!!.user_id!!
                    )
                )
                    .subscribeOn(Schedulers.io())
                    .delay(3000, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(
                        object : Consumer<GetTriggerNotifResponse> {
                            override fun accept(response: GetTriggerNotifResponse) {
                                if (isCancel) {
                                    val temp_intent = Intent(mContext, MainActivity::class.java).apply {
                                        putExtra(MainActivity.FRAGMENT_TO_LOAD, Constants.APPTS)
                                    }
                                    Toast.makeText(
                                        mContext,
                                        getString(R.string.appointment_cancelled),
                                        Toast.LENGTH_SHORT
                                    )
                                        .show()
                                    startActivity(temp_intent)
                                } else {
                                    loader.visibility = View.GONE
                                    tv_submit.visibility = View.VISIBLE
                                    getRequestOffer()
                                    val alertDialog = AlertDialog.Builder(
                                        this@RequestActivity,
                                        R.style.DialogTheme
                                    )
                                    val dialog: AlertDialog = alertDialog.create()
                                    alertDialog.setMessage(getString(R.string.patient_notified))
                                    alertDialog.setPositiveButton(
                                        getString(android.R.string.ok),
                                        DialogInterface.OnClickListener { _, _ -> dialog.dismiss() }
                                    )
                                    alertDialog.show()
                                }
                            }
                        }, Consumer<Throwable> { e -> e.printStackTrace() }
                    )
            )
        }

    }

    private fun getRequestOffer() {
        // requestOffer must already be loaded; a null offer or a null id throws here before any
        // request is sent.
        cd.add(apiPro.getRequestOffer(OfferId(offer_id = requestOffer?.id!!))
            .subscribeOn(Schedulers.io())
            .delay(2000, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ payload -> requestOffer = payload.data }, { e -> e.printStackTrace() }))
    }

    // Text opens the SMS app addressed to the number and needs no permission. Call dials directly
    // with ACTION_CALL, which needs CALL_PHONE.
    internal fun buildContactNumberDialog(mobileNumber: String) {
        val alertDialog = AlertDialog.Builder(this, R.style.DialogTheme)
        alertDialog.create()
        alertDialog.setTitle(mobileNumber)
        alertDialog.setMessage(getString(R.string.contact_patient_msg))
        alertDialog.setPositiveButton(getString(R.string.text),
            DialogInterface.OnClickListener { di, _ ->
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.fromParts("sms", mobileNumber, null)
                    )
                )
                di.dismiss()
            }
        )
        alertDialog.setNeutralButton(android.R.string.cancel,
            DialogInterface.OnClickListener { di, _ -> di.dismiss() })
        alertDialog.setNegativeButton(getString(R.string.call),
            DialogInterface.OnClickListener { di, _ ->
                if (ContextCompat.checkSelfPermission(
                        mContext,
                        Manifest.permission.CALL_PHONE
                    ) !=
                    PackageManager.PERMISSION_GRANTED
                ) {
                    // Permission is not granted, ask the user for call permission
                    ActivityCompat.requestPermissions(
                        mContext as Activity,
                        arrayOf(Manifest.permission.CALL_PHONE),
                        PERMISSION_TO_CALL_PHONE
                    )
                } else {
                    startActivity(
                        Intent(
                            Intent.ACTION_CALL,
                            Uri.parse("tel:$mobileNumber")
                        )
                    )
                }
                di.dismiss()
            }
        )
        alertDialog.show()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // This code is consumed here and does not fall through to the location branch.
        if (requestCode == PERMISSION_TO_CALL_PHONE) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            }
            return
        }
        // Request code for location permission
        if (requestCode == PERMISSION_REQUEST_LOCATION) {
            // Only the first result is checked, since exactly one permission is requested with
            // this code. An empty array means the request was interrupted and is treated as
            // denied.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.e("longlat", "here")
                // lastLocation may be null when the device has no cached fix. In that case the
                // coordinates keep their previous values, which start at 0.0, and no distance is
                // computed.
                fusedLocationClient.lastLocation.addOnSuccessListener(object : OnSuccessListener<Location?> {
                    override fun onSuccess(location: Location?) {
                        if (location != null) {
                            Log.e("longlat", location.latitude.toString() + " " + location.longitude.toString())
                            longitude = location.longitude
                            latitude = location.latitude
                            // The coordinates are stored before this call so computeDistance reads
                            // the fresh position.
                            computeDistance()
                        }
                    }

                })

            } else {
                Log.e("longlat", "here2")
            }
        }
    }

    private fun displayPatientMobileNumber() {
        // request and its user_id must be non-null, or this throws before subscribing.
        cd.add(apiPro.getUserMobile(UserId(request?.user_id!!))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ payload ->
                rl_contactDetails.visibility = View.VISIBLE
                // The click handler captures this payload's number, so a later successful fetch
                // replaces the listener with the new number.
                rl_contactDetails.setOnClickListener { buildContactNumberDialog(payload.message) }
            },
                object : Consumer<Throwable> {
                    override fun accept(e: Throwable?) {
                        // Any failure hides the contact row, so a patient whose number cannot be
                        // fetched shows no contact option.
                        rl_contactDetails.visibility = View.GONE
                    }
                }
            ))
    }
}
