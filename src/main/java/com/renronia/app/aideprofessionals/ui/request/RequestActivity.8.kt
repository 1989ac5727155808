package com.renronia.app.aideprofessionals.ui.request

import android.content.Intent
import android.graphics.drawable.Drawable
import android.location.LocationListener
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.viewpager.widget.ViewPager
import com.renronia.app.aideprofessionals.AIDE
import com.renronia.app.aideprofessionals.CreateConversationMutation
import com.renronia.app.aideprofessionals.GetSingleConvoQuery
import com.renronia.app.aideprofessionals.GetUserCognitoQuery
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.data.Constants
import com.renronia.app.aideprofessionals.data.request_bodies.consultation.ConversationId
import com.renronia.app.aideprofessionals.features.consultation.conversation.ConversationActivity
import com.renronia.app.aideprofessionals.features.rating.RatePatientActivity
import com.renronia.app.aideprofessionals.features.soap.SoapActivity
import com.renronia.app.aideprofessionals.helper.GlideApp
import com.renronia.app.aideprofessionals.helper.internet_connectivity.BaseActivity
import com.renronia.app.aideprofessionals.type.ConversationType
import com.amazonaws.mobile.config.AWSConfiguration
import com.amazonaws.mobileconnectors.appsync.AWSAppSyncClient
import com.amazonaws.mobileconnectors.appsync.sigv4.BasicCognitoUserPoolsAuthProvider
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool
import com.apollographql.apollo.GraphQLCall
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.exception.ApolloException
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_request.*

// This file holds one section of the RequestActivity class: the lifecycle logging and the
// helpers that build the conversation calls, look up the request user's cognito id, set up
// the AppSync client, wire the image viewer and build the confirmation dialog. The members
// it uses from other sections are listed below, one signature per line.
//   private val anim_slideUp: Animation
//   private lateinit var mContext: Context
//   private val toolbar: Toolbar
//   private var profile: PatientProfile?
//   var request: Request?
//   var requestOffer: RequestOffer?
//   private val apiCommon: AideProApi
//   private fun cancelOffer()
//   private fun updateRequestStatus(mode: RequestMode)
class RequestActivity : BaseActivity(), LocationListener {

    enum class RequestMode {
        PENDING,
        OMW,
        ARRIVED,
        APPT_DONE,
        COMPLETE
    }

    private val cd: CompositeDisposable = CompositeDisposable()
    private lateinit var awsAppSyncClient: AWSAppSyncClient
    var recipient: String? = null

    override fun onResume() {
        super.onResume()
        Log.i("PUPS LOG : ", "onResume")
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        Log.i("PUPS LOG : ", "onRestoreInstanceState")
    }

    // mContext must already be set, because the configuration, the user pool and the client are
    // all built from it.
    fun initializeAwsAppSyncClient() {
        val config = AWSConfiguration(mContext)

        val userPool = CognitoUserPool(mContext, config)
        val provider = BasicCognitoUserPoolsAuthProvider(userPool)
        awsAppSyncClient = AWSAppSyncClient.builder()
                .context(mContext)
                .awsConfiguration(config)
                .cognitoUserPoolsAuthProvider(provider)
                .build()

    }


    fun postConversation() {

        AIDE.prefs?.cognitoId?.let { Log.e("cognito", it) }
        var mode = ConversationType.APPOINTMENT_CONVERSATION
        Log.e("cognito", mode.toString())
        // The mutation and its callback are only built here; neither is sent.
        val createConversation = CreateConversationMutation.builder()
                .mpId(AIDE.prefs?.cognitoId)
                .type(ConversationType.APPOINTMENT_CONVERSATION)
                .requestId(requestOffer?.request_id)
                .build()

        // Failures are rethrown from the callback rather than handled, so any ApolloException
        // escapes on whichever thread delivers it.
        val graphqlCallback = object : GraphQLCall.Callback<CreateConversationMutation.Data>() {
            override fun onFailure(e: ApolloException) {
                throw e
            }

            override fun onResponse(response: Response<CreateConversationMutation.Data>) {

                request?.user_id?.let { Log.e("getsingleconvo", it) }
                // recipient is only filled in by the getCognitoId callback, and that query is
                // built there but never sent, so recipient stays as it was when updateConvoId
                // starts ConversationActivity. The !! throws if the request or its user_id is
                // null.
                getCognitoId(request?.user_id!!)

                // A response with no data or no created conversation gives a null id, and the !!
                // on the next line throws inside the callback.
                var convoId = response.data()?.createConversation()?.id()
                updateConvoId(convoId!!)

            }
        }
    }

