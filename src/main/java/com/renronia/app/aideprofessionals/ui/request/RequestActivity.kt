package com.renronia.app.aideprofessionals.ui.request

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.api.AideRxService
import com.renronia.app.aideprofessionals.data.Constants
import com.renronia.app.aideprofessionals.data.models.Request
import com.renronia.app.aideprofessionals.data.models.RequestOffer
import com.renronia.app.aideprofessionals.data.models.patient_profile.PatientProfile
import com.renronia.app.aideprofessionals.data.models.request_types.MultipleVaccination
import com.renronia.app.aideprofessionals.data.models.vaccine_breakdown.VaccineBreakDown
import com.renronia.app.aideprofessionals.data.payloads.Promotions
import com.renronia.app.aideprofessionals.data.payloads.lab_partners.LabTestPackage
import com.renronia.app.aideprofessionals.helper.internet_connectivity.BaseActivity
import com.amazonaws.mobileconnectors.appsync.AWSAppSyncClient
import com.amplitude.api.Amplitude
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.gson.Gson
import io.reactivex.disposables.CompositeDisposable
import java.util.ArrayList

class RequestActivity : BaseActivity(), LocationListener {

    enum class RequestMode {
        PENDING, OMW, ARRIVED, APPT_DONE, COMPLETE
    }

    private var seniorPwdDiscount: Double = 0.0
    private val PERMISSION_TO_CALL_PHONE = 111
    /**
     * Starts at `PENDING` for every new activity instance.
     */
    var NEXT_MODE = RequestMode.PENDING
    private val cd = CompositeDisposable()
    /**
     * Each `!!` makes activity construction throw if the service returns null, before `onCreate`
     * runs.
     */
    private val apiPro = AideRxService.proApi!!
    private val apiCommon = AideRxService.commonApi!!
    private val apiProv2 = AideRxService.proV2Api!!
    private val apiCommonCoroutine = AideRxService.commonApiCourotine!!
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    private var latitude: Double = 0.toDouble()
    private var longitude: Double = 0.toDouble()
    private var netEarning: Double = 0.toDouble()
    private val MIN_TIME = (400 * 1).toLong()
    private val MIN_DISTANCE = 1000f

    private var locationManager: LocationManager? = null

    private var convoId: String? = null
    lateinit var toolbar: Toolbar
    private var dialogLayoutInflater: LayoutInflater? = null
    var dialogbar: AlertDialog? = null

    private val PERMISSION_REQUEST_LOCATION = 100

    private var awsAppSyncClient: AWSAppSyncClient? = null
    private var profile: PatientProfile? = null

    var recipient = ""

    var isPatientSeniorPwd = false

    private var vaccinations: ArrayList<MultipleVaccination> = arrayListOf()
    private var vaccineNames: ArrayList<String> = arrayListOf()
    var do_schedFrom : String = ""
    var do_schedTo : String = ""

    var labPartners : ArrayList<LabTestPackage> = arrayListOf()
    var labPartnersNames : ArrayList<String> = arrayListOf()

    private var labpromos : ArrayList<Promotions> = arrayListOf()
    private var breakdownList : ArrayList<VaccineBreakDown> = arrayListOf()

    var labTotalFee:Double = 0.0
    var labExtraFee:Double = 0.0

    var isDXCRequest: Boolean = false

    var isVaccineMode: Boolean = false

    var totalFee:Double = 0.0
    lateinit var anim_slideDown: Animation
    private lateinit var anim_slideUp: Animation

    lateinit var mContext: Context

    var request: Request? = null
    var requestOffer: RequestOffer? = null

    var submitPressed: Boolean = false

    /**
     * Only logs the fix. It does not update `latitude` or `longitude`.
     */
    override fun onLocationChanged(p0: Location) {
        Log.e("longlat", "${p0.latitude} ${p0.longitude}")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_request)

        Amplitude.getInstance().logEvent(getString(R.string.view_request))

        // Order matters: data first (context and intent extras), then views, animations and the
        // AppSync client. The display and listener steps below rely on all of these.
        initializeData()
        initializeViews()
        initializeAnimations()
        initializeAwsAppSyncClient()

        // Must come after `initializeData()`, because the builder reads `mContext`, which is
        // assigned there.
        val builder = AlertDialog.Builder(mContext)
        // Not cancelable, so back presses and outside taps cannot dismiss the wait dialog; the
        // code must dismiss it itself.
        builder.setCancelable(false)
        builder.setView(R.layout.dialog_please_wait)
        dialogbar = builder.create()

        Log.e("W-T", "user id: ${request?.user_id}")
        Log.e("W-T", "request id: ${request?.id}")

        displayCommons()
        displaySpecifics()
        setListeners()

        // Runs last so status handling sees fully populated views and listeners.
        handleStatus()
    }

    private fun initializeData() {
        mContext = this

        // Runs after `mContext = this`. Reading the lateinit `mContext` before that assignment
        // would throw.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(mContext as RequestActivity)
        // Both extras may be absent. When `request` is null, `profile` stays null and only a log
        // line records it.
        request = intent?.getParcelableExtra(Constants.REQUEST)
        requestOffer = intent.getParcelableExtra(Constants.REQUEST_OFFER)
        request?.let {
            profile = request?.profile
        } ?: Log.e("W-T", "empty request")
        Log.e("requestJson", "request: ${Gson().toJson(request)}")
        Log.e("requestOfferJson", "requestOffer: ${Gson().toJson(requestOffer)}")
    }

    @SuppressLint("RestrictedApi")
    private fun initializeViews() {
        toolbar = findViewById(R.id.app_bar)
        toolbar.setTitle(R.string.patient_request)
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        // The toolbar's navigation icon behaves exactly like the system back button.
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        // elevation
        if(Build.VERSION.SDK_INT >= 21) {
            findViewById<LinearLayout>(R.id.ll_inputFee).elevation = 5f
            // The pager gets a higher elevation than the fee input (10 vs 5), so its shadow draws
            // above it.
            findViewById<ViewPager>(R.id.viewPager).elevation = 10f
        }

    }

    private fun initializeAnimations() {
        // Loaded once here and reused. Any use before `onCreate` reaches this line would throw on
        // the uninitialized lateinit.
        anim_slideDown = AnimationUtils.loadAnimation(mContext, R.anim.slide_down)
        anim_slideUp = AnimationUtils.loadAnimation(mContext, R.anim.slide_up)
    }

}
