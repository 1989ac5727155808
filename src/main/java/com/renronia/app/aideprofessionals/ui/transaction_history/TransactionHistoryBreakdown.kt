/*
 * Shows a read-only breakdown of a single request passed in the launching Intent: patient, address
 * and schedule, the details for its request type, and the fee and earning arithmetic. onCreate
 * reads the Request parcel, then calls initializeViews, displayCommons, displaySpecifics and
 * handleFees in that order. Each step reads the shared request field and writes views it finds by
 * id, and handleFees can overwrite or re-show views that displaySpecifics set. Two Rx network
 * calls, the nurse tier lookup and the signed image links, run on the io scheduler and deliver
 * results on the main thread. Both are held in one CompositeDisposable that is cleared in
 * onDestroy.
 */
package com.renronia.app.aideprofessionals.ui.transaction_history

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.api.AideRxService
import com.renronia.app.aideprofessionals.data.Constants
import com.renronia.app.aideprofessionals.data.RequestStates
import com.renronia.app.aideprofessionals.data.enums.PaymentMethods
import com.renronia.app.aideprofessionals.data.models.Request
import com.renronia.app.aideprofessionals.data.models.request_types.MultipleVaccination
import com.renronia.app.aideprofessionals.data.request_bodies.TierId
import com.renronia.app.aideprofessionals.data.request_bodies.signed_images.SignedImages
import com.renronia.app.aideprofessionals.features.diagnostic.LabPackagesAdapter
import com.renronia.app.aideprofessionals.features.nursing_care.MultipleSchedSorter
import com.renronia.app.aideprofessionals.features.nursing_care.MultipleScheduleAdapter
import com.renronia.app.aideprofessionals.helper.GlideApp
import com.renronia.app.aideprofessionals.helper.formatter.CurrencyFormatter
import com.renronia.app.aideprofessionals.helper.formatter.DateFormatter
import com.renronia.app.aideprofessionals.helper.formatter.NameFormatter
import com.renronia.app.aideprofessionals.helper.formatter.StringArrayFormatter
import com.renronia.app.aideprofessionals.helper.request.RequestHelper
import com.renronia.app.aideprofessionals.ui.request.ImageViewPagerAdapter
import com.renronia.app.aideprofessionals.ui.request.ThumbnailAdapter
import com.amazonaws.mobileconnectors.appsync.AWSAppSyncClient
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.gms.location.FusedLocationProviderClient

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.rmiri.skeleton.SkeletonGroup

import net.cachapa.expandablelayout.ExpandableLayout

/**
 * The activity builds its whole screen in onCreate from one Request and does not reload it
 * afterwards. totalFee and netEarning are mutable fields that handleFees builds up step by step.
 */
@Suppress("NAME_SHADOWING")
class TransactionHistoryBreakdown : AppCompatActivity() {
    /**
     * Holds the nurse-tier and signed-image subscriptions so onDestroy can dispose both; their
     * callbacks write views with findViewById.
     */
    private val cd = CompositeDisposable()
    /**
     * The `!!` runs when the activity object is constructed, so AideRxService must already hold
     * both APIs or construction throws.
     */
    private val apiPro = AideRxService.proApi!!
    private val apiCommon = AideRxService.commonApi!!
    private var awsAppSyncClient: AWSAppSyncClient?=null
    /**
     * Set once in onCreate from the Constants.REQUEST extra. Later methods assert it with `!!`, so
     * a launch without that extra fails in displayCommons.
     */
    private var request: Request? = null
    /**
     * Becomes true in either vaccine branch of displaySpecifics when administration_only equals 1.
     */
    private var isVaccineMode: Boolean = false
    private var fusedLocationClient: FusedLocationProviderClient? = null
    private var locationManager: LocationManager? = null
    private lateinit var toolbar: Toolbar
    private lateinit var mContext: Context
    private var anim_slideUp: Animation? = null
    private var anim_slideDown: Animation? = null
    private val MIN_TIME: Long = 400
    private val MIN_DISTANCE: Float = 1000f
    private var latitude: Double = 0.0
    private var longitude: Double = 0.0
    private var convoId: String? = null
    private var dialogLayoutInflater:LayoutInflater?= null
    private var recipient: String?=""
    /**
     * Starts at 0. handleFees adds the service fee and, for vaccine types on the cash path, the
     * vaccine price, then subtracts a positive discount. For nursing care on the cash path it is
     * recomputed from scratch.
     */
    private var totalFee = 0.0
    /**
     * First set to service fee minus maintenance fee. The cash path with a positive discount
     * recalculates it against the discounted total.
     */
    private var netEarning = 0.0
    private val PERMISSION_TO_CALL_PHONE: Int = 111
    /**
     * Replaced with the request's multiple_vaccines list only in the REQ_TYPE_VAX_B branch, where
     * it is used to count each vaccine name.
     */
    private var vaccinations: List<MultipleVaccination> = mutableListOf()


