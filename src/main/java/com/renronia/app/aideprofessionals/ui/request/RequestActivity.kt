/*
 * Shows one patient request to a medical professional and moves it through its lifecycle, from
 * open request to offer, visit steps, completion or cancellation. onCreate reads the Request and
 * the optional RequestOffer from the intent. displayCommons and displaySpecifics then fill the
 * patient, address, schedule and type-specific views, and handleStatus runs last so its per-state
 * visibility wins over theirs. Fee breakdowns come from handleFees for an existing offer,
 * displayPossibleBreakdown while a fee is typed, and initDropBreakdown after a breakdown screen
 * returns on request code 33; all of them share mutable fields such as totalFee, labExtraFee,
 * breakdownList and netEarning. Server calls are Rx subscriptions collected in one
 * CompositeDisposable that is disposed in onDestroy, while conversation calls go through an
 * AppSync client built in onCreate.
 */
package com.renronia.app.aideprofessionals.ui.request

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.amazonaws.mobile.config.AWSConfiguration
import com.amazonaws.mobileconnectors.appsync.AWSAppSyncClient
import com.amazonaws.mobileconnectors.appsync.fetcher.AppSyncResponseFetchers
import com.amazonaws.mobileconnectors.appsync.sigv4.BasicCognitoUserPoolsAuthProvider
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool
import com.amplitude.api.Amplitude
import com.apollographql.apollo.GraphQLCall
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.exception.ApolloException
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.OnSuccessListener
import com.google.gson.Gson
import com.renronia.app.aideprofessionals.AIDE
import com.renronia.app.aideprofessionals.CreateConversationMutation
import com.renronia.app.aideprofessionals.GetSingleConvoQuery
import com.renronia.app.aideprofessionals.GetUserCognitoQuery
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.R.id
import com.renronia.app.aideprofessionals.api.AideProApi
import com.renronia.app.aideprofessionals.api.AideRxService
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
import com.renronia.app.aideprofessionals.data.enums.PaymentMethods
import com.renronia.app.aideprofessionals.data.models.Address
import com.renronia.app.aideprofessionals.data.models.Request
import com.renronia.app.aideprofessionals.data.models.RequestOffer
import com.renronia.app.aideprofessionals.data.models.patient_profile.PatientProfile
import com.renronia.app.aideprofessionals.data.models.request_types.Diagnostic
import com.renronia.app.aideprofessionals.data.models.request_types.MultipleVaccination
import com.renronia.app.aideprofessionals.data.models.vaccine_breakdown.VaccineBreakDown
import com.renronia.app.aideprofessionals.data.payloads.Promotions
import com.renronia.app.aideprofessionals.data.payloads.StringPayload
import com.renronia.app.aideprofessionals.data.payloads.lab_partners.LabTestPackage
import com.renronia.app.aideprofessionals.data.request_bodies.MpCancellationFee
import com.renronia.app.aideprofessionals.data.request_bodies.TierId
import com.renronia.app.aideprofessionals.data.request_bodies.consultation.ConversationId
import com.renronia.app.aideprofessionals.data.request_bodies.notification.TriggerPatientNotif
import com.renronia.app.aideprofessionals.data.request_bodies.patient.UserId
import com.renronia.app.aideprofessionals.data.request_bodies.request.UpdateRequestStatus
import com.renronia.app.aideprofessionals.data.request_bodies.request_offers.OfferId
import com.renronia.app.aideprofessionals.data.request_bodies.request_offers.UpdateRequestOfferStatus
import com.renronia.app.aideprofessionals.data.request_bodies.signed_images.SignedImages
import com.renronia.app.aideprofessionals.data.response_bodies.GetTriggerNotifResponse
import com.renronia.app.aideprofessionals.features.consultation.ConsultationStatus
import com.renronia.app.aideprofessionals.features.consultation.conversation.ConversationActivity
import com.renronia.app.aideprofessionals.features.diagnostic.LabPackagesAdapter
import com.renronia.app.aideprofessionals.features.nursing_care.MultipleSchedSorter
import com.renronia.app.aideprofessionals.features.nursing_care.MultipleScheduleAdapter
import com.renronia.app.aideprofessionals.features.patient_profile.MultiplePatientAdapter
import com.renronia.app.aideprofessionals.features.patient_profile.PatientProfileActivity
import com.renronia.app.aideprofessionals.features.rating.RatePatientActivity
import com.renronia.app.aideprofessionals.features.soap.SoapActivity
import com.renronia.app.aideprofessionals.features.vaccine_breakdown.BreakdownFormActivity
import com.renronia.app.aideprofessionals.features.vaccine_breakdown.VaccinePriceBreakdownActivity
import com.renronia.app.aideprofessionals.helper.PagerDecorator
import com.renronia.app.aideprofessionals.helper.GlideApp
import com.renronia.app.aideprofessionals.helper.formatter.CurrencyFormatter
import com.renronia.app.aideprofessionals.helper.formatter.CurrencyFormatter.Companion.getDisplay
import com.renronia.app.aideprofessionals.helper.formatter.DateFormatter
import com.renronia.app.aideprofessionals.helper.formatter.NameFormatter
import com.renronia.app.aideprofessionals.helper.formatter.StringArrayFormatter
import com.renronia.app.aideprofessionals.helper.image.PatientProfileAvatarLoader
import com.renronia.app.aideprofessionals.helper.internet_connectivity.BaseActivity
import com.renronia.app.aideprofessionals.helper.request.AppointmentStatus
import com.renronia.app.aideprofessionals.helper.request.RequestHelper
import com.renronia.app.aideprofessionals.type.ConversationType
import com.renronia.app.aideprofessionals.ui.MainActivity
import com.renronia.app.aideprofessionals.ui.learn_more.LearnMoreActivity
import com.renronia.app.aideprofessionals.ui.reschedule.ReschedulePickerActivity
import faranjit.currency.edittext.CurrencyEditText
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import net.cachapa.expandablelayout.ExpandableLayout
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt
import kotlin.text.equals
import kotlinx.android.synthetic.main.activity_request.*

class RequestActivity : BaseActivity(), LocationListener {

    // Steps of a confirmed visit on its scheduled day. buildDialog turns OMW and ARRIVED into
    // server status updates and APPT_DONE into the rating or SOAP screen, and treats PENDING and
    // COMPLETE as a cancel request.
    enum class RequestMode {
        PENDING, OMW, ARRIVED, APPT_DONE, COMPLETE
    }

    private var seniorPwdDiscount: Double = 0.0
    // Request code passed to requestPermissions for CALL_PHONE; onRequestPermissionsResult matches
    // on it and returns before reaching the location branch.
    private val PERMISSION_TO_CALL_PHONE = 111
    /**
     * Holds the step the action button advances to. It is set only on the scheduled day or for
     * cases that can be marked done, and read by the click listener.
     * Starts at `PENDING` for every new activity instance.
     */
    var NEXT_MODE = RequestMode.PENDING
    // Collects every Rx subscription this screen starts, from mobile-number lookups to fee and lab
    // catalog fetches, so onDestroy can clear and dispose them together.
    private val cd = CompositeDisposable()
    // apiPro serves the offer and mobile-number fetches, and apiCommon serves the status and
    // notification updates. Both come from AideRxService, built once for the app.
    private val apiPro = AideRxService.proApi
    private val apiCommon = AideRxService.commonApi
    private val apiProv2 = AideRxService.proV2Api
    private val apiCommonCoroutine = AideRxService.commonApiCourotine
    // Created in initializeData; its lastLocation result feeds latitude and longitude in
    // requestForPermissions and in the location branch of onRequestPermissionsResult.
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    // The professional's own position. Both stay 0.0 until a last-known location arrives, so a
    // distance computed before that measures from latitude 0, longitude 0.
    private var latitude: Double = 0.toDouble()
    private var longitude: Double = 0.toDouble()
    // Written by handleFees as the figure shown in tv_netEarning; the cash branch there may
    // recompute it after a promo discount is offset against the maintenance fee.
    private var netEarning: Double = 0.toDouble()
    private val MIN_TIME = (400 * 1).toLong()
    private val MIN_DISTANCE = 1000f

    private var locationManager: LocationManager? = null

    // Conversation id of the request, first read from the request in displayCommons and replaced
    // by the value ConversationActivity returns on request code 1. Null or empty means no
    // conversation exists yet, so tapping the conversation card creates one.
    private var convoId: String? = null
    lateinit var toolbar: Toolbar
    private var dialogLayoutInflater: LayoutInflater? = null
    // Non-cancelable please-wait dialog built in onCreate; showConfirmCancellationDialog shows it
    // once a cancellation is confirmed.
    var dialogbar: AlertDialog? = null

    private val PERMISSION_REQUEST_LOCATION = 100

    // Built by initializeAwsAppSyncClient during onCreate. postConversation and getCognitoId
    // dereference it with !!, so neither may run before onCreate reaches that step.
    private var awsAppSyncClient: AWSAppSyncClient? = null
    private var profile: PatientProfile? = null

    // Cognito id of the patient, set asynchronously by getCognitoId. It stays empty until that
    // query answers and is passed to ConversationActivity as recipient_id.
    var recipient = ""

    // True when the relevant senior_pwd_id list has two or more entries (see displayCommons). It
    // adds a 20% discount in displayPossibleBreakdown and is passed to the breakdown form as
    // is_discount_granted.
    var isPatientSeniorPwd = false

    // One row per patient and vaccine. For VAX_A and VAX_P it is built from the request's single
    // profile and vaccine list; for VAX_B it is replaced by the request's multiple_vaccines list.
    // Sent to the breakdown form and shown in the patient list dialog.
    private var vaccinations: ArrayList<MultipleVaccination> = arrayListOf()
    // Distinct vaccine names taken from multiple_vaccines, filled only for VAX_B requests whose
    // vaccines list is null or empty; used as the vaccines extra in that case.
    private var vaccineNames: ArrayList<String> = arrayListOf()
    // New schedule picked in ReschedulePickerActivity on request code 2, kept as server date-time
    // strings; an empty pair means nothing was picked.
    var do_schedFrom : String = ""
    var do_schedTo : String = ""

    // Lab packages and individual tests that getLabTestAndPackages matched against the request;
    // computeLabFee sums partner prices across them.
    var labPartners : ArrayList<LabTestPackage> = arrayListOf()
    var labPartnersNames : ArrayList<String> = arrayListOf()

    private var labpromos : ArrayList<Promotions> = arrayListOf()
    // Per-item vaccine and professional fees returned by the breakdown screens on request code 33.
    // onActivityResult clears it before refilling, so it always mirrors the last returned list.
    private var breakdownList : ArrayList<VaccineBreakDown> = arrayListOf()

    // labTotalFee starts at 0.0 and is only read in the code here. labExtraFee accumulates the
    // price_range of each matched lab package in getLabTestAndPackages and is never reset, so
    // repeated calls keep adding to it.
    var labTotalFee:Double = 0.0
    var labExtraFee:Double = 0.0

    // Set when vaccination.dxc_valid equals "Yes" ignoring case. DXC requests get a breakdown
    // computed from stored prices instead of the breakdown form, and handleFees uses a different
    // maintenance fee formula for them.
    var isDXCRequest: Boolean = false

    // Set when administration_only is 1, the same case that selects Constants.NO_VAX_SUPPLY as the
    // supply note.
    var isVaccineMode: Boolean = false

    // Running total for the fee views. handleFees adds to it instead of resetting it, and
    // getLabTestAndPackages or the diagnostic branch may assign it first, so its value depends on
    // which of these ran before.
    var totalFee:Double = 0.0
    lateinit var anim_slideDown: Animation
    private lateinit var anim_slideUp: Animation

    lateinit var mContext: Context

    // Both come from the launching intent and may be null. A null requestOffer means the
    // professional has not sent an offer yet, and handleStatus uses that to choose between the
    // offer-state layout and the open-request layout.
    var request: Request? = null
    var requestOffer: RequestOffer? = null

    var submitPressed: Boolean = false

    // Only logs. The distance on screen uses the fused provider's last location, not updates
    // delivered to this callback.
    override fun onLocationChanged(p0: Location) {
        Log.e("longlat", "${p0.latitude} ${p0.longitude}")
    }

    // Order matters here. initializeData sets mContext and the request fields every later step
    // reads. handleStatus(true) runs last so its visibility and fee changes override those made by
    // displaySpecifics.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_request)

        Amplitude.getInstance().logEvent(getString(R.string.view_request))

        initializeData()
        initializeViews()
        initializeAnimations()
        initializeAwsAppSyncClient()

        // The builder needs mContext, so the please-wait dialog can only be built after
        // initializeData.
        val builder = AlertDialog.Builder(mContext)
        builder.setCancelable(false)
        builder.setView(R.layout.dialog_please_wait)
        dialogbar = builder.create()

        Log.e("W-T", "user id: ${request?.user_id}")
        Log.e("W-T", "request id: ${request?.id}")

        displayCommons()
        displaySpecifics()
        setListeners()