    private fun updateConvoId(conversationToken: String) {
        // request?.id and request?.status go through toString(), so a null request sends the text
        // "null" for both fields.
        cd.add(apiCommon.updateConfirmedConvoId(ConversationId(request?.id.toString(), request?.status.toString(), conversationToken))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({

                    // The loading indicator is hidden and the conversation card made clickable
                    // again only on success; on error both stay as they were.
                    pb_loadingConvo.visibility = View.GONE
                    cv_conversation.isClickable = true

                    Log.e("updateConversation", "success")
                    val intent = Intent(mContext, ConversationActivity::class.java)
                    intent.putExtra("convo_id", conversationToken)
                    intent.putExtra("mp_accept", true)
                    intent.putExtra("recipient_id", recipient)
                    intent.putExtra("request_id", requestOffer?.request_id)
                    intent.putExtra("user_id", request?.user_id)
                    // Log.e rejects a null message, so this line can throw when recipient was
                    // never set.
                    Log.e("recipient", recipient)
                    intent.putExtra("expire_time", 0)
                    intent.putExtra("isStart", true)
                    // Null name parts are concatenated as "null", e.g. first "Ana", no middle,
                    // last "Cruz" gives "Ana null Cruz".
                    intent.putExtra("username", profile?.first_name + " " + profile?.middle_name + " " + profile?.last_name)
                    intent.putExtra("is_done", false)
                    intent.putExtra("from", "request")
                    // Request code 1 tags the result coming back from ConversationActivity.
                    startActivityForResult(intent, 1)

                }, { error ->
                    error.printStackTrace()
                }))
    }

    // The query and callback are built with the given id and then dropped; nothing is sent and the
    // response handler is empty.
    fun getConversationUnreadMsgs(convoId: String) {
        Log.e("getsingleconvo", convoId)
        var getConversation = GetSingleConvoQuery.builder().id(convoId).build()
        val graphqlCallback = object : GraphQLCall.Callback<GetSingleConvoQuery.Data>() {
            override fun onResponse(response: Response<GetSingleConvoQuery.Data>) {
            }

            override fun onFailure(e: ApolloException) {
                throw e
            }
        }
    }

    fun getCognitoId(userId: String) {
        var getUser = GetUserCognitoQuery.builder().userId(userId).build()
        val graphqlCallback = object : GraphQLCall.Callback<GetUserCognitoQuery.Data>() {
            override fun onResponse(response: Response<GetUserCognitoQuery.Data>) {
                // The result of hasErrors() is discarded; a response carrying errors still goes on
                // to set recipient.
                response.hasErrors()
                // toString() on a null cognito id yields the text "null", so recipient is never
                // set back to null by this path.
                recipient = response.data()?.getUser()?.cognitoId().toString()
            }

            override fun onFailure(e: ApolloException) {
                throw e
            }
        }
    }

    private fun loadImages(files: List<String>) {

        Log.e("onat", files.size.toString())
        // An empty list loads nothing and leaves the image views as they are; only the first two
        // entries are ever shown.
        if (files.size > 0) {

            GlideApp.with(this@RequestActivity)
                    .load(files[0])
                    .thumbnail(0.1f)
                    .listener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: com.bumptech.glide.request.target.Target<Drawable>?, isFirstResource: Boolean): Boolean {
                            // Hiding the whole image row when the first image fails also hides the
                            // second slot; returning false lets Glide still apply its own failure
                            // handling.
                            ll_requestImages.visibility = View.GONE
                            return false
                        }

                        override fun onResourceReady(resource: Drawable?, model: Any?, target: com.bumptech.glide.request.target.Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {

                            progressBar.visibility = View.GONE
                            return false
                        }
                    })
                    .into(iv_image1)