    /**
     * Call order matters: the toolbar and view setup come first, the type-specific views next, and
     * handleFees last. handleFees may hide, re-show or relabel views that the earlier steps
     * touched.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transaction_history_breakdown)
        this.mContext = this
        // getParcelableExtra returns null when the extra is missing. The nullable request is then
        // dereferenced with `!!` in displayCommons.
        request = intent?.getParcelableExtra(Constants.REQUEST)
        initializeViews()
        displayCommons()
        displaySpecifics()
        handleFees()
    }

    /**
     * Wires the toolbar as the support action bar and sets the fixed screen header texts.
     */
    private fun initializeViews()
    {
        toolbar = findViewById(R.id.app_bar)
        toolbar.setTitle(R.string.transaction_history)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        // The up arrow goes through onBackPressed, so it behaves the same as the system back
        // action.
        toolbar.setNavigationOnClickListener { view ->
            onBackPressed()
        }

        // View.setElevation exists only from API 21, so older devices keep the ViewPager flat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById<ViewPager>(R.id.viewPager).elevation = 10F
        }
        val tv_schedHeader = findViewById<TextView>(R.id.tv_prefSched)
        tv_schedHeader.text = "Schedule"
    }

    /**
     * Fills the views shared by every request type: name, gender and age, the address, the
     * schedule line and the note to the professional.
     */
    private fun displayCommons()
    {
        // An empty gender string shows no initial, and birthdate is asserted non-null whenever
        // a profile exists.
        request!!.profile?.let{
            findViewById<TextView>(R.id.tv_name).text = NameFormatter(
                this.request!!.profile!!.first_name,
                this.request!!.profile!!.last_name).getDisplayForList()
            // take(1) keeps only the first character of the gender, so a profile with "Female" and
            // a birthdate 34 years back shows "F, 34 years old".
            val display = this.request!!.profile!!.gender.take(1) + ", " +
                    DateFormatter.getAgeInt(this.request?.profile?.birthdate!!).toInt()
                        .toString() + " years old"
            findViewById<TextView>(R.id.tv_age).text = display
        }

        // The full unit and street address shows for confirmed, on-the-way, arrived and
        // rescheduling-related states, and for any diagnostic request regardless of status. Every
        // other case shows only city and province. A null status matches none of the states,
        // because the nullable equals returns false.
        request?.let{req->
            req.address?.let{ addr ->
                val displayAddress:String = if(request?.status.equals(RequestStates.CONFIRMED.toString()) ||
                    request?.status.equals(RequestStates.ON_THE_WAY.toString()) ||
                    request?.status.equals(RequestStates.AIDE_ARRIVED.toString()) ||
                    request?.status.equals(RequestStates.RESCHEDULED.toString()) ||
                    request?.status.equals(RequestStates.FOR_RESCHEDULING_PENDING.toString())||
                    request?.status.equals(RequestStates.FOR_RESCHEDULING.toString())||
                    request?.status.equals(RequestStates.RESCHEDULE_REJECTED_PENDING.toString())||
                    request?.status.equals(RequestStates.RESCHEDULE_REJECTED.toString()) ||
                    request?.type.equals(Constants.REQ_TYPE_DIAGNOSTIC) ||
                    request?.type.equals(Constants.REQ_TYPE_DIAGNOSTIC_M)){
                    addr.unit + " " + addr.street
                }else{
                    addr.city + " " + addr.province
                }

                findViewById<TextView>(R.id.tv_address).text = displayAddress
            }

            // Both schedule bounds are parsed with the server format. The display takes the day
            // from the start only, giving "day, start - end" with both times lowercased.
            val startDate = DateFormatter.serverDateTimeFormat.parse(request?.schedule_from)
            val endDate = DateFormatter.serverDateTimeFormat.parse(request?.schedule_to)
            val display = DateFormatter.requestDateFormat.format(startDate) + ", " +
                    DateFormatter.requestTimeFormat.format(startDate).toLowerCase() + " - " +
                    DateFormatter.requestTimeFormat.format(endDate).toLowerCase()
            findViewById<TextView>(R.id.tv_schedule).text = display
            // The same schedule text goes into tv_nurseSchedule, which the nursing branch makes
            // visible when the request has no multiple schedule.
            findViewById<TextView>(R.id.tv_nurseSchedule).text = display

            // The notes row appears only for a non-null, non-empty note. The vaccine branches of
            // displaySpecifics later overwrite this same text with the delivery mode.
            if (request?.note_to_mp != null) {
                if (request?.note_to_mp.toString().isNotEmpty()) {
                    findViewById<TextView>(R.id.tv_notesToMp).text = request?.note_to_mp
                    findViewById<LinearLayout>(R.id.ll_notesToMp).visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Switches on request.type to show the details for that type. A type matching no branch leaves
     * the layout's default visibility untouched.
     */
    private fun displaySpecifics()
    {
        when (request?.type) {
            Constants.REQ_TYPE_DOCTOR_VISIT -> {
                // A null reason list leaves the reason row hidden.
                request?.doctor_visit?.reason?.let {
                    findViewById<TextView>(R.id.tv_reason).text = StringArrayFormatter(it).getDisplayForText()
                    findViewById<LinearLayout>(R.id.ll_reason).visibility = View.VISIBLE
                }
            }
            // Single-vaccine types list the vaccines, then replace the notes text with the supply
            // mode. When administration_only is 1 the NO_VAX_SUPPLY text is used, with any note
            // appended after " / ". For example, a note "gate code" gives NO_VAX_SUPPLY followed
            // by " / gate code".
            Constants.REQ_TYPE_VAX_A, Constants.REQ_TYPE_VAX_P -> {
                request?.vaccination?.vaccines?.let {
                    findViewById<TextView>(R.id.tv_reason).text = StringArrayFormatter(it).getDisplayForText()
                    findViewById<LinearLayout>(R.id.ll_reason).visibility = View.VISIBLE
                    var deliveryMode = Constants.HAS_VAX_SUPPLY
                    if (request?.vaccination?.administration_only == 1) {
                        isVaccineMode = true
                        deliveryMode = Constants.NO_VAX_SUPPLY
                    }
                    if (!request?.note_to_mp.isNullOrEmpty()) {
                        deliveryMode += " / ${request?.note_to_mp}"
                    }
                    findViewById<TextView>(R.id.tv_notesToMp).text = deliveryMode
                    findViewById<LinearLayout>(R.id.ll_notesToMp).visibility = View.VISIBLE
                }
            }
            Constants.REQ_TYPE_VAX_B -> {
                // multiple_vaccines is asserted non-null, so a VAX_B request without that list
                // throws here.
                vaccinations = request?.vaccination?.multiple_vaccines!!
                val arr:MutableList<String> = mutableListOf()
                // Counts each name across the whole list and adds "name xN" once, because
                // arr.contains skips a repeat. For [A, B, A] this gives "A x2" then "B x1".
                for(i in 0 until vaccinations.size){
                    var count = 0
                    for(j in 0 until vaccinations.size){
                        if(vaccinations[j].vaccine_name.equals(vaccinations[i].vaccine_name)){
                            count++
                        }
                    }
                    if(!arr.contains(vaccinations[i].vaccine_name+" x"+count)) {
                        arr.add(vaccinations[i].vaccine_name+" x"+count)
                    }
                }

                // Removes the brackets from List.toString, so "[A x2, B x1]" becomes "A x2, B x1".
                // Any bracket inside a vaccine name is removed as well.
                val display = arr.toString().replace("\\[".toRegex(), "")
                    .replace("\\]".toRegex(), "")

                findViewById<TextView>(R.id.tv_reason).text = display
                findViewById<LinearLayout>(R.id.ll_reason).visibility = View.VISIBLE
                // This builds the same supply-mode and note text as the single-vaccine branch, so
                // a change to one branch needs the same change in the other.
                var deliveryMode = Constants.HAS_VAX_SUPPLY
                if (request?.vaccination?.administration_only == 1) {
                    isVaccineMode = true
                    deliveryMode = Constants.NO_VAX_SUPPLY
                }
                if (!request?.note_to_mp.isNullOrEmpty()) {
                    deliveryMode += " / ${request?.note_to_mp}"
                }
                findViewById<TextView>(R.id.tv_notesToMp).text = deliveryMode
                findViewById<LinearLayout>(R.id.ll_notesToMp).visibility = View.VISIBLE
            }
            // The physical therapy panel is always shown for this type, even when physical_therapy
            // is null.
            Constants.REQ_TYPE_PT -> {
                findViewById<LinearLayout>(R.id.ll_ptReqDetails).visibility = View.VISIBLE
                request?.physical_therapy?.let { pt -> pt.therapy_types?.let { types ->
                        findViewById<TextView>(R.id.tv_typeOfTherapy).text = StringArrayFormatter(types).getDisplayForText()
                    } }

                // Shows yes only when has_doctors_order is exactly 1. Any other value, or a
                // missing physical_therapy, shows no.
                findViewById<TextView>(R.id.tv_doctorsOrder).text = if (request?.physical_therapy != null) {
                    if (request?.physical_therapy!!.has_doctors_order == 1) {
                        getString(R.string.yes)
                    } else {
                        getString(R.string.no)
                    }
                } else {
                    getString(R.string.no)
                }
                // A range of 0 to 0 shows "Not indicated". Otherwise both ends print with the peso
                // string, for example 500 and 1000 as "peso 500 - peso 1000".
                val budget = if(request?.physical_therapy!=null){
                    if(request?.physical_therapy!!.budget_range_from==0 && request?.physical_therapy!!.budget_range_to==0){
                        "Not indicated"
                    }else {
                        "${getString(R.string.peso)} ${request?.physical_therapy!!.budget_range_from} - ${getString(R.string.peso)} ${request?.physical_therapy!!.budget_range_to}"
                    }
                }else{
                    "${getString(R.string.peso)} ${request?.physical_therapy?.budget_range_from} - ${getString(R.string.peso)} ${request?.physical_therapy?.budget_range_to}"
                }
                findViewById<TextView>(R.id.tv_budgetRange).text = budget
            }
            // Nursing care shows the professional-type row and the nurse details panel, and hides
            // the single schedule row set up in displayCommons.
            Constants.REQ_TYPE_NURSING_CARE -> {
                findViewById<RelativeLayout>(R.id.rl_profType).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rl_schedule).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_nurseReqDetails).visibility = View.VISIBLE
                request?.nursing_care?.let { nursingCare->
                    val multipleSched = request?.nursing_care?.schedule_multiple
                    // schedule_multiple is asserted non-null. A non-empty list shows the shift
                    // type and a recycler of the sorted schedule chunks. An empty list falls back
                    // to the single schedule text from displayCommons.
                    if (multipleSched!!.size > 0) {
                        findViewById<TextView>(R.id.tv_timeRange).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_timeRange).text =
                            request?.nursing_care?.shift_type
                        findViewById<RecyclerView>(R.id.rv_scheduleChunk).run {
                            layoutManager = LinearLayoutManager(mContext)
                            adapter =
                                MultipleScheduleAdapter(
                                    MultipleSchedSorter(multipleSched).sort(),
                                    mContext
                                )
                        }
                    } else {
                        findViewById<TextView>(R.id.tv_timeRange).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_nurseSchedule).visibility = View.VISIBLE
                        findViewById<RecyclerView>(R.id.rv_scheduleChunk).visibility = View.GONE
                    }
                    val type = nursingCare.nurse_type
                    // A non-null, non-empty tier_id turns on the nurse's own fee breakdown.
                    // handleFees checks the same condition to return early from its payment-method
                    // branches.
                    if (nursingCare.tier_id != null && !nursingCare.tier_id.equals("")) {
                        findViewById<LinearLayout>(R.id.ll_nurseFeeBreakdown).visibility =
                            View.VISIBLE
                        findViewById<View>(R.id.v_collectLine).visibility = View.GONE
                        findViewById<View>(R.id.v_sumLine).visibility = View.GONE

                        // Credit card gets the CC constant plus "/Debit Card", and the GCASH
                        // constant gets its own fixed label. Any other value, including a null
                        // payment method, is shown as bank deposit.
                        if(request?.payment_method.equals(PaymentMethods.CC)){
                            findViewById<TextView>(R.id.tv_nursePaymentMethod).text = (PaymentMethods.CC +"/Debit Card")
                        }else if(request?.payment_method.equals(PaymentMethods.GCASH)){
                            findViewById<TextView>(R.id.tv_nursePaymentMethod).text = "Gcash Payment"
                        }else{
                            findViewById<TextView>(R.id.tv_nursePaymentMethod).text = "Bank Deposit"
                        }

                        val fees = request?.fees
                        // For a short term, one booking fee is subtracted from the service fee. If
                        // AIDE_ADDITIONAL_FEE were 100, a service fee of 1500 would show a total
                        // of 1400. The per-day rows are hidden.
                        if (nursingCare.term.equals(Constants.NURSE_SHORT_TERM)) {
                            findViewById<LinearLayout>(R.id.ll_fixedFee).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.ll_noDay).visibility = View.GONE
                            findViewById<View>(R.id.v_profLine).visibility = View.GONE


                            // service_fee is asserted non-null, so a tiered nursing request
                            // without fees throws here.
                            val professionalFee = fees?.service_fee!!
                            val bookingFee = Constants.AIDE_ADDITIONAL_FEE
                            val total = professionalFee - bookingFee
                            findViewById<TextView>(R.id.tv_profFee).text =
                                "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(
                                    professionalFee
                                )}"
                            findViewById<TextView>(R.id.tv_nurseBookingFee).text =
                                "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(
                                    bookingFee.toDouble()
                                )}"
                            findViewById<TextView>(R.id.tv_nurseTotal).text =
                                "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(total)}"
                        } else {// long term: the booking fee applies to every scheduled day
                            findViewById<TextView>(R.id.tv_fixedRate).text = "Total Rate"
                            // For a long term, occurrences is the number of scheduled entries. If
                            // the constant were 100, three days at a service fee of 4500 give a
                            // booking fee of 300, a total of 4200 and a per-day rate of 1500.
                            // Because professionalFee is a Double, a count of zero divides to
                            // Infinity rather than throwing.
                            val professionalFee = fees?.service_fee!!
                            val occurrences = request?.nursing_care?.schedule_multiple?.size
                            val bookingFee = Constants.AIDE_ADDITIONAL_FEE * occurrences!!
                            val total = professionalFee - bookingFee
                            val fixedFee = professionalFee / occurrences
                            findViewById<TextView>(R.id.tv_nurseTotal).text =
                                "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(total)}"
                            findViewById<TextView>(R.id.tv_nurseBookingFee).text =
                                "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(
                                    bookingFee.toDouble()
                                )}"
                            findViewById<TextView>(R.id.tv_profFee).text =
                                "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(
                                    professionalFee
                                )}"
                            findViewById<TextView>(R.id.tv_profFee).setTypeface(Typeface.DEFAULT_BOLD)
                            findViewById<TextView>(R.id.tv_noDay).text = occurrences.toString()
                            findViewById<TextView>(R.id.tv_fixedFee).text =
                                "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(
                                    fixedFee.toDouble()
                                )}"
                        }
                    }
                    // The nurse-type text is set only when nurse_type is non-null. For a tiered
                    // request it appears only after getNurseTier succeeds, as the tier name, a
                    // newline, then the types. On failure the stack trace is printed and the view
                    // keeps its layout text.
                    if (type != null) {
                        if(nursingCare.tier_id != null){
                            if (!nursingCare.tier_id.equals("")) {
                                cd.add(apiCommon.getNurseTier(TierId(nursingCare.tier_id!!))
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe({ tier ->
                                        val res = tier.payload
                                        findViewById<TextView>(R.id.tv_nurseType).text =
                                            res.tier_name + "\n" + StringArrayFormatter(
                                                type
                                            ).getDisplayForText()
                                    }, { it.printStackTrace() })
                                )
                            }else {
                                findViewById<TextView>(R.id.tv_nurseType).text =
                                    StringArrayFormatter(type).getDisplayForText()
                            }
                        }else{
                            findViewById<TextView>(R.id.tv_nurseType).text =
                                StringArrayFormatter(type).getDisplayForText()
                        }
                    }
                    // Nursing services reuse the shared reason row.
                    nursingCare.services?.let{ services->
                        findViewById<TextView>(R.id.tv_reason).text = StringArrayFormatter(services).getDisplayForText()
                        findViewById<LinearLayout>(R.id.ll_reason).visibility = View.VISIBLE
                    }
                }
            }
            // Diagnostic requests hide the distance view, then fill the reschedule window, the
            // status label, lab tests, lab packages and request-form images.
            Constants.REQ_TYPE_DIAGNOSTIC, Constants.REQ_TYPE_DIAGNOSTIC_M -> {
                request?.diagnostic?.let { diagnostic ->
                    findViewById<TextView>(R.id.tv_distance).visibility = View.GONE
                    // The reschedule window appears only when reschedule_from is set, and
                    // reschedule_to is parsed alongside it.
                    diagnostic.reschedule_from?.let{
                        val startDate = DateFormatter.serverDateTimeFormat.parse(diagnostic.reschedule_from)
                        val endDate = DateFormatter.serverDateTimeFormat.parse(diagnostic.reschedule_to)
                        val display = DateFormatter.requestDateFormat.format(startDate) + ", " +
                                DateFormatter.requestTimeFormat.format(startDate).toLowerCase() + " - " +
                                DateFormatter.requestTimeFormat.format(endDate).toLowerCase()
                        findViewById<TextView>(R.id.tv_reschedDate).text = display
                    }

                    when {
                        // status is asserted non-null here. Both rescheduling states show a
                        // pending-approval label, and both rejected states show a declined label,
                        // each in its own color. RESCHEDULED also hides the original schedule row.
                        // Any other status hides the label.
                        request?.status!!.equals(RequestStates.FOR_RESCHEDULING.toString()) || request?.status!!.equals(RequestStates.FOR_RESCHEDULING_PENDING.toString()) -> {
                            findViewById<RelativeLayout>(R.id.rl_reschedule).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_reschedule).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_reschedule).text =
                                "Pending Patient Approval"
                            findViewById<TextView>(R.id.tv_reschedule).setTextColor(
                                Color.parseColor("#19B5FC"))
                        }
                        request?.status!!.equals(RequestStates.RESCHEDULED.toString()) -> {
                            findViewById<RelativeLayout>(R.id.rl_reschedule).visibility = View.VISIBLE
                            findViewById<RelativeLayout>(R.id.rl_schedule).visibility = View.GONE
                            findViewById<TextView>(R.id.tv_reschedule).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_reschedule).text =
                                "Approved"
                            findViewById<TextView>(R.id.tv_reschedule).setTextColor(
                                Color.parseColor("#8DC672"))
                        }
                        request?.status!!.equals(RequestStates.RESCHEDULE_REJECTED.toString()) || request?.status!!.equals(RequestStates.RESCHEDULE_REJECTED_PENDING.toString()) -> {
                            findViewById<RelativeLayout>(R.id.rl_reschedule).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_reschedule).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_reschedule).text =
                                "Declined"
                            findViewById<TextView>(R.id.tv_reschedule).setTextColor(
                                Color.parseColor("#C67272"))
                        }
                        else -> {
                            findViewById<TextView>(R.id.tv_reschedule).visibility = View.GONE
                        }
                    }

                    // Each name is counted across the whole list, but it is skipped only when it
                    // repeats the name just before it. So [CBC, CBC, FBS] gives "CBC x2, FBS x1",
                    // while [CBC, FBS, CBC] lists "CBC x2" twice.
                    val labTests = diagnostic.individual_test
                    val updatedLabTests: MutableList<String> = mutableListOf()
                    var pastName = ""
                    if (labTests != null && labTests.size > 0) {
                        findViewById<LinearLayout>(R.id.ll_labTests).visibility = View.VISIBLE

                        for (val_name in labTests) {
                            if (val_name != pastName) {
                                var totalInstance = 0
                                for (new_val_name in labTests) {
                                    if (val_name == new_val_name) {
                                        totalInstance++
                                    }
                                }
                                updatedLabTests.add("$val_name x$totalInstance")
                            }
                            pastName = val_name
                        }
                        findViewById<TextView>(R.id.tv_labTests).text =
                            StringArrayFormatter(updatedLabTests).getDisplayForText()
                    }

                    Log.e("here","yes")
                    val labPackages = diagnostic.lab_packages
                    val updatedPackages: MutableList<String> = mutableListOf()
                    // pastName is reset so the package pass does not skip a first package that
                    // matches the last lab test name.
                    pastName = ""
                    if (labPackages != null && labPackages.size>0) {
                        Log.e("here","yes1")
                        for (val_name in labPackages) {
                            if (val_name != pastName) {
                                var totalInstance = 0
                                for (new_val_name in labPackages) {
                                    if (val_name == new_val_name) {
                                        totalInstance++
                                    }
                                }
                                updatedPackages.add("$val_name x$totalInstance")
                            }
                            pastName = val_name
                        }
                        // The skeleton group is shown and animated before the adapter is attached.
                        // The adapter receives the skeleton group and the ll_labPackages container
                        // together with the counted package names.
                        findViewById<SkeletonGroup>(R.id.sk_group_labPackages).visibility =
                            View.VISIBLE
                        findViewById<SkeletonGroup>(R.id.sk_group_labPackages).setAutoPlay(true)
                        findViewById<SkeletonGroup>(R.id.sk_group_labPackages).setShowSkeleton(true)
                        findViewById<RecyclerView>(R.id.rv_labPackages)
                            .also {
                                it.layoutManager = LinearLayoutManager(this.mContext)
                                it.adapter = LabPackagesAdapter(updatedPackages, this.mContext, findViewById(R.id.sk_group_labPackages),findViewById(R.id.ll_labPackages))
                            }
                    }
                    val requestForm = diagnostic.request_form
                    // A non-empty request form starts the signed-image fetch. The label text is
                    // set at once, but the images section becomes visible only when that fetch
                    // succeeds.
                    if(requestForm !=null && requestForm.size > 0){
                        getSignedImages(requestForm)
                        findViewById<TextView>(R.id.tv_imageLabel).text = getString(R.string.lab_request_form)
                    }
                }
            }
        }
    }

    /**
     * Strips the fixed host prefix from each stored link to get the object key; links without that
     * prefix pass through unchanged. The keys and the bucket name go to getSignedImages, and the
     * returned link list feeds the pager, the thumbnail strip and loadImages. On error the stack
     * trace is printed and the section stays hidden.
     */
    private fun getSignedImages(arr:List<String>){
        val updatedBucket:MutableList<String> = arrayListOf()
        for(bucket in arr){
            updatedBucket.add(bucket.replace("https://image-bucket.example/",""))
            Log.e("IMAGE LIST",bucket)
        }
        cd.add(apiPro.getSignedImages(
            SignedImages("aide-image-upload",updatedBucket))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response->
                Log.e("getSignedImages","success")
                // The pager and the thumbnail adapter share the same ViewPager, and both take the
                // same payload list of links.
                findViewById<ViewPager>(R.id.viewPager).adapter = ImageViewPagerAdapter(
                    this.mContext,
                    response.payload,
                    findViewById<ViewPager>(R.id.viewPager)
                )

                findViewById<RecyclerView>(R.id.rv_thumbnails).run {
                    layoutManager =
                        LinearLayoutManager(this@TransactionHistoryBreakdown.mContext,
                            RecyclerView.HORIZONTAL, false)
                    adapter = ThumbnailAdapter(
                        this@TransactionHistoryBreakdown.mContext,
                        response.payload,
                        this@TransactionHistoryBreakdown.findViewById<ViewPager>(R.id.viewPager)
                    )
                }
                // The section is shown before loadImages runs, so a failed first image can hide it
                // again through the Glide listener.
                findViewById<LinearLayout>(R.id.ll_requestImages).visibility = View.VISIBLE
                loadImages(response.payload)
            }, { it.printStackTrace() })
        )
    }

    /**
     * An empty list loads nothing. The first link goes to iv_image1 with a 0.1 thumbnail, and the
     * second goes to iv_image2 only when at least two links exist. Further links appear only in
     * the pager.
     */
    private fun loadImages(imageLink: List<String>) {
        if (imageLink.size > 0) {
            GlideApp.with(this)
                .load(imageLink[0])
                .thumbnail(0.1f)
                .listener(object : RequestListener<Drawable> {
                    // A failed first image hides the whole images section. Returning false lets
                    // Glide still apply its normal error handling to the target.
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        findViewById<LinearLayout>(R.id.ll_requestImages).visibility = View.GONE
                        return false
                    }

                    // The progress bar is hidden once the first image is ready. Returning false
                    // lets Glide set the drawable on iv_image1 as usual.
                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                        return false
                    }
                })
                .into(findViewById<ImageView>(R.id.iv_image1))
            if (imageLink.size > 1) {
                findViewById<RelativeLayout>(R.id.rl_image2).visibility = View.VISIBLE
                GlideApp.with(this)
                    .load(imageLink[1])
                    .thumbnail(0.1f)
                    .into(findViewById<ImageView>(R.id.iv_image2))
            }
        }
    }

    /**
     * Builds the fee breakdown. It takes the service fee and a deduction that depends on the type,
     * computes the net earning, and then branches on payment method. The card and GCASH paths
     * return early for tiered nursing. The remaining path adds the vaccine price, settles any
     * promo discount against the deduction and sets the nursing total.
     */
    private fun handleFees() {
        findViewById<LinearLayout>(R.id.ll_feeBreakdown).visibility = View.VISIBLE
        // The nursing breakdown starts collapsed here, while every other type is expanded right
        // away.
        if (request?.type != Constants.REQ_TYPE_NURSING_CARE) {
            findViewById<ExpandableLayout>(R.id.el_breakdown).expand()
        }
        var mpFee: Double = 0.0
        var maintenanceFee: Double = 0.0
        var vaccinePrice: Double =  0.0
        // Without a service fee, mpFee and maintenanceFee both stay 0. The net earning below then
        // shows 0.
        if (request!!.fees?.service_fee != null) {
            mpFee = request!!.fees?.service_fee!!
            findViewById<TextView>(R.id.tv_mpFee).text =
                "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(mpFee)}"
            // Nursing uses additional_fee as a "+" booking fee and does not compute a maintenance
            // fee. Diagnostic requests keep the deduction at 0. Every other type derives it from
            // mpFee through RequestHelper.maintenanceFee.
            if (request?.type == Constants.REQ_TYPE_NURSING_CARE) {
                findViewById<LinearLayout>(R.id.ll_maintenanceFee).visibility = View.GONE
                if (request!!.fees?.additional_fee != null) {
                    maintenanceFee = request!!.fees?.additional_fee!!
                    findViewById<TextView>(R.id.tv_bookingFee).text =
                        "+ ${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(
                            maintenanceFee
                        )}"
                    findViewById<LinearLayout>(R.id.ll_bookingFee).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_maintenanceFee).visibility = View.GONE
                }
            }else if(request?.type == Constants.REQ_TYPE_DIAGNOSTIC || request?.type == Constants.REQ_TYPE_DIAGNOSTIC_M){
                findViewById<LinearLayout>(R.id.ll_maintenanceFee).visibility = View.GONE
            }else{
                maintenanceFee = RequestHelper.maintenanceFee.invoke(mpFee)
            }
            // This prints the deduction with a minus sign. The cash path rewrites it without the
            // sign.
            findViewById<TextView>(R.id.tv_maintenanceFee).text =
                "- ${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(maintenanceFee)}"
        }

            // For example, a service fee of 1000 with a deduction of 100 gives a net earning of
            // 900. For nursing the deduction is the booking fee.
            netEarning = mpFee - maintenanceFee
            findViewById<TextView>(R.id.tv_netEarning).text =
                "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(netEarning)}"

        // totalFee is 0 on the first call, so after this line it equals the service fee.
        totalFee += mpFee
        findViewById<LinearLayout>(R.id.ll_mpFee).visibility = View.VISIBLE
        // This re-shows the maintenance row even after the nursing and diagnostic branches above
        // hid it. Only the cash path hides it again for those types.
        findViewById<LinearLayout>(R.id.ll_maintenanceFee).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_netEarning).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_homeCareFeeBreakdown).visibility = View.VISIBLE

        // Card payments on tiered nursing only set the nurse payment label and return. That skips
        // the shared total and net-earning layout, and the sum line stays as displaySpecifics left
        // it.
        if(request?.payment_method.equals(PaymentMethods.CC)) {
            if(request?.type.equals(Constants.REQ_TYPE_NURSING_CARE) && request?.nursing_care?.tier_id !=null) {
                if(!request?.nursing_care?.tier_id.equals("")){
                    findViewById<TextView>(R.id.tv_nursePaymentMethod).text = (PaymentMethods.CC +"/Debit Card")
                    return
                }
            }
            findViewById<TextView>(R.id.tv_paymentType).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_netEarningLabel).text =
                getString(R.string.net_earning)
            findViewById<View>(R.id.v_sumLine).visibility = View.VISIBLE
            findViewById<ExpandableLayout>(R.id.el_breakdown).expand()
        }else if(request?.payment_method.equals(PaymentMethods.GCASH)) {
            if (request?.type.equals(Constants.REQ_TYPE_NURSING_CARE) && request?.nursing_care?.tier_id != null) {
                if (!request?.nursing_care?.tier_id.equals("")) {
                    findViewById<TextView>(R.id.tv_nursePaymentMethod).text="Gcash Payment"
                    return
                }
            }
            findViewById<TextView>(R.id.tv_paymentType).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_paymentType).text = "Gcash Payment"
            findViewById<TextView>(R.id.tv_netEarningLabel).text =
                getString(R.string.net_earning)
            findViewById<View>(R.id.v_sumLine).visibility = View.VISIBLE
            findViewById<ExpandableLayout>(R.id.el_breakdown).expand()
        }else {
            findViewById<View>(R.id.v_sumLine).visibility = View.GONE
            findViewById<TextView>(R.id.tv_paymentType).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_paymentType).text = "Cash"
            findViewById<TextView>(R.id.tv_maintenanceFee).text =
                "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(maintenanceFee)}"

            request?.type?.let { Log.e("vaxPrice", it) }
            // Diagnostic and nursing hide the maintenance row, and nursing also relabels it as the
            // booking fee. Vaccine types add a non-null vaccine_price to the total, so 1000 plus
            // 500 gives 1500.
            if (request?.type == Constants.REQ_TYPE_DIAGNOSTIC|| request?.type == Constants.REQ_TYPE_DIAGNOSTIC_M) {
                findViewById<LinearLayout>(R.id.ll_maintenanceFee).visibility = View.GONE
            } else if (request?.type == Constants.REQ_TYPE_NURSING_CARE) {
                findViewById<TextView>(R.id.tv_maintenanceFeeLabel).text = getString(R.string.booking_fee)
                findViewById<LinearLayout>(R.id.ll_maintenanceFee).visibility = View.GONE
            }else if (request?.type == Constants.REQ_TYPE_VAX_A || request?.type == Constants.REQ_TYPE_VAX_P ||request?.type == Constants.REQ_TYPE_VAX_B) {
                Log.e("vaxPrice","here")
                Log.e("vaxPrice",request?.fees?.vaccine_price.toString())
                if (request?.fees?.vaccine_price != null) {
                    vaccinePrice = request?.fees?.vaccine_price!!
                    val formatted = "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(vaccinePrice)}"
                    findViewById<TextView>(R.id.tv_vaccinePrice).text = formatted
                    findViewById<LinearLayout>(R.id.ll_vaccinePrice).visibility = View.VISIBLE
                    totalFee += vaccinePrice
                    Log.e("vaxPrice",vaccinePrice.toString())
                    Log.e("vaxPrice",totalFee.toString())
                }
            }

            // This formatted total is written to tv_totalCollect only inside the positive-discount
            // branch. For nursing it is replaced below.
            var formatted = "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(totalFee)}"
            if (request?.discount != null) {
                Log.e("vaxPrice",totalFee.toString())
                // A discount of 0 or less leaves the total, the promo row and the net earning
                // unchanged. A positive discount appends the promo code to the label and is
                // subtracted from totalFee, so 1500 minus 200 gives 1300.
                if(request?.discount!! > 0){
                    Log.e("vaxPrice",totalFee.toString())
                    findViewById<TextView>(R.id.tv_promoLabel).append( " (${request?.promo_code})")
                    val promoCodeDeduction = request?.discount!!
                    findViewById<LinearLayout>(R.id.ll_promoCode).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_promoCode).text =
                        "- ${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(promoCodeDeduction)}"
                    findViewById<View>(R.id.v_promoCode).visibility = View.VISIBLE
                    totalFee -= promoCodeDeduction
                    formatted = "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(totalFee)}"
                    findViewById<TextView>(R.id.tv_totalCollect).text = formatted

                    // With the text empty, the TextView shows its hint, so the maintenance-fee
                    // string appears as a hint rather than as text.
                    findViewById<TextView>(R.id.tv_maintenanceFeeLabel).text = ""
                    findViewById<TextView>(R.id.tv_maintenanceFeeLabel).hint = getString(R.string.maintenance_fee)

                    // settle the promo deduction against the maintenance fee
                    if(maintenanceFee>promoCodeDeduction){//collect from provider
                        // For example, a deduction of 300 and a discount of 200 on a 1300 total
                        // give a payOrCollect of 100 and a net earning of 1200.
                        val payOrCollect = maintenanceFee - promoCodeDeduction
                        formatted = "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(payOrCollect)}"
                        findViewById<TextView>(R.id.tv_payOrCollect).text = formatted
                        netEarning = totalFee - payOrCollect
                        formatted = "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(netEarning)}"
                        findViewById<TextView>(R.id.tv_netEarning).text = formatted
                    }else{                          //pay provider
                        // Equal amounts also land here with a payOrCollect of 0. A deduction of
                        // 100 against a discount of 200 on a 1300 total gives 100, and the net
                        // earning is 1400.
                        val payOrCollect = promoCodeDeduction - maintenanceFee
                        formatted = "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(payOrCollect)}"
                        findViewById<TextView>(R.id.tv_payOrCollect).text = formatted
                        findViewById<TextView>(R.id.tv_payOrCollectLabel).text = getString(R.string.collect_from_aide)
                        // In the pay-provider branch the net earning is the discounted total
                        // plus the amount owed back to the provider.
                        netEarning = totalFee + payOrCollect
                        formatted = "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(netEarning)}"
                        findViewById<TextView>(R.id.tv_netEarning).text = formatted
                    }
                }
            }

            // The nursing total is rebuilt from scratch as service fee plus additional fee minus
            // any discount, so 1500 plus 100 minus 50 gives 1550. Both fees are asserted non-null.
            // The collect, pay-or-collect and net-earning rows are hidden in favour of the single
            // total row.
            if(request?.type == Constants.REQ_TYPE_NURSING_CARE){
                totalFee = request!!.fees?.service_fee!! + request!!.fees?.additional_fee!!
                if(request?.discount!=null){
                    totalFee -= request?.discount!!
                }
                Log.e("W-T","mp: ${request!!.fees?.service_fee!!.toDouble()} book:${request!!.fees?.additional_fee!!.toDouble()}")
                formatted = "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(totalFee)}"
                findViewById<LinearLayout>(R.id.ll_totalCollect).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_payOrCollect).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_netEarning).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_total).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_total).text = formatted
                findViewById<View>(R.id.v_collectLine).visibility = View.GONE
                findViewById<View>(R.id.v_totalCollect).visibility = View.GONE
                findViewById<View>(R.id.v_payOrCollect).visibility = View.GONE
            }
            // The bold net earning is applied only on the cash path, because the card and GCASH
            // paths never reach it.
            findViewById<TextView>(R.id.tv_netEarning).setTypeface(null, Typeface.BOLD)
        }
    }

    override fun onDestroy() {
        // Disposes pending tier and image calls, so their callbacks do not write views after the
        // activity is destroyed.
        cd.clear()
        super.onDestroy()
    }

}
