package com.renronia.app.aideprofessionals.ui.request

import android.content.Context
import android.content.DialogInterface
import android.location.LocationListener
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.text.HtmlCompat
import com.renronia.app.aideprofessionals.AIDE
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.api.AideProApi
import com.renronia.app.aideprofessionals.data.RequestOfferStates
import com.renronia.app.aideprofessionals.data.models.RequestOffer
import com.renronia.app.aideprofessionals.data.payloads.lab_partners.LabTestPackage
import com.renronia.app.aideprofessionals.data.request_bodies.MpCancellationFee
import com.renronia.app.aideprofessionals.data.request_bodies.request.UpdateRequestStatus
import com.renronia.app.aideprofessionals.data.request_bodies.request_offers.UpdateRequestOfferStatus
import com.renronia.app.aideprofessionals.features.consultation.ConsultationStatus
import com.renronia.app.aideprofessionals.helper.internet_connectivity.BaseActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class RequestActivity : BaseActivity(), LocationListener {

    private lateinit var mContext: Context

    private var dialogLayoutInflater: LayoutInflater? = null

    var requestOffer: RequestOffer? = null

    /**
     * Holds the subscriptions for the cancellation calls, so they can be disposed together.
     */
    private val cd : CompositeDisposable = CompositeDisposable()
    private lateinit var apiPro : AideProApi
    private lateinit var apiCommon : AideProApi

    var dialogbar: AlertDialog? = null

    var labPartners : ArrayList<LabTestPackage> = ArrayList()

    // Sums the prices of every package offered by the given lab partner.
    fun computeLabFee(labPartnerName: String): Double{
        // Adds the price from every matching entry in every package. Two packages with LabA
        // entries priced 300.0 and 450.0 give 750.0, and no match gives 0.0. A matching entry with
        // a null price throws.
        var shares = 0.0
        labPartners.forEach {
            // A package whose lab_partners is null throws here rather than being skipped.
            for (partner in it.lab_partners!!) {
                // The comparison is case-sensitive, because ignoreCase is false. "LabA" does not
                // match "laba".
                if(partner.lab_partner.equals(labPartnerName, false)){
                    shares += partner.price!!
                }
            }
        }
        return shares
    }

    private fun showCancelOrReschedDialog(context: Context){
        val alert = AlertDialog.Builder(context,R.style.CancellationDialogTheme)
        alert.setTitle("What would you like to do?")
        alert.setPositiveButton("I want to reschedule this appointment") { dialogInterface: DialogInterface, _: Int ->
            dialogInterface.dismiss()
        }
        alert.setNeutralButton("Close") { dialogInterface: DialogInterface, _: Int ->
            dialogInterface.dismiss()
        }
        // This confirmation is the only path from this dialog to a cancellation. The reschedule
        // and close buttons only dismiss.
        alert.setNegativeButton("I want to cancel this appointment"){dialogInterface: DialogInterface, i: Int ->
            showConfirmCancellationDialog()
            dialogInterface.dismiss()
        }
        val dialog = alert.create()
        dialog.show()

        // The buttons exist only after show(), so their layout params can only be changed after
        // this point.
        val neutralButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        val params = neutralButton.layoutParams as LinearLayout.LayoutParams
        params.gravity = Gravity.CENTER
        neutralButton.layoutParams = params

        val leftSpacer = dialog.getButton(AlertDialog.BUTTON_NEUTRAL)
        val negButton = neutralButton.layoutParams as LinearLayout.LayoutParams
        negButton.gravity = Gravity.CENTER
        leftSpacer.layoutParams = params


        val rightSpacer = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
        val posButton = neutralButton.layoutParams as LinearLayout.LayoutParams
        posButton.gravity = Gravity.CENTER
        rightSpacer.layoutParams = params

    }

    private fun showConfirmCancellationDialog(){
        // Uses mContext, so it can only run once mContext has been initialised.
        dialogLayoutInflater = LayoutInflater.from(mContext)
        val mCustomview = AlertDialog.Builder(mContext, R.style.AideAlertDialogStyle2)
        val dialogView = dialogLayoutInflater?.inflate(R.layout.dialog_confirm_cancellation,null)

        val tvtestview = dialogView?.findViewById<TextView>(R.id_2.tv_newTermsLink)

        // Both branches parse the same terms string and differ only in the HTML mode flag.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            tvtestview!!.text = HtmlCompat.fromHtml(
                resources.getString(R.string.read_updated_terms),
                HtmlCompat.FROM_HTML_MODE_LEGACY
            )
        }else{
            tvtestview!!.text = HtmlCompat.fromHtml(
                resources.getString(R.string.read_updated_terms),
                HtmlCompat.FROM_HTML_MODE_COMPACT
            )
        }

        mCustomview.setPositiveButton("Yes, cancel the appointment", object : DialogInterface.OnClickListener {
            override fun onClick(dialogInterface: DialogInterface, which: Int) {
                // The calls run asynchronously, so this dialog closes before the request status
                // comes back.
                cancelRequestStatus()
                // dialogbar must already be assigned, or this throws. It is shown right away,
                // while the cancel calls are still running.
                dialogbar!!.show()
                dialogInterface.dismiss()
            }
        })
        mCustomview.setNegativeButton("No") { dialogInterface: DialogInterface, _: Int ->
            dialogInterface.dismiss()
        }
        mCustomview.setView(dialogView)
        mCustomview.create().show()
    }

    private fun cancelRequestStatus(){
        // First step of the cancellation chain: the request is marked cancelled, then on success
        // the offer is cancelled, then the fee is posted. A failure at any step stops the later
        // ones.
        cd.add(apiPro.updateRequestStatus(
            UpdateRequestStatus(
                requestOffer!!.request_id,
                ConsultationStatus.CANCELLED.toString()
            )
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                Log.e("cancelRequestStatus","success")
                cancelOffer2()
            },{
                Log.e("cancelRequestStatus","failed" + it.message)
                Toast.makeText(
                    mContext,
                    "Failed to update request. Please ensure you are connected with stable internet.",
                    Toast.LENGTH_SHORT
                ).show()
               }
            )
        )
    }
    /**
     * Runs only after the request status update succeeds. It needs requestOffer and the stored
     * mpId to be non-null, or the !! throws before any call is made.
     */
    private fun cancelOffer2() {
        cd.add(apiCommon.updateRequestOfferStatus(
            UpdateRequestOfferStatus(
                requestOffer!!.id,
                AIDE.prefs?.mpId!!,
                RequestOfferStates.CANCELLED.toString(),
                requestOffer!!.request_id)
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The fee is posted only when the response carries a non-empty message. An empty
                // message ends the chain without logging anything or telling the user.
                if(it.message.isNotEmpty()){
                    Log.e("cancelRequestStatus","success")
                    postCancellationFee()
                }
            },{
                Log.e("cancelOffer2","failed" + it.message)
            }))
    }

    /**
     * Last step of the cancellation chain, reached only after both status updates succeed.
     */
    private fun postCancellationFee() {
        cd.add(apiPro.postCancellationFee(
            MpCancellationFee(
                AIDE.prefs?.mpId!!,
                requestOffer!!.request_id
            )
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                Log.e("postCancellationFee","success posted fee")
            },{
                Log.e("postCancellationFee","failed" + it.message)
                Toast.makeText(mContext, "Failed to post cancellation fee. Please ensure you are connected with stable internet.",
                    Toast.LENGTH_SHORT).show()
            }))
    }

    enum class RequestMode {
        PENDING,
        OMW,
        ARRIVED,
        APPT_DONE,
        COMPLETE
    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
    }

    override fun onProviderEnabled(provider: String) {
    }

    override fun onProviderDisabled(provider: String) {
    }
}