        handleStatus(true)
    }

    // Reads the request and offer from the intent extras. mContext must be set first because the
    // fused location client and the rest of onCreate use it. A missing request only logs, which
    // leaves profile null so displayCommons shows "Unknown Patient".
    private fun initializeData() {
        mContext = this

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(mContext as RequestActivity)
        request = intent?.getParcelableExtra(Constants.REQUEST)
        requestOffer = intent.getParcelableExtra(Constants.REQUEST_OFFER)
        request?.let {
            profile = request?.profile
        } ?: Log.e("W-T", "empty request")
        Log.e("requestJson", "request: ${Gson().toJson(request)}")
        Log.e("requestOfferJson", "requestOffer: ${Gson().toJson(requestOffer)}")
    }

    // Makes the toolbar the action bar with an up arrow that calls onBackPressed. On API 21 and
    // above, where View.elevation exists, it raises the fee input and the image pager.
    @SuppressLint("RestrictedApi")
    private fun initializeViews() {
        toolbar = findViewById(R.id.app_bar)
        toolbar.setTitle(R.string.patient_request)
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        // elevation
        if(Build.VERSION.SDK_INT >= 21) {
            findViewById<LinearLayout>(R.id.ll_inputFee).elevation = 5f
            findViewById<ViewPager>(R.id.viewPager).elevation = 10f
        }

    }

    private fun initializeAnimations() {
        anim_slideDown = AnimationUtils.loadAnimation(mContext, R.anim.slide_down)
        anim_slideUp = AnimationUtils.loadAnimation(mContext, R.anim.slide_up)
    }

    // Fills the patient card, address, conversation card, schedule and note from profile and
    // request. It runs before displaySpecifics, which rewrites tv_patientName and
    // tv_patientGenderAge for diagnostic requests.
    private fun displayCommons() {
        val patientProfile = profile
        if (patientProfile != null) {
            // Bulk vaccination requests cover several patients, so no single profile is shown
            if (request?.type == Constants.REQ_TYPE_VAX_B) {
                rv_newBadge.visibility = View.VISIBLE

                GlideApp.with(mContext)
                    .load(R.drawable.ic_multiple_vaccine)
                    .into(iv_avatar)

                tv_patientName.text = "Multiple Patients"
                tv_patientGenderAge.visibility = View.GONE
                tv_patientList.visibility = View.VISIBLE
            } else {
                PatientProfileAvatarLoader.load(
                    cd,
                    apiCommon,
                    mContext,
                    patientProfile.avatar_id,
                    iv_avatar
                )

                tv_patientName.text = NameFormatter(
                    patientProfile.first_name, patientProfile.last_name
                ).getDisplayForList()

                val patientBirthdate = DateFormatter.serverDateFormat
                    .parse(patientProfile.birthdate)

                // Shows the birth date, the gender's first character and the age, for example "Jan
                // 01 1990 | F, 34" depending on the formatters. An empty gender shows no initial;
                // this assumes birthdate parses with the server date format.
                tv_patientGenderAge.text =
                    "${DateFormatter.birthDateFormat.format(patientBirthdate)} | " +
                            "${patientProfile.gender.take(1)}, ${DateFormatter.getAge(patientProfile.birthdate)}"

                tv_viewProfileLabel.visibility = View.VISIBLE

                // COVID test requests carry their own senior_pwd_id, while other types use the
                // patient profile's. Two or more entries count as a granted discount; null or a
                // single entry leaves isPatientSeniorPwd false.
                if (request?.type == Constants.REQ_TYPE_COVID_TEST) {
                    if (request!!.senior_pwd_id != null && request!!.senior_pwd_id!!.size >= 2)
                        isPatientSeniorPwd = true
                } else {
                    if (patientProfile.senior_pwd_id != null && patientProfile.senior_pwd_id!!.size >= 2)
                        isPatientSeniorPwd = true
                }
            }
        } else {
            tv_patientName.text = "Unknown Patient"
        }

        // A null request skips the conversation, address, schedule and note views entirely.
        request?.let {
            convoId = it.conversation_id
            // Only a non-empty conversation id is looked up, and only with a network; otherwise a
            // toast is shown, and the conversation label set further down still reflects the id.
            if (convoId != null && !convoId.equals("")) {
                if (verifyAvailableNetwork(this)) {
                    getConversationUnreadMsgs(convoId!!)
                } else {
                    Toast.makeText(
                        mContext,
                        "No internet connection, please try again later.",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            val address: Address? = it.address
            // Chooses how much of the address to reveal. In any status outside the eight listed,
            // most types show only city and province, and diagnostic and COVID requests show unit
            // and street. In a confirmed, on-the-way, arrived or rescheduling status, unit and
            // street are shown and the conversation card is set up.
            address?.let { a ->
                tv_address.text =
                    when {
                        !(request?.status).equals(RequestStates.CONFIRMED.toString())
                                && !(request?.status).equals(RequestStates.ON_THE_WAY.toString())
                                && !(request?.status).equals(RequestStates.AIDE_ARRIVED.toString())
                                && !(request?.status).equals(RequestStates.RESCHEDULED.toString())
                                && !(request?.status).equals(RequestStates.FOR_RESCHEDULING_PENDING.toString())
                                && !(request?.status).equals(RequestStates.FOR_RESCHEDULING.toString())
                                && !(request?.status).equals(RequestStates.RESCHEDULE_REJECTED_PENDING.toString())
                                && !(request?.status).equals(RequestStates.RESCHEDULE_REJECTED.toString()) -> {
                            // True only for a DIAGNOSTIC request whose sole individual test is
                            // Constants.SPECIAL_REQUEST and whose lab_packages is null or empty.
                            // Example: individual_test [SPECIAL_REQUEST] with no packages gives
                            // true, and adding a second test gives false. diagnostic must be
                            // present here, or the !! throws.
                            val forSpecialRequest =
                                if (request!!.type == Constants.REQ_TYPE_DIAGNOSTIC) {
                                    !request!!.diagnostic!!.individual_test.isNullOrEmpty()
                                            && (request!!.diagnostic!!.lab_packages?.isEmpty() != false && request!!.diagnostic!!.individual_test!!.contains(
                                        Constants.SPECIAL_REQUEST
                                    ) && request!!.diagnostic!!.individual_test?.size == 1)
                                } else
                                    false

                            if (request?.type.equals(Constants.REQ_TYPE_DIAGNOSTIC)
                                || request?.type.equals(Constants.REQ_TYPE_DIAGNOSTIC_M)
                                || request?.type.equals(Constants.REQ_TYPE_COVID_TEST)
                            ) {
                                // A lone special request keeps the coarse city and province, while
                                // the COVID and other diagnostic cases show unit and street.
                                if (forSpecialRequest)
                                    "${a.city} ${a.province}"
                                else if (request?.type.equals(Constants.REQ_TYPE_COVID_TEST))
                                    "${a.unit} ${a.street}"
                                else
                                    "${a.unit} ${a.street}"
                            } else {
                                "${a.city} ${a.province}"
                            }
                        }

                        // when checks its branches in order, so a COVID request in an unconfirmed
                        // status never reaches this branch; the first branch already handled it.
                        // Here visit, vaccination and COVID types hide the conversation card, and
                        // the else branch shows it.
                        request?.type.equals(Constants.REQ_TYPE_VAX_A)
                                || request?.type.equals(Constants.REQ_TYPE_VAX_P)
                                || request?.type.equals(Constants.REQ_TYPE_VAX_B)
                                || request?.type.equals(Constants.REQ_TYPE_DOCTOR_VISIT)
                                || request?.type.equals(Constants.REQ_TYPE_COVID_TEST) -> {
                            cv_conversation.visibility = View.GONE

                            if (convoId != null)
                                tv_conversation.text = if (!convoId.equals(""))
                                    "View conversation"
                                else
                                    "Start a conversation"
                            else
                                tv_conversation.text = "Start a conversation"

                            "${a.unit} ${a.street}"
                        }

                        else -> {
                            cv_conversation.visibility = View.VISIBLE

                            if (convoId != null)
                                tv_conversation.text = if (!convoId.equals(""))
                                    "View conversation"
                                else
                                    "Start a conversation"
                            else
                                tv_conversation.text = "Start a conversation"

                            "${a.unit} ${a.street}"
                        }
                    }
            }

            // The same schedule text goes to tv_schedule and tv_nurseSchedule. Both bounds must
            // parse with the server date-time format, and each time part is lowercased, so an
            // AM/PM marker shows in lower case.
            val schFrom = DateFormatter.serverDateTimeFormat.parse(request?.schedule_from)
            val schTo = DateFormatter.serverDateTimeFormat.parse(request?.schedule_to)

            val schedule =
                "${DateFormatter.requestDateFormat.format(schFrom)}, " +
                        "${DateFormatter.requestTimeFormat.format(schFrom).toLowerCase()}" +
                        " - ${DateFormatter.requestTimeFormat.format(schTo).toLowerCase()}"
            tv_schedule.text = schedule
            tv_nurseSchedule.text = schedule

            // A null note, or one whose text is empty, leaves the notes row in its layout state;
            // displaySpecifics rewrites this row for vaccination types.
            if (!(request?.note_to_mp == null || request?.note_to_mp.toString().isEmpty())) {
                tv_notesToMp.text = request?.note_to_mp
                ll_notesToMp.visibility = View.VISIBLE
            }
        }
    }

    // Request detail screen; displaySpecifics fills the detail views for each
    // request type (doctor visit, vaccination, physical therapy, nursing care,
    // diagnostic, personal coach and covid test).
    private fun displaySpecifics(){

        // Each branch sets only its own type's views; a type without a branch keeps the layout
        // defaults.
        when(request?.type){
            Constants.REQ_TYPE_DOCTOR_VISIT -> {
                //doctor visit
                val reasons = request?.doctor_visit?.reason
                if(reasons != null){
                    tv_reason.text = StringArrayFormatter(reasons).getDisplayForText()
                    ll_reason.visibility = View.VISIBLE
                }
            }
            // Single-patient vaccination. Everything below needs vaccination.vaccines to be
            // non-null. The fee input card is hidden because the price comes from the breakdown
            // form or, for DXC, is computed here.
            Constants.REQ_TYPE_VAX_A, Constants.REQ_TYPE_VAX_P -> {
                val vaccines = request?.vaccination?.vaccines
                if(vaccines != null){
                    cv_inputFee.visibility = View.GONE


                    if(!request?.vaccination?.dxc_valid.isNullOrEmpty()){
                        if(request?.vaccination?.dxc_valid.equals("Yes", true)){
                            isDXCRequest = true
                        }
                    }

                    if(!isDXCRequest){
                        ll_priceBreakdown.visibility = View.VISIBLE
                    }

                    tv_reason.text = StringArrayFormatter(vaccines).getDisplayForText()
                    ll_reason.visibility = View.VISIBLE

                    // The supply note starts from HAS_VAX_SUPPLY, switches to NO_VAX_SUPPLY when
                    // administration_only is 1, and gets the note to the professional appended
                    // after " / ". It replaces the text displayCommons put in tv_notesToMp.
                    var fromWhere = Constants.HAS_VAX_SUPPLY
                    if (request?.vaccination?.administration_only == 1){
                        isVaccineMode = true
                        fromWhere = Constants.NO_VAX_SUPPLY
                    }

                    if(request?.note_to_mp.toString().isNotEmpty()){
                        fromWhere += " / ${request?.note_to_mp}"
                    }

                    tv_notesToMp.text = fromWhere
                    ll_notesToMp.visibility = View.VISIBLE

                    tv_mainteFeeNote.text = getString(R.string.mainte_fee_note_updated)
                    tv_maintenanceFeeLabel.text = getString(R.string.maintenance_fee_20P)

                    // Adds one MultipleVaccination row per vaccine, all for the request's single
                    // patient, so a request for two vaccines yields two rows with the same name
                    // and age. profile and its birthdate must be present, or the !! throws.
                    for(vaccine in request?.vaccination?.vaccines!!){
                        val name = "${request?.profile?.first_name} ${request?.profile?.last_name}"
                        val age = "${com.renronia.app.aideprofessionals.helper.DateFormatter.getAge(request?.profile?.birthdate!!)} yr/s"
                        val vaccination = MultipleVaccination(name, vaccine, age, null, null)
                        vaccinations.add(vaccination)
                    }

                    // DXC requests get a breakdown computed from the prices stored on the request,
                    // shown already expanded, with the vaccine and fee inputs prefilled.
                    if(isDXCRequest){
                        cv_inputFee.visibility = View.GONE
                        cv_feeBreakdown.visibility = View.VISIBLE

                        ll_inputVaccinePrice.visibility = View.GONE
                        ll_mpFee.visibility = View.VISIBLE
                        ll_netEarning.visibility = View.VISIBLE
                        v_sumLine.visibility = View.VISIBLE
                        el_breakdown.expand()

                        // Writes 0.0 back into the request so later readers of transportation_fee,
                        // such as handleFees, see a number instead of null.
                        if(request?.fees!!.transportation_fee == null){
                            request?.fees!!.transportation_fee = 0.0
                        }
                        val transportationFee = request?.fees!!.transportation_fee ?: 0.0

                        var vaccinePrice = 0.0
                        var totalVaxFee = 0.0

                        // pf is the vaccine_prices total minus the vaccines_price_individual
                        // total. Example: prices [1500, 1200] and individual [1000, 800] give
                        // totalVaxFee 2700, vaccinePrice 1800 and pf 900.
                        totalVaxFee = request?.vaccination?.vaccine_prices!!.sum()
                        request?.vaccination?.vaccines_price_individual!!.forEach {
                            vaccinePrice += it
                        }

                        val pf = totalVaxFee - vaccinePrice
                        val maintenanceFee = RequestHelper.maintenanceFee(pf + vaccinePrice)

                        // Continuing the example with transportation 100: the fee row shows 2800,
                        // and net earning is 2800 minus RequestHelper.maintenanceFee(2700).
                        // Transportation is added after the maintenance fee is computed, so it
                        // does not enter that fee.
                        val nurseEarning = pf + transportationFee + vaccinePrice - maintenanceFee

                        tv_mpFeeLabel.text = "Total PF and vaccine"
                        tv_vaccinePrice.text = "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(vaccinePrice)}"
                        tv_mpFee.text = "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(pf + transportationFee + vaccinePrice)}"
                        tv_maintenanceFee.text = "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(maintenanceFee)}"
                        tv_netEarning.text = "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(nurseEarning)}"

                        // Prefills the inputs as two-decimal strings, so cet_fee gets pf plus
                        // transportation, 1000.00 in the example. String.format follows the
                        // default locale, so the decimal separator does too.
                        cet_vaccinePrice.setText(String.format("%.2f", vaccinePrice))
                        cet_fee.setText(String.format("%.2f", pf + transportationFee))
                    }

                    // Opens the breakdown form with request code 33, and its result fills
                    // breakdownList in onActivityResult. vaccine_supply is true only when
                    // administration_only is 0.
                    ll_priceBreakdown.setOnClickListener {
                        val intent = Intent(this, BreakdownFormActivity::class.java)
                        intent.putExtra("vaccination_list", vaccinations)
                        intent.putExtra("vaccines", request?.vaccination?.vaccines as ArrayList<String>)
                        intent.putExtra("request_type", request?.type)
                        intent.putExtra("vaccine_supply", request?.vaccination?.administration_only == 0)
                        intent.putExtra("is_discount_granted", isPatientSeniorPwd)
                        intent.putExtra("start_from", "form")
                        Log.e("vaccinePain", "vaccinations ${Gson().toJson(vaccinations)}")
                        Log.e("vaccinePain", "vaccines ${Gson().toJson(request?.vaccination?.vaccines)}")
                        startActivityForResult(intent, 33)
                    }
                }
            }
            // Bulk vaccination covers several patients taken from multiple_vaccines. The DXC flag
            // is read before any view is set because it decides whether the breakdown form row
            // appears.
            Constants.REQ_TYPE_VAX_B -> {
                if(!request?.vaccination?.dxc_valid.isNullOrEmpty()){
                    if(request?.vaccination?.dxc_valid.equals("Yes", true)){
                        isDXCRequest = true
                    }
                }

                val vaccines = ArrayList<String>()
                cv_inputFee.visibility = View.GONE
                if(!isDXCRequest) {
                    ll_priceBreakdown.visibility = View.VISIBLE
                }

                // The cast keeps the request's own list object rather than copying it, so later
                // changes to vaccinations also change the request's list; a list that is not an
                // ArrayList makes the cast throw.
                if(request?.vaccination?.multiple_vaccines != null){
                    vaccinations = request?.vaccination?.multiple_vaccines!! as ArrayList<MultipleVaccination>

                    // one "name xCount" entry per distinct vaccine
                    for(i in vaccinations.indices){
                        var count = 0

                        for(x in vaccinations.indices){
                            if(vaccinations[x].vaccine_name == vaccinations[i].vaccine_name) {
                                count++
                            }
                        }

                        // Example: rows for vaccines A, A and B produce "A x2" and "B x1"; the
                        // contains check stops the second A from adding a duplicate entry. The
                        // shown text then reads "A x2, B x1" once the brackets are stripped.
                        if(!vaccines.contains("${vaccinations[i].vaccine_name} x$count")){
                            vaccines.add("${vaccinations[i].vaccine_name} x$count")
                        }


                    }

                    // drop the list brackets
                    var text = "$vaccines"
                    text = text.replace("""\[""".toRegex(), "")
                    text = text.replace("""\]""".toRegex(), "")

                    tv_reason.text = text
                    ll_reason.visibility = View.VISIBLE

                    Log.e("admin", request?.vaccination?.administration_only.toString())

                    var fromWhere = Constants.HAS_VAX_SUPPLY

                    if(request?.vaccination?.administration_only == 1){
                        isVaccineMode = true
                        fromWhere = Constants.NO_VAX_SUPPLY
                    }

                    if(request?.note_to_mp.toString().isNotEmpty()){
                        fromWhere += " / ${request?.note_to_mp}"
                    }

                    tv_notesToMp.text = fromWhere
                    ll_notesToMp.visibility = View.VISIBLE

                    tv_mainteFeeNote.text = getString(R.string.mainte_fee_note_updated)


                    if(isDXCRequest) {
                        cv_inputFee.visibility = View.GONE
                        cv_feeBreakdown.visibility = View.VISIBLE

                        ll_inputVaccinePrice.visibility = View.GONE
                        ll_mpFee.visibility = View.VISIBLE
                        ll_netEarning.visibility = View.VISIBLE
                        v_sumLine.visibility = View.VISIBLE
                        el_breakdown.expand()

                        if (request?.fees!!.transportation_fee == null) {
                            request?.fees!!.transportation_fee = 0.0
                        }
                        val transportationFee = request?.fees!!.transportation_fee ?: 0.0

                        var vaccinePrice = 0.0
                        var totalVaxFee = 0.0
                        // Each patient row adds rate_per_vaccine to the vaccine total and rate
                        // minus rate_per_vaccine to the professional total. Example: two rows with
                        // rate 1300 and rate_per_vaccine 1000 give vaccinePrice 2000 and
                        // totalVaxFee 600. Both fields must be non-null in every row.
                        for (vaccine in vaccinations) {
                            vaccinePrice += vaccine.rate_per_vaccine!!
                            totalVaxFee += vaccine.rate!! - vaccine.rate_per_vaccine!!
                        }

                        // The maintenance fee is taken on the professional and vaccine amounts
                        // only. Transportation is added afterwards to the shown total and the net
                        // earning, as in the single-patient DXC branch.
                        val maintenanceFee = RequestHelper.maintenanceFee(totalVaxFee + vaccinePrice)

                        val nurseEarning =
                            totalVaxFee + transportationFee + vaccinePrice - maintenanceFee

                        tv_mpFeeLabel.text = "Total PF and vaccine"

                        tv_vaccinePrice.text =
                            "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(vaccinePrice)}"
                        tv_mpFee.text =
                            "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(totalVaxFee + transportationFee + vaccinePrice)}"
                        tv_maintenanceFee.text =
                            "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(maintenanceFee)}"
                        tv_netEarning.text =
                            "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(nurseEarning)}"


                        cet_vaccinePrice.setText(String.format("%.2f", vaccinePrice))
                        cet_fee.setText(String.format("%.2f", totalVaxFee + transportationFee))
                    }

                    // Without a vaccines list, names come from the patient rows, each kept once in
                    // first-seen order; every row then needs a vaccine_name, or the !! throws.
                    if(request?.vaccination?.vaccines.isNullOrEmpty()){
                        for(vaccination in request?.vaccination?.multiple_vaccines!!){
                            if(!vaccineNames.contains(vaccination.vaccine_name)){
                                vaccineNames.add(vaccination.vaccine_name!!)
                            }
                        }
                    }

                    ll_priceBreakdown.setOnClickListener {
                        val intent = Intent(this, BreakdownFormActivity::class.java)
                        intent.putExtra("vaccination_list", vaccinations)

                        if(request?.vaccination?.vaccines.isNullOrEmpty()){
                            intent.putExtra("vaccines", vaccineNames)
                        }else{
                            intent.putExtra("vaccines", request?.vaccination?.vaccines as ArrayList<String>)
                        }

                        intent.putExtra("request_type", request?.type)
                        intent.putExtra("vaccine_supply", request?.vaccination?.administration_only == 0)
                        intent.putExtra("is_discount_granted", isPatientSeniorPwd)
                        intent.putExtra("start_from", "form")
                        Log.e("vaccinePain", "vaccinations ${Gson().toJson(vaccinations)}")
                        Log.e("vaccinePain", "vaccines ${Gson().toJson(request?.vaccination?.vaccines)}")
                        startActivityForResult(intent, 33)
                    }
                }

            }
            // Physical therapy shows its own detail block, and the fee input hint asks for the
            // total price.
            Constants.REQ_TYPE_PT -> {
                //physical therapy
                ll_ptReqDetails.visibility = View.VISIBLE

                val physicalTherapy = request?.physical_therapy
                cet_fee.hint = "Input total price"

                val therapyTypes = physicalTherapy?.therapy_types
                if(therapyTypes != null){
                    tv_typeOfTherapy.text = StringArrayFormatter(therapyTypes).getDisplayForText()
                }

                tv_doctorsOrder.text = if(physicalTherapy?.has_doctors_order == 1){
                    getString(R.string.yes)
                }else{
                    getString(R.string.no)
                }

                // Shows "Not indicated" when both budget ends are missing or 0; otherwise both
                // ends are printed with the peso sign.
                val budgetRangeText = if((physicalTherapy?.budget_range_from ?: 0) == 0 && (physicalTherapy?.budget_range_to ?: 0) == 0){
                    "Not indicated"
                }else{
                    "${getString(R.string.peso)} ${physicalTherapy?.budget_range_from} - ${getString(R.string.peso)} ${physicalTherapy?.budget_range_to}"
                }
                tv_budgetRange.text = budgetRangeText

            }
            // Nursing care replaces the single schedule row with its own details. With a non-empty
            // tier_id the professional accepts a fixed price shown as a breakdown; with a null or
            // empty tier_id the fee input card stays visible for a typed price.
            Constants.REQ_TYPE_NURSING_CARE -> {
                //nursing care
                rl_profType.visibility = View.VISIBLE
                rl_schedule.visibility = View.GONE
                ll_nurseReqDetails.visibility = View.VISIBLE
                tv_mainteFeeNote.visibility = View.GONE
                tv_learnMore.visibility = View.GONE

                val nurseCare = request?.nursing_care

                if(nurseCare != null){
                    // schedule_multiple must be non-null here. A non-empty list shows the shift
                    // type and the dates ordered by MultipleSchedSorter; an empty list falls back
                    // to the single schedule text from displayCommons.
                    if(request?.nursing_care?.schedule_multiple?.size!! > 0){
                        tv_timeRange.visibility = View.VISIBLE
                        tv_timeRange.text = request?.nursing_care?.shift_type

                        rv_scheduleChunk.layoutManager = LinearLayoutManager(mContext)
                        rv_scheduleChunk.adapter = MultipleScheduleAdapter(MultipleSchedSorter(request?.nursing_care?.schedule_multiple!!).sort(), mContext)
                    }else{
                        tv_timeRange.visibility = View.GONE
                        tv_nurseSchedule.visibility = View.VISIBLE
                        rv_scheduleChunk.visibility = View.GONE
                    }

                    val dates = nurseCare.nurse_type

                    if(nurseCare.tier_id != null){
                        tv_submit.text = getString(R.string.accept_request_nurse)
                        tv_paymentNote.visibility = View.GONE
                        if(nurseCare.tier_id != ""){
                            ll_nurseFeeBreakdown.visibility = View.VISIBLE

                            cv_inputFee.visibility = View.GONE
                            tv_seeBreakdown.visibility = View.GONE
                            v_collectLine.visibility = View.GONE
                            v_sumLine.visibility = View.GONE

                            // Maps PaymentMethods.CC to a card label and GCASH to its own label.
                            // Any other method, including null, is shown as bank deposit.
                            if(request?.payment_method.equals(PaymentMethods.CC)){
                                tv_nursePaymentMethod.text = PaymentMethods.CC + "/Debit Card"
                            } else if(request?.payment_method.equals(PaymentMethods.GCASH)){
                                tv_nursePaymentMethod.text = "Gcash Payment"
                            } else{
                                tv_nursePaymentMethod.text = "Bank Deposit"
                            }

                            // Short term: the whole service fee is the professional fee, and one
                            // Constants.AIDE_ADDITIONAL_FEE is the booking fee. Example:
                            // service_fee 5000 with a booking constant F shows 5000 - F as the
                            // total.
                            if(nurseCare?.term.equals(Constants.NURSE_SHORT_TERM)){
                                ll_fixedFee.visibility = View.GONE
                                ll_noDay.visibility = View.GONE
                                v_profLine.visibility = View.GONE

                                val full = request?.fees?.service_fee!!
                                tv_profFee.text = "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(full)}"

                                val nurseBookingFee = Constants.AIDE_ADDITIONAL_FEE
                                tv_nurseBookingFee.text = "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(nurseBookingFee)}"
                                tv_nurseTotal.text = "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(full - nurseBookingFee)}"
                            } else{
                                // Long term: the booking fee is charged once per scheduled day,
                                // and the fixed rate is the service fee divided by the day count.
                                // Example: service_fee 9000 over 3 days shows 3000 per day, a
                                // booking fee of 3F and a total of 9000 - 3F.
                                tv_fixedRate.text = "Total Rate"
                                val full = request?.fees?.service_fee!!
                                val days = nurseCare.schedule_multiple?.size!!

                                val bookingFee = Constants.AIDE_ADDITIONAL_FEE * days
                                val fixed = full / days

                                tv_nurseTotal.text = "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(full - bookingFee)}"
                                tv_nurseBookingFee.text = "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(bookingFee)}"
                                tv_profFee.text = "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(full)}"
                                tv_profFee.typeface = Typeface.DEFAULT_BOLD
                                tv_noDay.text = days.toString()
                                tv_fixedFee.text = "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(fixed)}"
                            }
                        }else{
                            cv_inputFee.visibility = View.VISIBLE


                        }
                    }else{
                        cv_inputFee.visibility = View.VISIBLE
                    }

                    if(dates != null){
                        if(nurseCare.tier_id != null){
                            if(nurseCare.tier_id != ""){
                                // Looks up the tier and shows its tier_name above the nurse types.
                                // On error only the stack trace is printed, and tv_nurseType keeps
                                // its layout text, because the branches below run only for a null
                                // or empty tier_id.
                                cd.add(apiCommon.getNurseTier(TierId(nurseCare.tier_id!!))
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe({ tier ->
                                        val amount = tier.payload.tier_name
                                        tv_nurseType.text = "$amount" + "\n" + "${StringArrayFormatter(dates).getDisplayForText()}"
                                    }, { it.printStackTrace() }))
                            }else{
                                tv_nurseType.text = StringArrayFormatter(dates).getDisplayForText()
                            }
                        }else{
                            tv_nurseType.text = StringArrayFormatter(dates).getDisplayForText()
                        }
                    }

                    if(nurseCare.services != null){
                        tv_reason.text = StringArrayFormatter(nurseCare.services!!).getDisplayForText()
                        ll_reason.visibility = View.VISIBLE
                    }
                }
            }
            // Diagnostic requests rebuild the promo container as a vertical list and show the
            // patient's mobile number and directions. They may then take one of two special
            // layouts below: the lone special request or revamp lab pricing.
            Constants.REQ_TYPE_DIAGNOSTIC, Constants.REQ_TYPE_DIAGNOSTIC_M -> {
                //diagnostic
                tv_mainteFeeNote.visibility = View.GONE
                ll_promoCode.removeAllViewsInLayout()
                ll_promoCode.orientation = LinearLayout.VERTICAL

                if(request?.diagnostic != null){
                    val patientName = "${profile?.first_name} ${profile?.last_name}"

                    tv_patientName.text = patientName
                    displayPatientMobileNumber()
                    tv_directions.visibility = View.VISIBLE
                    tv_distance.visibility = View.GONE
                    // profile must already be loaded, with a birthdate, or this throws.
                    tv_patientGenderAge.text = "${DateFormatter.formatBirthday(profile?.birthdate!!)} | ${profile?.gender!!.take(1)}, ${DateFormatter.getAge(profile!!.birthdate!!)}"

                    // reschedule_to must be present whenever reschedule_from is, since both are
                    // parsed with !!.
                    if(request?.diagnostic?.reschedule_from != null){
                        val rescheduleFrom = DateFormatter.serverDateTimeFormat.parse(request?.diagnostic?.reschedule_from!!)
                        val rescheduleTo = DateFormatter.serverDateTimeFormat.parse(request?.diagnostic?.reschedule_to!!)
                        val rescheduledDate = "${DateFormatter.requestDateFormat.format(rescheduleFrom)}, ${DateFormatter.requestTimeFormat.format(rescheduleFrom).toLowerCase()} - ${DateFormatter.requestTimeFormat.format(rescheduleTo).toLowerCase()}"
                        tv_reschedDate.text = rescheduledDate
                    }

                    // Rescheduling states show a colored label: pending approval in blue, approved
                    // in green (which also hides the original schedule row), and declined in red.
                    // request.status must be non-null.
                    when (request?.status!!) {
                        RequestStates.FOR_RESCHEDULING.toString(), RequestStates.FOR_RESCHEDULING_PENDING.toString() -> {
                            rl_reschedule.visibility = View.VISIBLE
                            tv_reschedule.visibility = View.VISIBLE
                            tv_reschedule.text = "Pending Patient Approval"
                            tv_reschedule.setTextColor(Color.parseColor("#19B5FC"))
                        }
                        RequestStates.RESCHEDULED.toString() -> {
                            rl_reschedule.visibility = View.VISIBLE
                            rl_schedule.visibility = View.GONE
                            tv_reschedule.visibility = View.VISIBLE
                            tv_reschedule.text = "Approved"
                            tv_reschedule.setTextColor(Color.parseColor("#8DC672"))
                        }
                        RequestStates.RESCHEDULE_REJECTED.toString(), RequestStates.RESCHEDULE_REJECTED_PENDING.toString() -> {
                            rl_reschedule.visibility = View.VISIBLE
                            tv_reschedule.visibility = View.VISIBLE
                            tv_reschedule.text = "Declined"
                            tv_reschedule.setTextColor(Color.parseColor("#C67272"))
                        }
                        else -> {
                            tv_reschedule.visibility = View.GONE
                        }
                    }

                    val ltest = request?.diagnostic?.individual_test
                    val formattedTests = ArrayList<String>()
                    if((ltest != null) && (ltest.size > 0)){
                        // Collections.sort sorts the request's own list in place, so later reads
                        // of individual_test see the sorted order. Example: [T2, T1, T2] becomes
                        // [T1, T2, T2] and displays "T1 x1" and "T2 x2".
                        Collections.sort(ltest)
                        ll_labTests.visibility = View.VISIBLE
                        var temp = ""

                        // sorted list: count each test once, on its first occurrence
                        for(t in ltest){
                            if(t != temp){
                                var count = 0
                                for(x in ltest){
                                    if(t == x){
                                        count++
                                    }
                                }
                                formattedTests.add("$t x$count")
                            }
                            temp = t
                        }

                        tv_labTests.text = StringArrayFormatter(formattedTests).getDisplayForText()
                    }

                    Log.e("here", "yes")

                    // The same counting as for tests, on lab package names. temp is a fresh
                    // variable here, so the first package is never mistaken for the last test.
                    val lpackage = request?.diagnostic?.lab_packages
                    val packages = ArrayList<String>()

                    var temp = ""

                    if((lpackage != null) && (lpackage.size > 0)) {
                        Collections.sort(lpackage)

                        for (t in lpackage) {
                            if (t != temp) {
                                var count = 0
                                for (x in lpackage) {
                                    if (t == x){
                                        count++
                                    }
                                }
                                packages.add("$t x$count")
                            }
                            temp = t
                        }

                        Log.e("here", "yes1")

                        // The skeleton group is switched on and passed to LabPackagesAdapter
                        // together with ll_labPackages and the formatted "name xCount" entries.
                        sk_group_labPackages.visibility = View.VISIBLE
                        sk_group_labPackages.isAutoPlay = true
                        sk_group_labPackages.isShowSkeleton  = true

                        rv_labPackages.layoutManager = LinearLayoutManager(mContext)
                        rv_labPackages.adapter = LabPackagesAdapter(
                            packages,
                            mContext,
                            sk_group_labPackages,
                            ll_labPackages
                        )
                    }

                    // Request-form images are signed and loaded asynchronously through
                    // getSignedImages; the image section label is set now, before they arrive.
                    val requestForm = request?.diagnostic?.request_form
                    if((requestForm != null) && (requestForm.size > 0)){
                        getSignedImages(requestForm)
                        tv_imageLabel.text = getString(R.string.lab_request_form)
                    }

                    // a lone special request without lab packages is shown like a nurse request
                    if(!request?.diagnostic!!.individual_test.isNullOrEmpty() && request?.diagnostic?.individual_test!!.contains(Constants.SPECIAL_REQUEST) && (request?.diagnostic?.individual_test?.size == 1) && request?.diagnostic?.lab_packages.isNullOrEmpty()){
                        rl_profType.visibility = View.VISIBLE
                        ll_nurseReqDetails.visibility = View.VISIBLE
                        rl_schedule.visibility = View.GONE
                        tv_mainteFeeNote.visibility = View.GONE
                        tv_learnMore.visibility = View.GONE
                        ll_nurseFeeBreakdown.visibility = View.VISIBLE
                        cv_inputFee.visibility = View.GONE
                        tv_seeBreakdown.visibility = View.GONE
                        v_collectLine.visibility = View.GONE
                        v_sumLine.visibility = View.GONE
                        tv_directions.visibility = View.GONE
                        tv_distance.visibility = View.VISIBLE
                        ll_fixedFee.visibility = View.GONE
                        ll_noDay.visibility = View.GONE
                        v_profLine.visibility = View.GONE
                        tv_submit.text = getString(R.string.accept_request_nurse)
                        tv_paymentNote.visibility = View.GONE
                        tv_nurseType.text = "Nurse"
                        ll_reason.visibility = View.VISIBLE
                        tv_reason.text = StringArrayFormatter(request?.diagnostic?.individual_test!!).getDisplayForText()
                        ll_labTests.visibility = View.GONE
                        tv_timeRange.visibility = View.GONE
                        tv_nurseSchedule.visibility = View.VISIBLE
                        rv_scheduleChunk.visibility = View.GONE

                        if(request?.payment_method!!.isNotEmpty()){
                            if(request?.payment_method.equals(PaymentMethods.CC)){
                                tv_nursePaymentMethod.text = PaymentMethods.CC + "/Debit Card"
                            } else if(request?.payment_method.equals(PaymentMethods.GCASH)){
                                tv_nursePaymentMethod.text = "Gcash Payment"
                            } else{
                                tv_nursePaymentMethod.text = "Bank Deposit"
                            }
                        }else{
                            tv_nursePaymentMethod.visibility = View.GONE
                        }

                        tv_nurseBookFeeLabel.text = "AIDE Booking Fee + Dengue Kit"

                        // Both dengue fees must be present to show the breakdown. The professional
                        // fee becomes the total, the kit fee is listed on the booking row, and the
                        // minus label is hidden; if either fee is null the whole nurse breakdown
                        // is hidden.
                        if((request?.diagnostic?.dengue_pro_fee != null) && (request?.diagnostic?.dengue_kit_fee != null)){
                            val profFee = request?.diagnostic?.dengue_pro_fee!!.toDouble()
                            tv_profFee.text = "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(profFee)}"

                            val bookingFee = request?.diagnostic?.dengue_kit_fee!!.toDouble()
                            val full = profFee
                            tv_minusLabel.visibility = View.GONE

                            tv_nurseBookingFee.text = "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(bookingFee)}"

                            tv_nurseTotal.text = "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(full)}"
                        }else{
                            ll_nurseFeeBreakdown.visibility = View.GONE
                        }
                        // Leaves displaySpecifics so the revamp lab pricing below never applies to
                        // a lone special request.
                        return
                    }

                    // Revamp pricing applies when revamp equals "Yes" ignoring case and at least
                    // one package or test is listed; both lists must be non-null for this check.
                    // It starts the lab lookups and shows the lab price and med tech fee rows.
                    val revamp = request?.diagnostic?.revamp

                    if(!revamp.isNullOrEmpty() && revamp.equals("Yes", true) && (request?.diagnostic?.lab_packages!!.isNotEmpty() || request?.diagnostic?.individual_test!!.isNotEmpty())) {
                        getLabTestAndPackages(request?.diagnostic!!)
                        cv_inputFee.visibility = View.GONE
                        cv_feeBreakdown.visibility = View.VISIBLE
                        cv_labPartner.visibility = View.VISIBLE

                        ll_maintenanceFee.visibility = View.GONE
                        ll_bookingFee.visibility = View.VISIBLE
                        ll_mpFee.visibility = View.VISIBLE
                        ll_netEarning.visibility = View.VISIBLE
                        v_sumLine.visibility = View.VISIBLE
                        el_breakdown.expand()
                        tv_netEarningLabel.visibility = View.GONE

                        // Multi-patient diagnostics replace the single profile header with a
                        // horizontally paged, snapping list of patients, plus a dialog that lists
                        // them all.
                        if(request?.type == Constants.REQ_TYPE_DIAGNOSTIC_M){
                            ll_profiletop.visibility = View.GONE
                            rv_profiles.visibility = View.VISIBLE
                            rl_multiplePatientList.visibility = View.VISIBLE
                            val multiplePatientAdapter = MultiplePatientAdapter(request?.diagnostic?.multiple_patient!!, mContext, cd, apiCommon)
                            val indicatorDecoration = PagerDecorator()
                            rv_profiles.layoutManager =
                                LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
                            rv_profiles.adapter = multiplePatientAdapter
                            rv_profiles.addItemDecoration(indicatorDecoration)

                            val snapHelper = PagerSnapHelper()
                            snapHelper.attachToRecyclerView(rv_profiles)

                            val diagnostic = request?.diagnostic!!
                            tv_viewMultiple.setOnClickListener {
                                showListOfPatientsDialogDI(diagnostic)
                            }
                        }

                        tv_mpFeeLabel.text = "Lab Price"
                        tv_bookingFeeLabel.text = "Med Tech Fee"

                        // labTotalFee and labExtraFee are read now, before getLabTestAndPackages
                        // answers. When extra services are found and an offer exists, that method
                        // later resets totalFee and calls handleFees again.
                        tv_mpFee.text = "${mContext.getString(R.string.peso)} ${CurrencyFormatter.getDisplay(labTotalFee)}"
                        tv_bookingFee.text = "${mContext.getString(R.string.peso)} ${CurrencyFormatter.getDisplay(request!!.fees!!.home_service_fee!!)}"

                        // Without an offer the professional picks a lab partner from the spinner;
                        // with one, the offer's clinic_name is shown as fixed text.
                        if(requestOffer == null){
                            sp_labPartner.visibility = View.VISIBLE
                            tv_labPartnerName.visibility = View.GONE
                        } else{
                            sp_labPartner.visibility = View.GONE
                            tv_labPartnerName.visibility = View.VISIBLE
                            tv_labPartnerName.text = requestOffer?.clinic_name
                        }

                        // First total from the amounts known now, shown in tv_netEarning without a
                        // peso sign; handleFees extends it and rewrites that view when an offer
                        // exists.
                        totalFee = request!!.fees!!.home_service_fee!! + labTotalFee + labExtraFee
                        tv_netEarning.text = CurrencyFormatter.getDisplay(totalFee)
                    }
                }
            }
            // Personal coach requests use only the first entry of personal_coach, which must exist
            // and be non-null.
            Constants.REQ_TYPE_PERSONAL_COACH -> {
                val coaches = request?.personal_coach
                val coach = coaches!![0]!!
                displayPatientMobileNumber()
                tv_directions.visibility = View.VISIBLE
                tv_distance.visibility = View.GONE
                iv_calculateDistance.visibility = View.GONE
                ll_reason.visibility = View.VISIBLE
                ll_preferredGender.visibility = View.VISIBLE
                ll_coachPrice.visibility = View.VISIBLE

                tv_reasonLabel.text = "Request for"
                tv_submit.text = getString(R.string.confirm_appointment)
                tv_paymentNote.visibility = View.GONE
                cv_inputFee.visibility = View.GONE
                tv_seeBreakdown.visibility = View.GONE
                v_collectLine.visibility = View.GONE
                v_sumLine.visibility = View.GONE
                tv_learnMore.visibility = View.GONE
                cv_feeBreakdown.visibility = View.GONE
                tv_mainteFeeNote.visibility = View.GONE

                // Example: test "YOGA CLASS" with quantity 2 shows "Yoga Class for 2 pax";
                // properCase only capitalises first letters, so the text is lowercased first.
                tv_reason.text = "${properCase(coach.test!!.toLowerCase())} for ${coach.quantity} pax"
                tv_prefferedGender.text = coach.gender

                var totalPrice = request?.fees!!.service_fee!!
                Log.e("dis", request?.discount.toString())
                // A null or zero discount skips this branch, so the full service fee is shown.
                if(request!!.discount != null && request!!.discount != 0.0){
                    totalPrice = request?.fees!!.service_fee!! - request?.discount!!

                    tv_coachDiscount.visibility = View.VISIBLE
                    tv_coachDiscount.text = "${request?.promo_code} - ${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(request?.discount!!)}"
                }

                tv_coachPrice.text = "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(totalPrice)}"
                tv_coachPaymentMethod.text = request?.payment_method

            }
            // Builds one line per test kind with a positive count. Example: pcr 2 and antibody_kit
            // 1, with the others 0, give "x2 RT-PCR Test" then "x1 Antibody Kit"; trim drops the
            // trailing newline. All four counts must be non-null.
            Constants.REQ_TYPE_COVID_TEST -> {
                val covidTest = request?.covid_test
                displayPatientMobileNumber()
                if(covidTest != null){
                    val antigenSaliva = covidTest.antigen_saliva!!
                    val RTPCR = covidTest.pcr!!
                    val antibodyKit = covidTest.antibody_kit!!
                    val antigenSwab = covidTest.antigen_swab!!

                    var reason = ""

                    if(RTPCR > 0){
                        reason += "x$RTPCR RT-PCR Test\n"
                    }

                    if(antigenSaliva > 0){
                        reason += "x$antigenSaliva Antigen Saliva\n"
                    }

                    if(antibodyKit > 0){
                        reason += "x$antibodyKit Antibody Kit\n"
                    }

                    if(antigenSwab > 0){
                        reason += "x$antigenSwab Antigen Swab\n"
                    }

                    tv_reason.text = reason.trim()
                    ll_reason.visibility = View.VISIBLE
                    tv_mainteFeeNote.visibility = View.INVISIBLE

                    // Uses the same three rescheduling labels and colors as the diagnostic branch;
                    // request.status must be non-null.
                    when (request?.status!!) {
                        RequestStates.FOR_RESCHEDULING.toString(), RequestStates.FOR_RESCHEDULING_PENDING.toString() -> {
                            rl_reschedule.visibility = View.VISIBLE
                            tv_reschedule.visibility = View.VISIBLE
                            tv_reschedule.text = "Pending Patient Approval"
                            tv_reschedule.setTextColor(Color.parseColor("#19B5FC"))
                        }
                        RequestStates.RESCHEDULED.toString() -> {
                            rl_reschedule.visibility = View.VISIBLE
                            rl_schedule.visibility = View.GONE
                            tv_reschedule.visibility = View.VISIBLE
                            tv_reschedule.text = "Approved"
                            tv_reschedule.setTextColor(Color.parseColor("#8DC672"))
                        }
                        RequestStates.RESCHEDULE_REJECTED.toString(), RequestStates.RESCHEDULE_REJECTED_PENDING.toString() -> {
                            rl_reschedule.visibility = View.VISIBLE
                            tv_reschedule.visibility = View.VISIBLE
                            tv_reschedule.text = "Declined"
                            tv_reschedule.setTextColor(Color.parseColor("#C67272"))
                        }
                        else -> {
                            tv_reschedule.visibility = View.GONE
                        }
                    }
                }
            }
        }
    }

    // Turns stored file URLs into object keys and asks the server for signed URLs. On success the
    // returned list feeds the full-screen pager, the thumbnail strip and the two preview images.
    private fun getSignedImages(imagesList: List<String>) {

        // Strip the storage host prefixes so only the object keys are sent for signing
        val images = ArrayList<String>()
        for (imageUrl in imagesList) {
            // After the prefixes are removed, encoded spaces and commas are decoded, so
            // "my%20file%2C1.jpg" becomes "my file,1.jpg".
            images.add(imageUrl.replace("https://files-a.example/", "")
                .replace("https://files-b.example/", "")
                .replace("https://storage.example/files-c/", "")
                .replace("https://files-d.example/", "")
                .replace("https://files-e.example/", "")
                .replace("%20", " ")
                .replace("%2C", ","))
            Log.e("IMAGE LIST", imageUrl)
        }

        // The error handler is empty, so the image section is made visible only by a successful
        // response.
        cd.add(apiPro.getSignedImages(SignedImages("aide-image-upload", images))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                Log.e("getSignedImages", "success")
                // The pager adapter and the thumbnail adapter receive the same payload list and
                // the same ViewPager instance.
                viewPager.adapter = ImageViewPagerAdapter(mContext, it.payload, viewPager)
                rv_thumbnails.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
                rv_thumbnails.adapter = ThumbnailAdapter(mContext, it.payload, viewPager)
                ll_requestImages.visibility = View.VISIBLE
                loadImages(it.payload)
            }, {

            }))
    }

    // Lists every patient row of a bulk vaccination; the patient card opens it for VAX_B. The item
    // view cache is sized to the list, so off-screen rows are kept rather than rebound while
    // scrolling.
    @SuppressLint("InflateParams")
    private fun showListOfPatientsDialog() {

        dialogLayoutInflater = LayoutInflater.from(mContext)
        val dialogBuilder = AlertDialog.Builder(mContext, R.style.AideAlertDialogStyle)
        val dialogView = dialogLayoutInflater?.inflate(R.layout.dialog_list_of_patients, null)
        val rvPatientList = dialogView?.findViewById<RecyclerView>(R.id.rvPatientList)
        dialogBuilder.setView(dialogView)
        val dialog = dialogBuilder.create()
        val patientList = MultipleVaccinesPatientsAdapter(mContext, vaccinations)

        rvPatientList?.layoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
        rvPatientList?.setItemViewCacheSize(vaccinations.size)
        rvPatientList?.adapter = patientList
        dialog.show()
    }

    // Diagnostic variant that lists multiple_patient with a Close button. The instruction label is
    // hidden through !!, so the layout must contain tvInstructionsLabel, and multiple_patient must
    // be non-null.
    @SuppressLint("InflateParams")
    private fun showListOfPatientsDialogDI(diag: Diagnostic) {

        dialogLayoutInflater = LayoutInflater.from(mContext)
        val dialogBuilder = AlertDialog.Builder(mContext, R.style.AideAlertDialogStyle)
        val dialogView = dialogLayoutInflater?.inflate(R.layout.dialog_list_of_patients, null)
        val rvPatientList = dialogView?.findViewById<RecyclerView>(R.id.rvPatientList)
        val label = dialogView?.findViewById<TextView>(R.id.tvInstructionsLabel)
        label!!.visibility = View.GONE
        dialogBuilder.setView(dialogView)
        dialogBuilder.setPositiveButton("Close") { d, _ -> d.dismiss() }
        val dialog = dialogBuilder.create()
        val patientList = MultiplePatientDialogDIAdapter(diag.multiple_patient!!, mContext, cd, apiCommon)

        rvPatientList?.layoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
        rvPatientList?.setItemViewCacheSize(diag.multiple_patient.size)
        rvPatientList?.adapter = patientList
        dialog.show()
    }

    // Attaches every click and text listener. Most listeners read request and requestOffer when
    // tapped, not when attached; the directions listener captures the address at attach time.
    private fun setListeners() {
        tv_reschedAppt.setOnClickListener {
            val i = Intent(this, ReschedulePickerActivity::class.java)
            // Doctor visit, vaccination and COVID types use the "doctor visit" picker mode; all
            // other types use "diagnostic".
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
            // Asking for permission also starts an asynchronous read that ends in computeDistance,
            // while the code below computes at once from the current latitude and longitude.
            // Example: location "14.5,121.0" parses to 14.5 and 121.0, and a part that fails to
            // parse stays 0.0.
            requestForPermissions()
            Log.e("longlat", "$latitude, $longitude")
            // First tap computes the distance; after that the text no longer matches and taps open the map
            if (tv_distance.text.toString().contains("calculate distance")) {
                val loc1 = Location("point A")
                val loc2 = Location("point B")

                loc1.latitude = latitude
                loc1.longitude = longitude
                var lat = 0.0
                var long = 0.0
                // The request location is stored as "latitude,longitude"
                try {
                    lat =
                        request?.address?.location?.substring(0, request?.address?.location!!.indexOf(","))!!
                            .trim().toDouble()
                } catch (ex: Exception) {

                }
                loc2.latitude = lat
                try {
                    long =
                        request?.address?.location?.substring((request?.address?.location!!.lastIndexOf(",")) + 1)!!
                            .trim().toDouble()
                } catch (ex: Exception) {

                }
                loc2.longitude = long

                Log.e("longlat", "${loc2.latitude} ${loc2.longitude}")
                // distanceTo returns meters, so dividing by 1000 gives km, shown with two
                // decimals; 2340 m becomes "2.34 km away".
                val distance = loc1.distanceTo(loc2) / 1000
                val roundDist = String.format("%.2f", distance)
                val displayDist = "${roundDist} km away"
                Log.e("longlat", displayDist)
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

        // VAX_B requests list their patients instead. Other types open the profile, or the rating
        // screen once the request is COMPLETE, so request.status must be non-null for them.
        cv_mpCard.setOnClickListener {
            if (request?.type != Constants.REQ_TYPE_VAX_B) {
                val next =
                    if (request?.status!! == RequestStates.COMPLETE.toString()) Intent(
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

        // RequestSubmitListener is the default submit action; handleStatus replaces it for SENT
        // offers and for CONFIRMED offers on the scheduled day.
        ll_submit.setOnClickListener(RequestSubmitListener(this))

        // The address is captured here, so directions use the location string from when onCreate
        // ran; without an address the directions view gets no listener.
        request?.address?.let { address ->
            tv_directions.setOnClickListener {
                val uri = "http://maps.google.com/maps?q=loc:${address.location}"
                Log.e("uri", uri)
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                startActivity(intent)
            }
        }

        // Toggles the breakdown and keeps the label and both separator lines in step with its
        // expanded state.
        tv_seeBreakdown.setOnClickListener {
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

        // With an id, opens the conversation for result on code 1. Without one, it shows a
        // spinner, disables the card and calls postConversation, which re-enables the card on
        // failure or after a successful update.
        cv_conversation.setOnClickListener {
            if (verifyAvailableNetwork(this)) {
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

        // Both reschedule cards open the picker for result on code 2, and onActivityResult then
        // shows the picked range.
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

        cb_approveDiscount.setOnCheckedChangeListener(DiscountApprovalListener(this))

        // Only doctor visits react to typing: each non-empty edit recomputes the possible
        // breakdown from the currency value. Other types keep the card as displaySpecifics and
        // handleStatus left it.
        cet_fee.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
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

    /**
     * Displays the possible payment breakdown
     */
    private fun displayPossibleBreakdown(mpFeeInput: Double) {
        // Shows the card and the fee, maintenance and net rows before the type branch, which may
        // hide some of them again.
        findViewById<CardView>(R.id.cv_feeBreakdown).visibility = View.VISIBLE
        findViewById<View>(R.id.ll_mpFee).visibility = View.VISIBLE
        findViewById<View>(R.id.ll_maintenanceFee).visibility = View.VISIBLE
        findViewById<View>(R.id.ll_netEarning).visibility = View.VISIBLE
        findViewById<View>(R.id.v_sumLine).visibility = View.VISIBLE
        findViewById<View>(R.id.ll_paymentBreakdownHeader).visibility = View.VISIBLE

        when {
            request!!.type == Constants.REQ_TYPE_DOCTOR_VISIT -> {
                var subAmount: Double
                var netEarnings: Double
                var totalAmount: Double
                val maintenanceFee = RequestHelper.maintenanceFee(mpFeeInput)
                var seniorDiscount = 0.0

                // Doctor visit: the maintenance fee comes off the typed fee, and senior/PWD
                // patients then lose 20% of the rest. Example: fee 1000 with maintenance m gives
                // 1000 - m; with the discount the net is 0.8 × (1000 - m).
                totalAmount = mpFeeInput - maintenanceFee
                if (isPatientSeniorPwd) {
                    // sub total amount
                    findViewById<View>(R.id.subTotalViews).visibility = View.VISIBLE
                    seniorDiscount = totalAmount * 0.2
                }

                subAmount = totalAmount - seniorDiscount
                var str2 = getString(R.string.peso) + " " + getDisplay(seniorDiscount)
                var str3 = getString(R.string.peso) + " " + getDisplay(totalAmount)
                findViewById<TextView>(R.id.tv_subTotalAmount).text = str3
                findViewById<TextView>(R.id.tv_senPwdAmount).text = str2

                // net amount
                netEarnings = subAmount

                // The maintenance row shows with a minus sign, while the net figure has already
                // had that fee subtracted.
                str2 = getString(R.string.peso) + " " + getDisplay(netEarnings)
                str3 = "- " + getString(R.string.peso) + " " + getDisplay(maintenanceFee)
                findViewById<TextView>(R.id.tv_maintenanceFee).text = str3
                findViewById<TextView>(R.id.tv_netEarning).text = str2
                findViewById<TextView>(R.id.tv_mpFee).text = "${mContext.getString(R.string.peso)} ${getDisplay(mpFeeInput)}"
            }
            // Single-patient vaccination: the typed fee plus every pro_fee in breakdownList is the
            // professional total, and the sum of vaccine_fee is the vaccine total; both inputs are
            // rewritten with these sums.
            request!!.type == Constants.REQ_TYPE_VAX_A || request!!.type == Constants.REQ_TYPE_VAX_P  -> {

                findViewById<TextView>(R.id.tv_mpFeeLabel).text = "Total PF and Vaccine"
                //hide
                findViewById<View>(R.id.v_sumLine).visibility = View.GONE
                findViewById<View>(R.id.ll_subTotal).visibility = View.GONE
                findViewById<View>(R.id.ll_maintenanceFee).visibility = View.VISIBLE

                var senPwdAmount = 0.0
                var netEarnings: Double
                var grandTotal: Double
                var totalVaxFee = 0.0
                var totalProFee = mpFeeInput

                for (breakdown in breakdownList) {
                    //Add vaccine and professional fees
                    totalVaxFee += breakdown.vaccine_fee!!
                    totalProFee += breakdown.pro_fee!!
                }
                // Example: input 0 and two items of pro 100 and vaccine 500 give professional 200,
                // vaccine 1000 and grand total 1200. A senior/PWD discount of 20% takes 240, so
                // net earning shows 960, or 1200 without it; no maintenance fee is subtracted
                // here.
                grandTotal = totalVaxFee + totalProFee
                // Rewriting cet_fee fires its TextWatcher, which acts only for doctor visits, so
                // this does not recurse.
                findViewById<CurrencyEditText>(R.id.cet_vaccinePrice).setText(getDisplay(totalVaxFee))
                findViewById<CurrencyEditText>(R.id.cet_fee).setText(getDisplay(totalProFee))

                if(isPatientSeniorPwd) {
                    senPwdAmount = grandTotal * 0.2 // 20%
                    findViewById<View>(R.id.subTotalViews).visibility = View.VISIBLE
                    findViewById<View>(R.id.ll_subTotal).visibility = View.GONE
                }

                // totalVaxFee is reused to hold the discounted grand total, which also becomes the
                // net earning.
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
                // The view link reopens the breakdown list with request code 33, so an edited list
                // comes back through onActivityResult and replaces breakdownList.
                findViewById<TextView>(R.id.tv_viewVaccineList2).setOnClickListener {
                    val intent = Intent(mContext, VaccinePriceBreakdownActivity::class.java)
                    intent.putExtra("start_from", "breakdown")
                    intent.putParcelableArrayListExtra("breakdown_list", breakdownList)

                    if (request?.vaccination?.vaccines.isNullOrEmpty()) intent.putExtra("vaccines", vaccineNames as ArrayList<String>)
                    else intent.putExtra("vaccines", request?.vaccination?.vaccines as ArrayList<String>)
                    intent.putExtra("request_type", request?.type)
                    intent.putExtra("vaccine_supply", request?.vaccination?.administration_only != null && request?.vaccination?.administration_only == 0)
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

    // Raises each item's fees by 20% in place and returns the same objects in a new list, so
    // breakdownList itself changes and a second call compounds. Example: pro_fee 100 and
    // vaccine_fee 500 become 120 and 600 after one call, then 144 and 720 after two. Null fees
    // throw.
    internal fun addMaintenanceVax(): ArrayList<VaccineBreakDown> {
        val list: ArrayList<VaccineBreakDown> = ArrayList()
        for (breakdown in breakdownList) {
            breakdown.pro_fee = breakdown.pro_fee!! * 0.2 + breakdown.pro_fee!!
            breakdown.vaccine_fee = breakdown.vaccine_fee!! * 0.2 + breakdown.vaccine_fee!!
            list.add(breakdown)
        }
        return list
    }

    // Sets titles, schedule text and the action button from the offer's status,
    // or from the request's own status when there is no offer yet.
    fun handleStatus(updateFee : Boolean){

        // With an offer, the input and breakdown-form views are hidden and the layout follows the
        // offer's status; handleFees then fills the breakdown when updateFee is true.
        if (requestOffer != null){


                cv_inputFee.visibility = View.GONE
                ll_priceBreakdown.visibility = View.GONE
                dropBreakdown.visibility = View.GONE
                tv_mainteFeeNote.visibility = View.GONE
                ll_inputVaccinePrice.visibility = View.GONE

            Log.e("W-T", requestOffer!!.status+" ")
            Log.e("stats", requestOffer!!.status+" "+requestOffer!!.request!!.status)
            // SENT means the offer is waiting on the patient. The toolbar takes the status title,
            // and the submit button becomes a cancel action that opens buildDialog(PENDING).
            if (requestOffer!!.status == RequestOfferStates.SENT.toString()){
                tv_paymentNote.visibility = View.VISIBLE

                toolbar.title = AppointmentStatus(requestOffer?.status!!, mContext).title

                if (requestOffer!!.request!!.type.equals(REQ_TYPE_DOCTOR_VISIT)
                    || requestOffer!!.request!!.type.equals(REQ_TYPE_VAX_B)
                    || requestOffer!!.request!!.type.equals(REQ_TYPE_VAX_P)
                    || requestOffer!!.request!!.type.equals(REQ_TYPE_VAX_A)
                    || requestOffer!!.request!!.type.equals(REQ_TYPE_COVID_TEST)
                ){

                    // Visit, vaccination and COVID offers show a reschedule proposal when the
                    // offer carries one, with both reschedule bounds required by !!; without one,
                    // the reschedule link is shown.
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

                // Diagnostic offers show the reschedule link unless the request status is
                // FOR_RESCHEDULING or FOR_RESCHEDULING_PENDING.
                if (requestOffer!!.request!!.type.equals(REQ_TYPE_DIAGNOSTIC)
                    || requestOffer!!.request!!.type.equals(REQ_TYPE_DIAGNOSTIC_M)){

                    if (!request?.status.equals(RequestStates.FOR_RESCHEDULING_PENDING.toString()) && !request?.status.equals(RequestStates.FOR_RESCHEDULING.toString())){
                        tv_reschedAppt.visibility = View.VISIBLE
                    }

                }


                // Tiered nursing care uses the cancel-offer label; other nursing care and every
                // other type use cancel-appointment. request.type must be non-null.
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

                // A cancelled request overrides the above: the cancellation card replaces the
                // conversation card, submit and reschedule are hidden, and the title uses the
                // request's status.
                if(requestOffer!!.request!!.status.equals(RequestOfferStates.CANCELLED.toString())){
                    cv_cancellation.visibility = View.VISIBLE
                    cv_conversation.visibility = View.GONE
                    ll_submit.visibility = View.GONE

                    tv_reschedAppt.visibility = View.GONE

                    toolbar.title = AppointmentStatus(requestOffer!!.request!!.status!!, mContext).title

                }


            }else if (requestOffer!!.status == RequestOfferStates.CONFIRMED.toString()){
                // CONFIRMED shows any approved reschedule, then uses the scheduled day to decide
                // which visit step the submit button offers.
                toolbar.title = AppointmentStatus(requestOffer?.status!!, mContext).title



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

                        // With both old bounds present, the original range moves to the schedule
                        // row, labelled as old, and the new range is labelled approved.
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


                // schedule_from must parse. A null schedule_to makes end1 today, so a long-term
                // nursing request without an end date matches the end-day check below on any day
                // other than its start day.
                val cal_start = DateFormatter.serverDateTimeFormat.parse(request?.schedule_from)
                val start1 = Calendar.getInstance()
                start1.time = cal_start

                val end1 = if (request?.schedule_to != null) {
                    val cal_end = DateFormatter.serverDateTimeFormat.parse(request?.schedule_to)
                    val end2 = Calendar.getInstance()
                    end2.time = cal_end

                    end2
                } else
                    Calendar.getInstance()

                var current = Calendar.getInstance()

                Log.e("date", "${request?.schedule_from} = ${request?.schedule_to}")




                    // The year and day of year are compared, so only the scheduled calendar day
                    // matches. This branch offers the day-of-visit actions; the else
                    // branch covers every other day.
                    if (start1.get(Calendar.YEAR) == current.get(Calendar.YEAR) && start1.get(Calendar.DAY_OF_YEAR) == current.get(Calendar.DAY_OF_YEAR)) {
                        Log.e("date","here 3" )
                        tv_submit.text = getString(R.string.on_my_way)



                        // && binds tighter than ||, so this reads: (request non-null and
                        // DIAGNOSTIC) or DIAGNOSTIC_M or nursing care or personal coach or COVID.
                        // These types skip the travel steps and offer appointment done straight
                        // away on the scheduled day.
                        if (request != null && request!!.type.equals(REQ_TYPE_DIAGNOSTIC) || request?.type.equals(REQ_TYPE_DIAGNOSTIC_M)
                            || request?.type.equals(REQ_TYPE_NURSING_CARE) || request?.type.equals(REQ_TYPE_PERSONAL_COACH)
                            || request?.type.equals(REQ_TYPE_COVID_TEST)){


                            Log.e("date","here 4" )

                            Log.e("W-T", "for appt done")
                            tv_submit.text = getString(R.string.appointment_done)
                            NEXT_MODE = RequestMode.APPT_DONE


                        }
                        else{
                            // Visit and vaccination types follow the request status: ON_THE_WAY
                            // offers arrival, AIDE_ARRIVED offers appointment done, and any other
                            // status keeps NEXT_MODE and the "on my way" label.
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

                        // The listener reads NEXT_MODE on each tap, so updateRequestStatus can
                        // advance it without reattaching. Example: with NEXT_MODE PENDING a tap
                        // asks OMW; once that update succeeds NEXT_MODE becomes ARRIVED, and the
                        // next tap confirms arrival.
                        ll_submit.setOnClickListener(object: View.OnClickListener {
                            override fun onClick(v: View) {
                                if (NEXT_MODE == RequestMode.ARRIVED || NEXT_MODE == RequestMode.APPT_DONE)
                                    buildDialog(NEXT_MODE!!)
                                else
                                    buildDialog(RequestMode.OMW)
                            }
                        })

                // On the scheduled day, short-term nursing always shows the button, long-term
                // nursing shows it only with exactly one scheduled date, and nursing with any
                // other term hides it. Non-nursing requests show it.
                if (request?.nursing_care != null)
                {
                    if (request?.nursing_care!!.term.equals(NURSE_SHORT_TERM))
                        ll_submit.visibility = View.VISIBLE
                    else if (request?.nursing_care!!.term.equals(NURSE_LONG_TERM)) {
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



                        // On other days, long-term nursing offers appointment done on the day of
                        // end1, its last scheduled day.
                        if (request?.nursing_care != null) {
                            if (request?.type.equals(Constants.REQ_TYPE_NURSING_CARE)
                                && request?.nursing_care!!.term.equals(NURSE_LONG_TERM) &&
                               current.get(Calendar.YEAR) == end1.get(Calendar.YEAR) && current.get(Calendar.DAY_OF_YEAR) == end1.get(Calendar.DAY_OF_YEAR))
                            {
                                tv_submit.text = getString(R.string.appointment_done)
                                NEXT_MODE = RequestMode.APPT_DONE

                                ll_submit.visibility = View.VISIBLE
                            }
                            else {
                                Log.e("date","here 1" )
                                if (start1.get(Calendar.YEAR) == current.get(Calendar.YEAR) && start1.get(Calendar.DAY_OF_YEAR) == current.get(Calendar.DAY_OF_YEAR) && request?.nursing_care!!.term.equals(NURSE_LONG_TERM)) {
                                    ll_submit.visibility = View.VISIBLE
                                }
                                else{
                                    Log.e("date","here 3" )
                                    ll_submit.visibility = View.GONE
                                }
                            }
                        }
                        else if (request?.type.equals(REQ_TYPE_COVID_TEST)) {
                            // COVID tests can be marked done on any day, not only on the scheduled
                            // one.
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
            // Nursing care paid by bank deposit reveals the patient's number only once
            // payment_status is "paid" ignoring case. Other nursing payments, a null
            // payment_status and all other types reveal it right away.
            if (request?.type.equals(REQ_TYPE_NURSING_CARE)) {
                if (request?.payment_status != null) {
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

            // The same cancelled override as in the SENT branch, placed after the button decisions
            // so it wins over them.
            if(requestOffer!!.request!!.status.equals(RequestOfferStates.CANCELLED.toString())){
                cv_cancellation.visibility = View.VISIBLE
                cv_conversation.visibility = View.GONE
                ll_submit.visibility = View.GONE

                tv_reschedAppt.visibility = View.GONE

                toolbar.title = AppointmentStatus(requestOffer!!.request!!.status!!, mContext).title

            }

            }

            // Fees are recomputed only when asked; onCreate passes true.
            if (updateFee) {
                handleFees(requestOffer!!.status)
            }

        }else{

           // Without an offer, only OPEN or NEW requests can be acted on. The submit button and
           // payment note are shown, location permission is requested so the distance can be
           // computed, and visit, vaccination and COVID requests get the reschedule card; any
           // other status hides submit.
           if (request?.status == RequestStates.OPEN.toString() || request?.status == RequestStates.NEW.toString()){

               ll_submit.visibility = View.VISIBLE
               tv_paymentNote.visibility = View.VISIBLE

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

               if (request?.type!!.equals(REQ_TYPE_DIAGNOSTIC)){
                   if (!request?.type!!.equals(REQ_TYPE_DIAGNOSTIC_M)){
                       ll_distance.visibility = View.VISIBLE
                   }
               }else{
                   ll_distance.visibility = View.VISIBLE
               }

               if (request?.type!!.equals(REQ_TYPE_DIAGNOSTIC)) {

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

    override fun onResume() {
        super.onResume()
        Log.i("PUPS LOG : ", "onResume")
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        Log.i("PUPS LOG : ", "onRestoreInstanceState")
    }

    // Builds the AppSync client with Cognito user pool authentication from the app's AWS
    // configuration; postConversation and getCognitoId send their operations through it.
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

    // Creates an appointment conversation for the offer's request using this professional's
    // cognito id. On response it starts the patient cognito lookup and saves the new id through
    // updateConvoId, which then opens the conversation.
    fun postConversation() {

        AIDE.prefs?.cognitoId?.let { Log.e("cognito", it) }
        var mode = ConversationType.APPOINTMENT_CONVERSATION
        Log.e("cognito", mode.toString())
        val createConversation = CreateConversationMutation.builder()
                .mpId(AIDE.prefs?.cognitoId)
                .type(ConversationType.APPOINTMENT_CONVERSATION)
                .requestId(requestOffer?.request_id)
                .build()

        // Failures are logged and the conversation card is restored so the user can try again.
        val graphqlCallback = object : GraphQLCall.Callback<CreateConversationMutation.Data>() {
            // View changes go through runOnUiThread so they run on the UI thread whichever thread
            // delivers the failure.
            override fun onFailure(e: ApolloException) {
                Log.e("postConversation", "failed", e)
                runOnUiThread {
                    pb_loadingConvo.visibility = View.GONE
                    cv_conversation.isClickable = true
                }
            }

            override fun onResponse(response: Response<CreateConversationMutation.Data>) {

                request?.user_id?.let { Log.e("getsingleconvo", it) }
                // recipient is filled in by the getCognitoId callback, which may come after
                // updateConvoId starts ConversationActivity. The !! throws if the request or its
                // user_id is null.
                getCognitoId(request?.user_id!!)

                // The response must carry a conversation id; the !! throws otherwise.
                var convoId = response.data()?.createConversation()?.id()
                updateConvoId(convoId!!)

            }
        }
        awsAppSyncClient!!.mutate(createConversation).enqueue(graphqlCallback)
    }

    // Saves the conversation token on the request together with the request id and its current
    // status, then opens ConversationActivity for result on code 1 with isStart set. The spinner
    // is cleared only on success.
    private fun updateConvoId(conversationToken: String) {
        cd.add(apiCommon.updateConfirmedConvoId(ConversationId(request?.id.toString(), request?.status.toString(), conversationToken))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({

                    pb_loadingConvo.visibility = View.GONE
                    cv_conversation.isClickable = true

                    Log.e("updateConversation", "success")
                    val intent = Intent(mContext, ConversationActivity::class.java)
                    intent.putExtra("convo_id", conversationToken)
                    intent.putExtra("mp_accept", true)
                    intent.putExtra("recipient_id", recipient)
                    intent.putExtra("request_id", requestOffer?.request_id)
                    intent.putExtra("user_id", request?.user_id)
                    Log.e("recipient", recipient)
                    intent.putExtra("expire_time", 0)
                    intent.putExtra("isStart", true)
                    intent.putExtra("username", profile?.first_name + " " + profile?.middle_name + " " + profile?.last_name)
                    intent.putExtra("is_done", false)
                    intent.putExtra("from", "request")
                    startActivityForResult(intent, 1)

                }, { error ->
                    error.printStackTrace()
                }))
    }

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

    // Fetches the patient's cognito id network-first and stores it in recipient. If data or user
    // is missing, the ?. chain yields null and toString() stores the text "null".
    fun getCognitoId(userId: String) {
        var getUser = GetUserCognitoQuery.builder().userId(userId).build()
        val graphqlCallback = object : GraphQLCall.Callback<GetUserCognitoQuery.Data>() {
            override fun onResponse(response: Response<GetUserCognitoQuery.Data>) {
                response.hasErrors()
                recipient = response.data()?.getUser()?.cognitoId().toString()
            }

            override fun onFailure(e: ApolloException) {
                Log.e("getCognitoId", "failed", e)
            }
        }
        awsAppSyncClient!!.query(getUser).responseFetcher(AppSyncResponseFetchers.NETWORK_FIRST).enqueue(graphqlCallback)
    }

    // Previews the first two signed files. A failure on the first hides the whole image section
    // and success hides the progress bar; the second preview appears only when two or more files
    // exist. Returning false lets Glide still set the result on the target.
    private fun loadImages(files: List<String>) {

        Log.e("onat", files.size.toString())
        if (files.size > 0) {

            GlideApp.with(this@RequestActivity)
                    .load(files[0])
                    .thumbnail(0.1f)
                    .listener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: com.bumptech.glide.request.target.Target<Drawable>?, isFirstResource: Boolean): Boolean {
                            ll_requestImages.visibility = View.GONE
                            return false
                        }

                        override fun onResourceReady(resource: Drawable?, model: Any?, target: com.bumptech.glide.request.target.Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {

                            progressBar.visibility = View.GONE
                            return false
                        }
                    })
                    .into(iv_image1)

            if (files.size > 1) {

                rl_image2.visibility = View.VISIBLE

                GlideApp.with(this@RequestActivity)
                        .load(files[1])
                        .thumbnail(0.1f)
                        .into(iv_image2)
            }
        }
    }

    // The first preview and the overlay both open the full-screen viewer with a slide-up animation
    // and disable the toolbar; the close button reverses both, without animation.
    private fun setImageListeners() {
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

    // Confirms a step before acting. OMW and ARRIVED send a status update; APPT_DONE opens the
    // SOAP screen for doctor visits and the rating screen otherwise, passing the profile and
    // offer; PENDING and COMPLETE cancel the offer, with nursing care using the cancel-offer
    // wording.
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
        val alertDialog = builder.create()
        builder.setTitle(alertTitle)
        builder.setMessage(alertMessage)
        // Confirmation sits on the negative button labelled "Yes" and refusal on the positive
        // button labelled "No", so the dialog style decides where each appears.
        builder.setNegativeButton("Yes", { dialogInterface, i ->
            alertDialog.dismiss()

            when (mode) {
                RequestMode.OMW,
                RequestMode.ARRIVED -> {
                    updateRequestStatus(mode)
                }
                RequestMode.APPT_DONE -> {
                    if (request != null) {
                        var intent = Intent(mContext, RatePatientActivity::class.java)
                        if (request?.type.equals(Constants.REQ_TYPE_DOCTOR_VISIT)) {
                            intent = Intent(mContext, SoapActivity::class.java)
                        }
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

    // Marks the offer CANCELLED for this professional while the loader replaces the submit text. A
    // non-empty response message returns to MainActivity on the appointments tab with a toast, and
    // an error brings the button back. AIDE.prefs.mpId must be set.
    private fun cancelOffer() {
        loader.visibility = View.VISIBLE
        tv_submit.visibility = View.GONE
        cd.add(
            apiCommon.updateRequestOfferStatus(
                UpdateRequestOfferStatus(
                    id = requestOffer!!.id,
                    mp_id = AIDE.prefs?.mpId!!,
                    status = RequestOfferStates.CANCELLED.toString(),
                    request_id = requestOffer!!.request_id
                )
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<StringPayload> {
                    override fun accept(payload: StringPayload) {
                        if (payload.message.isNotEmpty()) {
                            if (true) {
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
                        override fun accept(e: Throwable?) {
                            Log.e("W-T", "e", e)
                            loader.visibility = View.GONE
                            tv_submit.visibility = View.VISIBLE
                        }
                    })
        )
    }

    // Maps the step to a request status, OMW to ON_THE_WAY and ARRIVED to AIDE_ARRIVED, and sends
    // it. On success it refreshes the offer, advances the button and NEXT_MODE by one step and
    // says the patient was notified; on error only the button comes back.
    private fun updateRequestStatus(mode: RequestMode) {
        loader.visibility = View.VISIBLE
        tv_submit.visibility = View.GONE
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
        if (request != null) {
            cd.add(
                apiCommon.updateRequestStatus(
                    UpdateRequestStatus(
                        id = request?.id!!, status = stateString
                    )
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Consumer<StringPayload> {
                        override fun accept(payload: StringPayload) {
                            loader.visibility = View.GONE
                            tv_submit.visibility = View.VISIBLE
                            getRequestOffer()
                            if (mode == RequestMode.OMW) {
                                tv_submit.text = getString(R.string.at_the_location)
                                NEXT_MODE = RequestMode.ARRIVED
                            } else if (mode == RequestMode.ARRIVED) {
                                tv_submit.text = getString(R.string.appointment_done)
                                NEXT_MODE = RequestMode.APPT_DONE
                            }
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
                            override fun accept(e: Throwable?) {
                                Log.e("W-T", "updateReqStatus", e)
                                loader.visibility = View.GONE
                                tv_submit.visibility = View.VISIBLE
                            }
                        })
            )
        }

    }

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

    // Reloads the offer, delivers it two seconds after the response on the main thread, and
    // replaces requestOffer. No view is redrawn here; only later reads of requestOffer see the new
    // data. requestOffer must be non-null.
    private fun getRequestOffer() {
        cd.add(apiPro.getRequestOffer(OfferId(offer_id = requestOffer?.id!!))
            .subscribeOn(Schedulers.io())
            .delay(2000, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ payload -> requestOffer = payload.payload }, { e -> e.printStackTrace() }))
    }

    // Offers text, call or cancel for the patient's number, and text opens the messaging app with
    // an sms URI. Call needs CALL_PHONE: without it the permission is requested and no call is
    // placed, and after a grant the user taps Call again because the result handler does nothing
    // more.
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

        // The call permission result needs no follow-up; returning here keeps it out of the
        // location branch.
        if (requestCode == PERMISSION_TO_CALL_PHONE) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            }
            return
        }
        // Request code for location permission
        if (requestCode == PERMISSION_REQUEST_LOCATION) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.e("longlat", "here")
                // After a location grant, a non-null last known location sets latitude and
                // longitude and recomputes the distance; a null location leaves them unchanged.
                fusedLocationClient.lastLocation.addOnSuccessListener(object : OnSuccessListener<Location?> {
                    override fun onSuccess(location: Location?) {
                        if (location != null) {
                            Log.e("longlat", location.latitude.toString() + " " + location.longitude.toString())
                            longitude = location.longitude
                            latitude = location.latitude
                            computeDistance()
                        }
                    }

                })

            } else {
                Log.e("longlat", "here2")
            }
        }
    }

    // Fetches the patient's mobile number. Success shows the contact row with a tap handler that
    // opens the contact dialog, and an error hides the row. request.user_id must be non-null.
    private fun displayPatientMobileNumber() {
        cd.add(apiPro.getUserMobile(UserId(request?.user_id!!))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ payload ->
                rl_contactDetails.visibility = View.VISIBLE
                rl_contactDetails.setOnClickListener { buildContactNumberDialog(payload.message) }
            },
                object : Consumer<Throwable> {
                    override fun accept(e: Throwable?) {
                        rl_contactDetails.visibility = View.GONE
                    }
                }
            ))
    }

    // Works out and shows the fee breakdown (maintenance, booking, vaccine, discount and net earning)
    // for the current request offer.
    private fun handleFees(requestOfferStatus: String?) {

        // Nothing in this block runs unless the offer has an mp_fee. Without one, mpFee and
        // maintenanceFee stay 0, so non-vaccine types end with a net earning of 0.
        val cvFeeBreakdown = findViewById<CardView>(id.cv_feeBreakdown)
        cvFeeBreakdown.visibility = View.VISIBLE
        var mpFee = 0.0
        var maintenanceFee = 0.0
        if (requestOffer!!.mp_fee != null) {
            mpFee = requestOffer!!.mp_fee!!

            val mpFeeWithPeso = "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(mpFee)}"
            findViewById<TextView>(id.tv_mpFee).text = mpFeeWithPeso

            // Nursing care: the offer's booking fee takes the place of the maintenance fee and is
            // shown as an added booking row. Example: mp_fee 1000 and booking_fee 200 give a net
            // earning of 800.
            if (request?.type == Constants.REQ_TYPE_NURSING_CARE) {
                findViewById<LinearLayout>(id.ll_maintenanceFee).visibility = View.GONE
                if (requestOffer!!.booking_fee != null) {
                    val bookingFee = requestOffer!!.booking_fee!!
                    maintenanceFee = bookingFee
                    val bookingFeeStr =
                        "+ ${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(bookingFee)}"
                    findViewById<TextView>(id.tv_bookingFee).text = bookingFeeStr
                    findViewById<LinearLayout>(id.ll_bookingFee).visibility = View.VISIBLE
                    findViewById<LinearLayout>(id.ll_maintenanceFee).visibility = View.GONE
                }
            } else if (request?.type == Constants.REQ_TYPE_DIAGNOSTIC || request?.type == Constants.REQ_TYPE_DIAGNOSTIC_M) {
                findViewById<LinearLayout>(id.ll_maintenanceFee).visibility = View.GONE

                // A lone dengue special request with both dengue fees already has its own
                // breakdown from displaySpecifics, so this card is hidden.
                if (request!!.type.equals(Constants.REQ_TYPE_DIAGNOSTIC) && !request!!.diagnostic!!.individual_test.isNullOrEmpty() && request!!.diagnostic!!.lab_packages.isNullOrEmpty() && request!!.diagnostic!!.individual_test!!.contains(
                        Constants.SPECIAL_REQUEST
                    ) && request!!.diagnostic!!.individual_test?.size == 1 && request!!.diagnostic!!.dengue_kit_fee != null && request!!.diagnostic!!.dengue_pro_fee != null
                ) {
                    findViewById<CardView>(id.cv_feeBreakdown).visibility = View.GONE
                }
                if (request!!.type.equals(Constants.REQ_TYPE_DIAGNOSTIC) || request!!.type.equals(
                        Constants.REQ_TYPE_DIAGNOSTIC_M
                    )
                ) {
                    if (!request!!.diagnostic!!.revamp.isNullOrEmpty() && request!!.diagnostic!!.revamp.equals(
                            "Yes",
                            true
                        ) && (request!!.diagnostic?.lab_packages!!.isNotEmpty() || request!!.diagnostic?.individual_test!!.isNotEmpty())
                    ) {
                        findViewById<LinearLayout>(id.ll_maintenanceFee).visibility = View.GONE
                        findViewById<LinearLayout>(id.ll_bookingFee).visibility = View.VISIBLE

                        // Revamp diagnostics show only the professional part: the offer fee less
                        // the home service fee and the extra lab services. Example: mp_fee 3000,
                        // home_service_fee 500 and labExtraFee 300 show 2200.
                        var tempMpfee = mpFee - request?.fees?.home_service_fee!! - labExtraFee

                        Log.e("tempfee", "tempMpfee $tempMpfee")

                        if (labExtraFee > 0.0) {
                            findViewById<LinearLayout>(id.ll_promoCode).visibility = View.VISIBLE
                        }

                        findViewById<TextView>(id.tv_mpFee).text =
                            mContext.getString(R.string.peso) + " " + CurrencyFormatter.getDisplay(
                                tempMpfee
                            )
                    }
                }
            } else if (request?.type == Constants.REQ_TYPE_VAX_A ||
                request?.type == Constants.REQ_TYPE_VAX_P || request?.type == Constants.REQ_TYPE_VAX_B
            ) {

                // Non-DXC vaccination: the maintenance fee is 0.1666666 times the offer fee, with
                // the vaccine price included unless administration_only is 0. Example:
                // vaccine_price 1000 and mp_fee 200 with administration_only 1 give 199.99992.
                if (!isDXCRequest) {
                    maintenanceFee = if (requestOffer!!.request!!.vaccination!!.administration_only != 0) {
                        (requestOffer!!.vaccine_price!! + requestOffer!!.mp_fee!!) * 0.1666666
                    } else {
                        requestOffer!!.mp_fee!! * 0.1666666
                    }

                    // Checks the decimal text. A value whose text contains ".9" or ".0" is rounded
                    // to the nearest whole number, so 199.99992 becomes 200, while 150.25 keeps
                    // its decimals.
                    if (maintenanceFee.toString().contains(".9") || maintenanceFee.toString()
                            .contains(".0")
                    ) {
                        maintenanceFee = maintenanceFee.roundToInt().toDouble()
                        Log.e("PUPS AGAIN HAHA", maintenanceFee.toString())
                    }

                    // With administration_only 1 the total is vaccine price plus fee, otherwise
                    // the vaccine price alone; continuing the example, 1200 - 200 shows 1000.
                    val total = if (requestOffer!!.request!!.vaccination!!.administration_only != null &&
                        requestOffer!!.request!!.vaccination!!.administration_only == 1
                    ) {
                        requestOffer!!.vaccine_price!! + requestOffer!!.mp_fee!!
                    } else {
                        requestOffer!!.vaccine_price!!
                    }

                    val newMpFee = total - maintenanceFee

                    val mpFeeWithPeso =
                        "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(newMpFee)}"
                    findViewById<TextView>(id.tv_mpFee).text = mpFeeWithPeso
                    findViewById<TextView>(id.tv_mpFeeLabel).text = "Total PF and Vaccine"
                } else {
                    // DXC vaccination: RequestHelper computes the maintenance fee on the offer's
                    // vaccine price plus fee minus transportation, and transportation is added
                    // back to the shown amount. transportation_fee must be non-null here;
                    // displaySpecifics sets it to 0.0 for DXC requests when it is missing.
                    maintenanceFee =
                        RequestHelper.maintenanceFee(((requestOffer!!.vaccine_price!! + requestOffer!!.mp_fee!!) - request!!.fees!!.transportation_fee!!))
                    val total = if (requestOffer!!.request!!.vaccination!!.administration_only != null &&
                        requestOffer!!.request!!.vaccination!!.administration_only == 1
                    ) {
                        requestOffer!!.vaccine_price!! + requestOffer!!.mp_fee!!
                    } else {
                        requestOffer!!.vaccine_price!!
                    }
                    var newMpFee = total - maintenanceFee
                    if (request!!.fees!!.transportation_fee != null) {
                        newMpFee += request!!.fees!!.transportation_fee!!
                    }

                    val mpFeeWithPeso =
                        "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(newMpFee)}"
                    findViewById<TextView>(id.tv_mpFee).text = mpFeeWithPeso
                    findViewById<TextView>(id.tv_mpFeeLabel).text = "Total PF and Vaccine"
                }
            } else if (request?.type == Constants.REQ_TYPE_COVID_TEST) {
                // COVID tests carry no maintenance fee; the offer's booking fee goes into totalFee
                // instead.
                if (requestOffer != null) totalFee += requestOffer!!.booking_fee!!
                maintenanceFee = 0.0
                findViewById<LinearLayout>(id.ll_maintenanceFee).visibility = View.GONE
            } else maintenanceFee = RequestHelper.maintenanceFee(mpFee)
            val maintenanceFeeFormatted =
                "- ${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(maintenanceFee)}"
            findViewById<TextView>(id.tv_maintenanceFee).text = maintenanceFeeFormatted
        }
        // totalFee gains the professional fee whether or not mp_fee was present, on top of
        // whatever earlier steps left in it.
        totalFee += mpFee

        // Vaccination with administration_only 1 adds the offer's vaccine price to totalFee for
        // the net earning, and other vaccination uses totalFee alone. Every other type nets mpFee
        // minus maintenance.
        if (request?.type == Constants.REQ_TYPE_VAX_A || request?.type == Constants.REQ_TYPE_VAX_P || request?.type == Constants.REQ_TYPE_VAX_B) {
            if (request?.vaccination!!.administration_only == 1) {
                netEarning = totalFee + requestOffer?.vaccine_price!! - maintenanceFee
            } else netEarning = totalFee - maintenanceFee
        } else
            netEarning = mpFee - maintenanceFee

        // A granted discount takes 20% off the net earning for doctor visits and single-patient
        // vaccination and shows the pre-discount amount as the subtotal. Example: 1000 becomes
        // 800, with 200 shown as the discount; bulk vaccination and other types are not discounted
        // here.
        if (requestOffer!!.is_discount_granted != null && requestOffer!!.is_discount_granted!!) {
            if (request?.type == Constants.REQ_TYPE_DOCTOR_VISIT) {
                findViewById<LinearLayout>(id.subTotalViews).visibility = View.VISIBLE
                val subTotal = netEarning
                val discount = netEarning * 0.20
                netEarning -= discount
                val discountPesos = "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(discount)}"
                val netPesos = "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(subTotal)}"
                findViewById<TextView>(id.tv_subTotalAmount).text = netPesos
                findViewById<TextView>(id.tv_senPwdAmount).text = discountPesos
            } else if (request?.type == Constants.REQ_TYPE_VAX_A || request?.type == Constants.REQ_TYPE_VAX_P) {
                findViewById<LinearLayout>(id.subTotalViews).visibility = View.VISIBLE
                findViewById<LinearLayout>(id.ll_subTotal).visibility = View.GONE
                val subTotal = netEarning
                val discount = netEarning * 0.20
                netEarning -= discount
                val discountPesos = "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(discount)}"
                val netPesos = "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(subTotal)}"
                findViewById<TextView>(id.tv_subTotalAmount).text = netPesos
                findViewById<TextView>(id.tv_senPwdAmount).text = discountPesos
            }
        }

        val netEarningFormatted =
            "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(netEarning)}"
        findViewById<TextView>(id.tv_netEarning).text = netEarningFormatted

        // These rows are forced visible again, and the checks that follow hide the maintenance row
        // per type, so each of those hides must stay after this reset.
        findViewById<LinearLayout>(id.ll_mpFee).visibility = View.VISIBLE
        findViewById<LinearLayout>(id.ll_maintenanceFee).visibility = View.VISIBLE
        findViewById<LinearLayout>(id.ll_netEarning).visibility = View.VISIBLE
        findViewById<TextView>(id.tv_homeCareFeeBreakdown).visibility = View.GONE

        // Revamp diagnostics hide the maintenance row again after the reset and show the booking
        // row instead.
        if (request!!.type.equals(Constants.REQ_TYPE_DIAGNOSTIC) || request!!.type.equals(Constants.REQ_TYPE_DIAGNOSTIC_M)) {
            if (!request!!.diagnostic!!.revamp.isNullOrEmpty() && request!!.diagnostic!!.revamp.equals(
                    "Yes",
                    true
                ) && (request!!.diagnostic!!.lab_packages!!.isNotEmpty() || request!!.diagnostic!!.individual_test!!.isNotEmpty())
            ) {
                findViewById<LinearLayout>(id.ll_maintenanceFee).visibility = View.GONE
                findViewById<LinearLayout>(id.ll_bookingFee).visibility = View.VISIBLE

                if (labExtraFee > 0.0) {
                    findViewById<LinearLayout>(id.ll_promoCode).visibility = View.VISIBLE
                }
            }
        }

        // COVID and vaccination never show the maintenance row, even after the reset above.
        if (request!!.type.equals(Constants.REQ_TYPE_COVID_TEST) ||
            request?.type == Constants.REQ_TYPE_VAX_A || request?.type == Constants.REQ_TYPE_VAX_P || request?.type == Constants.REQ_TYPE_VAX_B
        ) {
            findViewById<LinearLayout>(id.ll_maintenanceFee).visibility = View.GONE
        }

        // SENT offers show an estimate labelled as net earning. Tiered nursing care keeps the
        // breakdown collapsed; everything else expands it.
        if (requestOfferStatus == RequestOfferStates.SENT.toString()) {
            findViewById<TextView>(id.tv_netEarningLabel).text =
                getString(R.string.net_earning)

            findViewById<LinearLayout>(id.ll_paymentBreakdownHeader).visibility =
                View.VISIBLE
            findViewById<View>(id.v_sumLine).visibility =
                View.VISIBLE
            if (request?.type?.equals(Constants.REQ_TYPE_NURSING_CARE)!! && request?.nursing_care?.tier_id != null && !request?.nursing_care?.tier_id.equals(
                    ""
                )
            ) {
                findViewById<TextView>(id.tv_homeCareFeeBreakdown).visibility = View.GONE
            } else {
                findViewById<ExpandableLayout>(id.el_breakdown).expand()
            }

            if (request?.type == Constants.REQ_TYPE_DIAGNOSTIC)
                findViewById<LinearLayout>(id.ll_maintenanceFee).visibility = View.GONE
            else if (request?.type == Constants.REQ_TYPE_NURSING_CARE) {
                findViewById<TextView>(id.tv_maintenanceFeeLabel).text =
                    getString(R.string.booking_fee)
                findViewById<LinearLayout>(id.ll_maintenanceFee).visibility =
                    View.GONE
                findViewById<LinearLayout>(id.ll_netEarning).visibility = View.GONE
                findViewById<LinearLayout>(id.ll_total).visibility = View.VISIBLE
                // Tiered or not, nursing care in SENT shows a total row of totalFee plus the
                // booking fee. Example: mp_fee 1000 and booking_fee 200 from a zero start give
                // 1200.
                totalFee += requestOffer?.booking_fee!!
                val totalFeeStr =
                    "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(totalFee)}"
                findViewById<TextView>(id.tv_total).text =
                    totalFeeStr
            } else if (request?.type == Constants.REQ_TYPE_VAX_A || request?.type == Constants.REQ_TYPE_VAX_P || request?.type == Constants.REQ_TYPE_VAX_B) {
                findViewById<LinearLayout>(id.ll_maintenanceFee).visibility = View.GONE
                // Vaccination adds the offer's vaccine price to totalFee, and the fee row shows
                // fee plus vaccine minus maintenance; the net earning is rewritten with the value
                // computed above.
                if (requestOffer?.vaccine_price != null) {
                    val vaccineFee = requestOffer?.vaccine_price
                    val vaccineFeeStr =
                        "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(vaccineFee!!)}"
                    findViewById<TextView>(id.tv_vaccinePrice).text = vaccineFeeStr

                    totalFee += vaccineFee
                    val newNetEarningFormatted =
                        "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(netEarning)}"
                    findViewById<TextView>(id.tv_netEarning).text = newNetEarningFormatted

                    val newMaintFeeFormatted =
                        "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(mpFee + vaccineFee - maintenanceFee)}"
                    findViewById<TextView>(id.tv_mpFee).text = newMaintFeeFormatted
                }
            }
        } else if (requestOfferStatus == RequestOfferStates.CONFIRMED.toString()) {
            // CONFIRMED offers split by payment method. Card and GCASH payments only relabel and
            // expand the breakdown; every other method is handled as cash, where the professional
            // collects from the patient and the maintenance fee is settled separately.
            findViewById<LinearLayout>(id.ll_paymentBreakdownHeader).visibility =
                View.VISIBLE
            //paid request
            if (request?.payment_method.equals(PaymentMethods.CC)) {
                if (request?.type.equals(Constants.REQ_TYPE_NURSING_CARE) && request?.nursing_care?.tier_id != null && !request?.nursing_care?.tier_id!!.equals(
                        ""
                    )
                ) {
                    findViewById<TextView>(id.tv_nursePaymentMethod).text =
                        PaymentMethods.CC.toString() + "/Debit Card"
                } else if (request?.type == Constants.REQ_TYPE_VAX_A || request?.type == Constants.REQ_TYPE_VAX_P || request?.type == Constants.REQ_TYPE_VAX_B) {
                    findViewById<TextView>(id.tv_paymentType).visibility = View.VISIBLE
                    findViewById<TextView>(id.tv_netEarningLabel).text =
                        getString(R.string.net_earning)

                    findViewById<View>(id.v_sumLine).visibility =
                        View.VISIBLE
                    findViewById<ExpandableLayout>(id.el_breakdown).expand()
                    // A vaccine price of exactly 0.0 leaves the vaccine row as it was.
                    if (request?.fees!!.vaccine_price != 0.0) {
                        val vaccineFee = request?.fees?.vaccine_price
                        val vaccineFeeStr =
                            "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(vaccineFee!!)}"
                        findViewById<TextView>(id.tv_vaccinePrice).text = vaccineFeeStr
                    }

                } else {
                    findViewById<TextView>(id.tv_paymentType).visibility = View.VISIBLE
                    findViewById<TextView>(id.tv_netEarningLabel).text =
                        getString(R.string.net_earning)

                    findViewById<View>(id.v_sumLine).visibility =
                        View.VISIBLE
                    findViewById<ExpandableLayout>(id.el_breakdown).expand()
                }

            } else if (request?.payment_method.equals(PaymentMethods.GCASH)) {
                //paid request
                if (request?.type.equals(Constants.REQ_TYPE_NURSING_CARE) && request?.nursing_care?.tier_id != null && !request?.nursing_care?.tier_id!!.equals(
                        ""
                    )
                ) {
                    findViewById<TextView>(id.tv_nursePaymentMethod).text = "Gcash Payment"
                } else if (request?.type == Constants.REQ_TYPE_VAX_A || request?.type == Constants.REQ_TYPE_VAX_P || request?.type == Constants.REQ_TYPE_VAX_B) {
                    findViewById<TextView>(id.tv_paymentType).visibility = View.VISIBLE
                    findViewById<TextView>(id.tv_paymentType).text = "Gcash Payment"
                    findViewById<TextView>(id.tv_netEarningLabel).text =
                        getString(R.string.net_earning)
                    findViewById<View>(id.v_sumLine).visibility =
                        View.VISIBLE
                    findViewById<ExpandableLayout>(id.el_breakdown).expand()
                    if (request?.fees!!.vaccine_price != 0.0) {
                        val vaccineFee = request?.fees?.vaccine_price
                        val vaccineFeeStr =
                            "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(vaccineFee!!)}"
                        findViewById<TextView>(id.tv_vaccinePrice).text = vaccineFeeStr
                    }
                } else {
                    findViewById<TextView>(id.tv_paymentType).visibility = View.VISIBLE
                    findViewById<TextView>(id.tv_paymentType).text = "Gcash Payment"
                    findViewById<TextView>(id.tv_netEarningLabel).text =
                        getString(R.string.net_earning)
                    findViewById<View>(id.v_sumLine).visibility =
                        View.VISIBLE
                    findViewById<ExpandableLayout>(id.el_breakdown).expand()
                }
            } else {
                //cash
                findViewById<View>(id.v_sumLine).visibility =
                    View.GONE
                // Cash: the separator is hidden, the cash navigation row appears, and the
                // maintenance fee is shown without the minus sign.
                findViewById<RelativeLayout>(id.ll_cashNav).visibility =
                    View.VISIBLE
                val maintenanceFeeFormatted =
                    "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(maintenanceFee)}"
                findViewById<TextView>(id.tv_maintenanceFee).text = maintenanceFeeFormatted

                request?.type?.let { Log.e("vaxPrice", it) }
                if (request?.type == Constants.REQ_TYPE_DIAGNOSTIC)
                    findViewById<LinearLayout>(id.ll_maintenanceFee).visibility = View.GONE
                else if (request?.type == Constants.REQ_TYPE_NURSING_CARE) {
                    findViewById<TextView>(id.tv_maintenanceFeeLabel).text =
                        getString(R.string.booking_fee)
                    findViewById<LinearLayout>(id.ll_maintenanceFee).visibility =
                        View.GONE
                } else if (request?.type == Constants.REQ_TYPE_VAX_A || request?.type == Constants.REQ_TYPE_VAX_P || request?.type == Constants.REQ_TYPE_VAX_B) {
                    Log.e("vaxPrice","here")
                    Log.e("vaxPrice",request?.fees?.vaccine_price.toString())
                    if (request?.fees?.vaccine_price != null) {
                        val vaccineFee = request?.fees?.vaccine_price
                        val vaccineFeeStr =
                            "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(vaccineFee!!)}"
                        findViewById<TextView>(id.tv_vaccinePrice).text = vaccineFeeStr

                        // Vaccination adds the request's vaccine price to the amount collected
                        // from the patient.
                        totalFee += vaccineFee
                        Log.e("vaxPrice",vaccineFee.toString())
                        Log.e("vaxPrice",totalFee.toString())
                    }
                }
                // The amount to collect is totalFee at this point; tiered nursing care hides that
                // row and every other case shows it.
                val collFromPatientFormatted =
                    "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(totalFee)}"
                // separate out based on request type
                if (request?.type.equals(Constants.REQ_TYPE_NURSING_CARE) && request?.nursing_care?.tier_id != null && !request?.nursing_care?.tier_id!!.equals(
                        ""
                    )
                ) {
                    findViewById<LinearLayout>(id.ll_collectFromPatient).visibility =
                        View.GONE
                } else {
                    findViewById<LinearLayout>(id.ll_collectFromPatient).visibility =
                        View.VISIBLE
                    findViewById<TextView>(id.tv_collectFromPatient).text =
                        collFromPatientFormatted
                }

                // A positive promo discount lowers the amount collected and is offset against the
                // maintenance fee. Example: with maintenance 300 and discount 100 the professional
                // pays 200, and the net earning is the collected amount minus 200. With discount
                // 500 the row switches to the collect_from_aide label showing 200, and the net
                // earning is the collected amount plus 200.
                if (request?.discount != null) {
                    Log.e("vaxPrice",totalFee.toString())
                    if (request?.discount!! > 0.0) {
                        Log.e("vaxPrice",totalFee.toString())
                        val discount: Double = request?.discount!!
                        findViewById<LinearLayout>(id.ll_promoCode).visibility = View.VISIBLE
                        val discountFormatted =
                            "- ${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(discount)}"
                        findViewById<TextView>(id.tv_promoCode).text = discountFormatted
                        findViewById<View>(id.v_promoCode).visibility = View.VISIBLE
                        totalFee -= discount

                        val collFromPatientFormatted =
                            "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(totalFee)}"
                        findViewById<TextView>(id.tv_collectFromPatient).text =
                            collFromPatientFormatted

                        findViewById<LinearLayout>(id.ll_totalCollect).visibility = View.VISIBLE
                        findViewById<TextView>(id.tv_totalCollect).text =
                            collFromPatientFormatted
                        findViewById<View>(id.v_totalCollect).visibility = View.VISIBLE

                        findViewById<TextView>(id.tv_maintenanceFeeLabel).setText("")
                        findViewById<TextView>(id.tv_maintenanceFeeLabel).hint =
                            getString(R.string.maintenance_fee)

                        findViewById<LinearLayout>(id.ll_payOrCollect).visibility = View.VISIBLE
                        if (maintenanceFee > discount) {
                            val newMaintenanceFee = maintenanceFee - discount
                            val newMaintenanceFeeFormatted =
                                "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(newMaintenanceFee)}"
                            findViewById<TextView>(id.tv_payOrCollect).text =
                                newMaintenanceFeeFormatted
                            netEarning = totalFee - newMaintenanceFee
                            val newNetEarningFormatted =
                                "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(netEarning)}"
                            findViewById<TextView>(id.tv_netEarning).text = newNetEarningFormatted
                        } else {
                            val newMaintenanceFee = discount - maintenanceFee
                            val newMaintenanceFeeFormatted =
                                "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(newMaintenanceFee)}"
                            findViewById<TextView>(id.tv_payOrCollect).text =
                                newMaintenanceFeeFormatted
                            findViewById<TextView>(id.tv_payOrCollectLabel).text =
                                getString(R.string.collect_from_aide)
                            netEarning = totalFee + newMaintenanceFee
                            val newNetEarningFormatted =
                                "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(netEarning)}"
                            findViewById<TextView>(id.tv_netEarning).text = newNetEarningFormatted
                        }

                        findViewById<View>(id.v_payOrCollect).visibility = View.VISIBLE
                    }
                }
                if (request?.type == Constants.REQ_TYPE_NURSING_CARE)
                {
                    // Cash nursing care ignores the running total and shows mp_fee plus
                    // booking_fee minus any discount as one total, hiding the collection,
                    // settlement and net rows. Example: 1000 + 200 - 100 shows 1100.
                    totalFee = requestOffer?.mp_fee!!+requestOffer?.booking_fee!!

                    if (request?.discount != null)
                    {
                        totalFee -= request?.discount!!
                    }

                    Log.e("W-T", "mp: ${requestOffer?.mp_fee!!} book:${requestOffer?.booking_fee!!}")

                    val totalFeeFormatted =
                        "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(totalFee)}"
                    findViewById<LinearLayout>(id.ll_totalCollect).visibility = View.GONE
                    findViewById<LinearLayout>(id.ll_payOrCollect).visibility = View.GONE
                    findViewById<LinearLayout>(id.ll_netEarning).visibility = View.GONE
                    findViewById<LinearLayout>(id.ll_total).visibility = View.VISIBLE
                    findViewById<TextView>(id.tv_total).text =
                        totalFeeFormatted
                    findViewById<View>(id.v_collectLine).visibility = View.GONE
                    findViewById<View>(id.v_totalCollect).visibility = View.GONE
                    findViewById<View>(id.v_payOrCollect).visibility = View.GONE
                    findViewById<TextView>(id.tv_collectFromPatient).text =
                        totalFeeFormatted
                }

                findViewById<TextView>(id.tv_netEarning).setTypeface(null, Typeface.BOLD)
            }
        }
    }

    // Handles three child results: code 1 from ConversationActivity with the conversation id, code
    // 2 from the reschedule picker with dateFrom and dateTo, and code 33 from the breakdown
    // screens with breakdown_list.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode == 1){
            if(resultCode == Activity.RESULT_OK) {
                // RESULT_OK without data throws at the !!. A returned empty or null id sets the
                // label back to starting a conversation.
                convoId = data!!.getStringExtra("convo_id")
                Log.e("convo_id2", "convoid: $convoId")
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
                // Both extras must be present on RESULT_OK. A non-empty pair hides cv_resched,
                // shows cv_resched2 and writes the picked range in the request date format.
                do_schedFrom = data!!.getStringExtra("dateFrom")!!
                do_schedTo = data.getStringExtra("dateTo")!!
                Log.e("sched", "$do_schedFrom $do_schedTo")
                if (do_schedFrom != "" && do_schedTo != "") {

                    findViewById<RelativeLayout>(R.id.rl_resched_accepted).visibility = View.INVISIBLE
                    findViewById<TextView>(R.id.tv_reschedule).visibility = View.GONE
                    findViewById<CardView>(R.id.cv_resched2).visibility = View.VISIBLE
                    findViewById<CardView>(R.id.cv_resched).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_reschedule).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_schedule).setTextColor(ContextCompat.getColor(mContext, R.color.request_horiz))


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

                // The returned list replaces the previous one, so the breakdown_list extra must be
                // present.
                breakdownList.clear()
                breakdownList.addAll(data?.getParcelableArrayListExtra("breakdown_list")!!)

                findViewById<LinearLayout>(R.id.ll_priceBreakdown).visibility = View.GONE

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

    // Summarises breakdownList in the drop-down card and prefills the fee inputs with its totals.
    // Example: professional 200 and vaccine 1000 give maintenance 240 and subtotal 1200; the
    // header total shows subtotal plus maintenance, 1440, while the Net Earning row shows 1200.
    private fun initDropBreakdown(){
        Log.e("onActivityRes", "initDropBreakdown() called")
        findViewById<LinearLayout>(R.id.ll_priceBreakdown).visibility = View.GONE
        findViewById<View>(R.id.dropBreakdown).visibility = View.VISIBLE
        var totalProFee = 0.0
        var totalVaccineFee = 0.0

        for (item in breakdownList) {
            totalVaccineFee += item.vaccine_fee!!
            totalProFee += item.pro_fee!!
        }

        // The maintenance fee is 20% of both the professional and vaccine fees
        val maintenanceFee = (totalProFee * 0.2) + (totalVaccineFee * 0.2)
        val subtotalFee = totalProFee + totalVaccineFee
        val netEarning = subtotalFee + maintenanceFee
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


        // The arrow toggles the drop-down content through DropBreakdownClickListener, which
        // receives the content view and the arrow.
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
        // Reopens the breakdown with code 33; vaccine names fall back to vaccineNames when the
        // request's vaccines list is null or empty.
        tvViewBreakdown.setOnClickListener {
            val intent = Intent(mContext, VaccinePriceBreakdownActivity::class.java)
            intent.putExtra("start_from", "breakdown")
            intent.putParcelableArrayListExtra("breakdown_list", breakdownList)

            if (request?.vaccination?.vaccines == null || request?.vaccination?.vaccines!!.isEmpty()) {
                intent.putExtra("vaccines", vaccineNames as ArrayList<String>)
            } else {
                intent.putExtra("vaccines", request?.vaccination!!.vaccines as ArrayList<String>)
            }

            intent.putExtra("request_type", request?.type)
            intent.putExtra("vaccine_supply", request?.vaccination?.administration_only == 0)

            startActivityForResult(
                intent,
                33
            )
        }

        // Removes the earlier rows first, because this method runs again on every code 33 result
        // and would otherwise repeat them.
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

    // clear disposes the current subscriptions, and dispose also stops the container from keeping
    // new ones, so anything added afterwards is disposed at once.
    override fun onDestroy() {
        super.onDestroy()

        cd.clear()
        cd.dispose()
    }

    // Inflates a name and price row into layout. "blue" and "red" choose the aide_bluee and
    // follow_up colors; any other value, including empty or null, keeps the layout's colors. The
    // row is inflated against its parent for layout params and then added explicitly.
    @SuppressLint("SetTextI18n")
    private fun insertBreakdownItem(
        itemName: String,
        strPrice: String,
        color: String?,
        layout: LinearLayout
    ) {
        Log.e("onActivityRes","insertBreakdownItem() called")
        val inflater = LayoutInflater.from(mContext)
        val itemView = inflater.inflate(R.layout.item_bd_name_price, layout, false)

        val itemNameTv = itemView.findViewById<TextView>(R.id.tv_name)
        val itemPriceTv = itemView.findViewById<TextView>(R.id.tv_price)

        if (!color.isNullOrEmpty()) {
            if (color == "blue") {
                itemNameTv.setTextColor(ContextCompat.getColor(mContext,R.color.aide_bluee))
                itemPriceTv.setTextColor(ContextCompat.getColor(mContext,R.color.aide_bluee))
            }
            else if (color == "red") {
                itemNameTv.setTextColor(ContextCompat.getColor(mContext,R.color.follow_up))
                itemPriceTv.setTextColor(ContextCompat.getColor(mContext,R.color.follow_up))
            }
        }

        itemNameTv.text = itemName
        itemPriceTv.text = strPrice
        layout.addView(itemView)
    }

    private fun getLastKnownLocation(): Location? {
        locationManager =
            applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager

        val providers = locationManager?.getProviders(true)
        var bestLocation: Location? = null
        Log.e("longlat",providers.toString())
        if (providers != null) {
            for (provider in providers) {
                val l = locationManager?.getLastKnownLocation(provider) ?: continue
                if (bestLocation == null || l.accuracy < bestLocation.accuracy) {
                    bestLocation = l //found best last known location.
                }
            }
        }
        Log.e("longlat",bestLocation.toString())
        return bestLocation
    }

    // Below API 23 there are no runtime permissions, so the last location is read directly. From
    // API 23 a missing permission is requested, after a rationale dialog when the system suggests
    // one, and a granted permission reads the last location straight away. Each read that returns
    // a location ends in computeDistance.
    private fun requestForPermissions()
    {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED)
                {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(
                            mContext as Activity,
                            Manifest.permission.ACCESS_FINE_LOCATION
                        )
                    ) {
                        val build = AlertDialog.Builder(mContext,R.style.AideAlertDialogStyle)
                        build.setTitle("Allow \u201cAIDE\u201c to access your\nlocation while you use\nthe app?")
                        build.setPositiveButton(android.R.string.ok, null)
                        build.setMessage("The app wants to calculate the distannce between you and the patient.")
                        // The permission request fires when the rationale dialog closes, however
                        // it is dismissed.
                        build.setOnDismissListener {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                requestPermissions(
                                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                                    PERMISSION_REQUEST_LOCATION)
                                Log.e("longlat","here")
                            }
                        }
                        build.show()
                    }
                    else
                    {

                        ActivityCompat.requestPermissions(
                            mContext as Activity,
                            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                            PERMISSION_REQUEST_LOCATION)
                        Log.e("longlat","here2")
                    }
                }
                else
                {
                    fusedLocationClient.lastLocation
                        .addOnSuccessListener { location : Location? ->
                            if (location != null) {
                                Log.e("longlat","${location.latitude} ${location.longitude}")
                                longitude = location.longitude
                                latitude = location.latitude
                                computeDistance()
                            }
                        }
                }
            }
            else{
                fusedLocationClient.lastLocation
                    .addOnSuccessListener { location : Location? ->
                        if (location != null) {
                            Log.e("longlat","${location.latitude} ${location.longitude}")
                            longitude = location.longitude
                            latitude = location.latitude
                            computeDistance()
                        }
                    }
            }

        }

        // Measures from the stored latitude and longitude to the request's "lat,long" location and
        // writes the result to tv_distance in km with two decimals; any part that fails to parse
        // becomes 0.0.
        private fun computeDistance()
        {
            val PointA  = Location("point A")
            val PointB = Location("point B")
            PointA.setLatitude(this.latitude)
            PointA.longitude = this.longitude
            try {
                PointB.latitude = request?.address?.location
                    ?.substring(0, request?.address?.location!!.indexOf(",") - 1)!!.trim().toString()
                    .toDouble()
            }
            catch (e : Exception)
            {
                PointB.latitude = 0.0
            }
            try {
                PointB.longitude = request?.address?.location
                    ?.substring(
                        (request?.address?.location!!.lastIndexOf(",") + 1)
                    )!!.trim().toString()
                    .toDouble()
            }
            catch (e : Exception)
            {
                PointB.longitude = 0.0
            }


            Log.e("longlat","${PointB.latitude} ${PointB.longitude}")
            val distance: Float = PointA.distanceTo(PointB) / 1000
            val twoDecimalsNumber = String.format("%.2f",distance)

            val distanceStr = "$twoDecimalsNumber km away"
            Log.e("longlat",distanceStr)

            val tv_distance = findViewById<TextView>(R.id.tv_distance)
            tv_distance.text = "$distanceStr (view area)"
        }

        // Returns false when there is no active network or when it is not connected.
        fun verifyAvailableNetwork(activity:AppCompatActivity):Boolean{
            val connectivityManager=activity.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo=connectivityManager.activeNetworkInfo
            return  networkInfo!=null && networkInfo.isConnected
        }

        // Capitalises the first letter of each space-separated word. Example: "yoga class" becomes
        // "Yoga Class"; repeated spaces produce empty words that are joined back with spaces, and
        // the trailing space is trimmed.
        @SuppressLint("SetTextI18n")
        fun properCase(str: String): String
        {
            var s2:String = ""
            val name = str.split(" ").toMutableList().iterator()

            while (name.hasNext()) {
                s2 += "${name.next().capitalize()} "
            }
            return s2.trim()
        }

        // Loads the package and individual test catalogs in parallel. Packages whose name matches
        // a request package ignoring case, or where both names contain PCR Swab, add their
        // price_range to labExtraFee; packages matched by id and tests matched by test_name go
        // into labPartners. LabPackagesDelayedRunnable runs 2000 ms later on the main thread,
        // whenever the responses arrive.
        fun getLabTestAndPackages(diag:Diagnostic)
        {
            Log.e("getLabPartners","method called")
                cd.add(apiPro.getPackagesV2()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { responseBody ->
                            if (responseBody != null) {
                                val labPackagesPayload = responseBody.payload
                                for (packageId in (diag.lab_packages)!!)
                                {
                                    Log.e("getLabPartners", "packageId current$packageId")
                                    for (labPackage in labPackagesPayload!!) {
                                        if (packageId.equals(labPackage.package_name,true) ||
                                            (packageId.contains("PCR Swab") &&
                                                labPackage.package_name!!.contains("PCR Swab")))
                                        {
                                            labExtraFee += (labPackage.price_range!!).toDouble()

                                            Log.e("getLabPartners", "packageId" +
                                                "packageId" +
                                                "labExtraFee added: labPackage: ${labPackage.package_name} price: ${(labPackage.price_range!!).toDouble()}")
                                        }
                                    }
                                }
                            // When extra services exist, they are added as a row in the promo
                            // container. With an offer present, totalFee is reset to the home
                            // service fee plus the lab fees before handleFees adds the offer fee
                            // on top.
                            if (labExtraFee > 0)
                            {
                                findViewById<LinearLayout>(R.id.ll_promoCode).visibility = View.VISIBLE
                                val priceStr = mContext.getString(R.string.peso)+ " " + CurrencyFormatter.getDisplay(labExtraFee)
                                insertBreakdownItem(
                                    itemName = "Additional Services",
                                    strPrice = priceStr,
                                    color = "",
                                    layout = findViewById(
                                        R.id.ll_promoCode))
                                if (requestOffer!= null) {
                                    totalFee = request!!.fees!!.home_service_fee!! + labTotalFee + labExtraFee
                                    handleFees(requestOffer!!.status)
                                }
                            }

                                Log.e("getLabPartners","labExtraFee: $labExtraFee")
                            for (packageId in (diag.lab_packages)!!)
                            {
                                for (labPackage in labPackagesPayload!!) {
                                    if (labPackage.id.equals(packageId))
                                    {
                                        labPartners.add(labPackage)
                                        Log.e("getLabPartners","added ${labPackage.package_name}")
                                    }
                                }
                            }
                        }},
                        {errors -> }
                    )
                )
            cd.add(apiPro.getIndividualTestsV2()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { responseBody ->
                        if (responseBody != null) {
                            val partnersList = responseBody.payload
                            for (test in (diag.individual_test)!!)
                            {
                                for (labPartner in partnersList!!) {
                                    if (labPartner.test_name.equals(test))
                                    {
                                        labPartners.add(labPartner)
                                        Log.e("getLabPartners","added $test")
                                    }
                                }
                            }
                        }},
                    {errors -> }
                )
            )

            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed(
                LabPackagesDelayedRunnable(this),
                2000
            )
    }

    // Sums the prices of every package offered by the given lab partner.
    fun computeLabFee(labPartnerName: String): Double{
        var shares = 0.0
        labPartners.forEach {
            for (partner in it.lab_partners!!) {
                // equals is called with ignoreCase false, so partner names must match exactly.
                // Example: partner "Lab X" priced 500 in one package and 300 in another sums to
                // 800.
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
        alert.setNegativeButton("I want to cancel this appointment"){dialogInterface: DialogInterface, i: Int ->
            showConfirmCancellationDialog()
            dialogInterface.dismiss()
        }
        val dialog = alert.create()
        dialog.show()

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

    // Confirming starts cancelRequestStatus and shows the please-wait dialog; the terms link text
    // is rendered from an HTML string resource.
    private fun showConfirmCancellationDialog(){
        dialogLayoutInflater = LayoutInflater.from(mContext)
        val dialogBuilder = AlertDialog.Builder(mContext, R.style.AideAlertDialogStyle2)
        val dialogView = dialogLayoutInflater?.inflate(R.layout.dialog_confirm_cancellation,null)

        val tvTermsLink = dialogView?.findViewById<TextView>(R.id.tv_newTermsLink)

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            tvTermsLink!!.text = HtmlCompat.fromHtml(
                resources.getString(R.string.read_updated_terms),
                HtmlCompat.FROM_HTML_MODE_LEGACY
            )
        }else{
            tvTermsLink!!.text = HtmlCompat.fromHtml(
                resources.getString(R.string.read_updated_terms),
                HtmlCompat.FROM_HTML_MODE_COMPACT
            )
        }

        dialogBuilder.setPositiveButton("Yes, cancel the appointment", object : DialogInterface.OnClickListener {
            override fun onClick(dialogInterface: DialogInterface, which: Int) {
                cancelRequestStatus()
                dialogbar!!.show()
                dialogInterface.dismiss()
            }
        })
        dialogBuilder.setNegativeButton("No") { dialogInterface: DialogInterface, _: Int ->
            dialogInterface.dismiss()
        }
        dialogBuilder.setView(dialogView)
        dialogBuilder.create().show()
    }

    // Cancellation chain: the request is marked CANCELLED, then cancelOffer2 cancels the offer,
    // then postCancellationFee records the fee. Each step starts only after the one before it
    // succeeds. A failure ends the chain with a log, plus a toast for the first and last steps.
    private fun cancelRequestStatus(){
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

    // Goes on to the cancellation fee only when the response message is non-empty; AIDE.prefs.mpId
    // must be set.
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
                if(it.message.isNotEmpty()){
                    Log.e("cancelRequestStatus","success")
                    postCancellationFee()
                }
            },{
                Log.e("cancelOffer2","failed" + it.message)
            }))
    }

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

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
    }

    override fun onProviderEnabled(provider: String) {
    }

    override fun onProviderDisabled(provider: String) {
    }
}