            // The second slot is shown only when a second file exists, with no failure listener.
            if (files.size > 1) {

                rl_image2.visibility = View.VISIBLE

                GlideApp.with(this@RequestActivity)
                        .load(files[1])
                        .thumbnail(0.1f)
                        .into(iv_image2)
            }
        }
    }

    private fun setImageListeners() {
        // Tapping the first image or its overlay opens the same viewer, and the toolbar stays
        // disabled until the close button is tapped.
        iv_image1.setOnClickListener {
            rl_viewImages.visibility = View.VISIBLE
            rl_viewImages.startAnimation(anim_slideUp)
            toolbar.isEnabled = false
        }

        v_overlay.setOnClickListener {
            rl_viewImages.visibility = View.VISIBLE
            rl_viewImages.startAnimation(anim_slideUp)
            toolbar.isEnabled = false
        }

        iv_close.setOnClickListener {
            rl_viewImages.visibility = View.GONE
            toolbar.isEnabled = true
        }

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
            }
        })
    }

    // PENDING and COMPLETE share the else branch, so both ask about cancelling and both end in
    // cancelOffer().
    internal fun buildDialog(mode: RequestMode) {
        var alertTitle: String = ""
        var alertMessage: String = ""

        when (mode) {
            RequestMode.OMW -> {
                alertTitle = getString(R.string.on_my_way)
                alertMessage = getString(R.string.on_my_way_msg)
            }

            RequestMode.ARRIVED -> {
                alertTitle = getString(R.string.at_the_location)
                alertMessage = getString(R.string.at_the_location_msg)
            }

            RequestMode.APPT_DONE -> {
                alertTitle = getString(R.string.appointment_done)
                alertMessage = getString(R.string.appointment_done_msg)
            }

            else -> {
                // equals on a null type returns false, so a missing request or type gets the
                // appointment cancel wording.
                if (request?.type.equals(Constants.REQ_TYPE_NURSING_CARE)) {
                    alertTitle = getString(R.string.cancel_offer_2)
                    alertMessage = getString(R.string.cancel_offer_msg)
                } else {
                    alertTitle = getString(R.string.cancel_appt)
                    alertMessage = getString(R.string.cancel_request_msg)
                }
            }
        }

        val builder = AlertDialog.Builder(this, R.style.AideAlertDialogStyle2)
        // The dialog is created before the title, message and buttons are set, so this instance
        // has none of them; builder.show() below creates and shows a separate dialog. Dismissing
        // this one from the "Yes" handler leaves the shown dialog to close through the button's
        // own default dismissal.
        val alertDialog = builder.create()
        builder.setTitle(alertTitle)
        builder.setMessage(alertMessage)
        // "Yes" sits on the negative button and "No" on the positive one, so the confirming action
        // runs from the negative slot; swapping them would swap which answer triggers the status
        // change or cancellation.
        builder.setNegativeButton("Yes", { dialogInterface, i ->
            alertDialog.dismiss()

            when (mode) {
                RequestMode.OMW,
                RequestMode.ARRIVED -> {
                    updateRequestStatus(mode)
                }
                // With no request the confirmation does nothing; a doctor visit opens SoapActivity
                // instead of the rating screen, both in "create" mode.
                RequestMode.APPT_DONE -> {
                    if (request != null) {
                        var intent = Intent(mContext, RatePatientActivity::class.java)
                        if (request?.type.equals(Constants.REQ_TYPE_DOCTOR_VISIT)) {
                            intent = Intent(mContext, SoapActivity::class.java)
                        }
                        // The casts are nullable, so a missing profile or offer is passed as a
                        // null extra instead of throwing.
                        intent.putExtra(Constants.PATIENT_PROFILE, request?.profile as Parcelable?)
                        intent.putExtra(Constants.REQUEST_OFFER, requestOffer as Parcelable?)
                        intent.putExtra("mode", "create")
                        startActivity(intent)
                    }
                }
                else -> {
                    cancelOffer()
                }
            }
        })

        builder.setPositiveButton("No", { dialogInterface, i ->
            dialogInterface.dismiss()
        })

        builder.show()
    }

}
