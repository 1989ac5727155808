/*
 * Runs the screen where a medical professional either fills in or reviews a SOAP record
 * (subjective, vital signs, objective, assessment, plan) for one patient request. The "mode" extra
 * picks the path: "view" loads a saved record from a Request extra and renders it read-only, while
 * any other value wires the section cards so each opens its own editor activity, in a fixed order
 * enforced by onClick. Editor results come back through onActivityResult into the activity's
 * fields, and the check* methods redraw each card from those fields. Submitting chains network
 * calls in sequence: postSoap, then completeRequest, then completeOffer, which finally opens the
 * patient rating screen. Row adapters call back into the public Delete and Select methods by list
 * index to change the assessment, medication, lab and imaging lists.
 */
package com.renronia.app.aideprofessionals.features.soap

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.agrawalsuneet.dotsloader.loaders.LazyLoader
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.api.AideProApi
import com.renronia.app.aideprofessionals.api.AideRxService
import com.renronia.app.aideprofessionals.data.Constants
import com.renronia.app.aideprofessionals.data.RequestOfferStates
import com.renronia.app.aideprofessionals.data.RequestStates
import com.renronia.app.aideprofessionals.data.models.Request
import com.renronia.app.aideprofessionals.data.models.RequestOffer
import com.renronia.app.aideprofessionals.data.models.chatsoap.ChatAssessment
import com.renronia.app.aideprofessionals.data.models.chatsoap.ChatMedicines
import com.renronia.app.aideprofessionals.data.models.patient_profile.PatientProfile
import com.renronia.app.aideprofessionals.data.models.soap.MedicationsPrescription
import com.renronia.app.aideprofessionals.data.models.soap.Plan
import com.renronia.app.aideprofessionals.data.models.soap.Soap
import com.renronia.app.aideprofessionals.data.models.soap.SoapResponse
import com.renronia.app.aideprofessionals.data.models.soap.VitalSigns
import com.renronia.app.aideprofessionals.data.request_bodies.notification.TriggerPatientNotif
import com.renronia.app.aideprofessionals.data.request_bodies.notification.TriggerPushNotif
import com.renronia.app.aideprofessionals.data.request_bodies.request.UpdateRequestStatus
import com.renronia.app.aideprofessionals.data.request_bodies.request_offers.UpdateRequestOfferStatus
import com.renronia.app.aideprofessionals.data.response_bodies.GetTriggerNotifResponse
import com.renronia.app.aideprofessionals.features.chatsoap.AdapterMedicationPrescription
import com.renronia.app.aideprofessionals.features.chatsoap.ChatPrescriptionV2Activity
import com.renronia.app.aideprofessionals.features.chatsoap.ChatSoapAssessmentActivity
import com.renronia.app.aideprofessionals.features.rating.RatePatientActivity
import com.renronia.app.aideprofessionals.features.soap.assessment.AdapterAssessmentDO
import com.renronia.app.aideprofessionals.features.soap.objective_findings.ObjectiveFindingsActivity
import com.renronia.app.aideprofessionals.features.soap.plan.ChosenMedicineItemAdapter
import com.renronia.app.aideprofessionals.features.soap.plan.PlanActivity
import com.renronia.app.aideprofessionals.features.soap.subjective_findings.SubjectiveFindingsActivity
import com.renronia.app.aideprofessionals.features.soap.vital_signs_report.VitalSignsReportActivity
import com.renronia.app.aideprofessionals.helper.formatter.DateFormatter
import com.renronia.app.aideprofessionals.helper.image.PatientProfileAvatarLoader
import com.google.gson.Gson

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

/**
 * Holds all SOAP section state in its own fields and handles taps on the section cards itself,
 * since it is the View.OnClickListener that setListeners attaches.
 */
@Suppress("DEPRECATION")
class SoapActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * These three lists run in parallel: the entries at the same index form one ChatAssessment
     * (see the rebuild in onActivityResult), so they must keep equal lengths, and
     * DeleteAssessmentEntry removes the same index from each.
     */
    var assessmentDiagnosis : MutableList<String> = mutableListOf()
    var assessmentNotes : MutableList<String> = mutableListOf()
    var assessmentType : MutableList<String> = mutableListOf()

    /**
     * Adapter for the editable ChatMedicines list used while creating; the view path uses
     * mAdapterDisplay instead, and both are placed on the same rv_chosenMeds list.
     */
    private var mAdapter: AdapterMedicationPrescription? = null
    private var mAdapterDisplay: ChosenMedicineItemAdapter? = null
    /**
     * Set in onCreate before any view work, and passed as the context to dialogs, toasts, intents
     * and the avatar loader.
     */
    private lateinit var mContext: Context
    /**
     * plan and soapResponse are assigned only on the view path; requestOffer is assigned only on
     * the other path, so reading it in view mode would throw UninitializedPropertyAccessException.
     */
    private lateinit var plan: Plan
    private lateinit var profile: PatientProfile
    private lateinit var request: Request
    private lateinit var requestOffer: RequestOffer
    private lateinit var soapResponse: SoapResponse

    /**
     * A null value means the vital signs are not filled in yet; onClick uses this to block the
     * objective card and to flag the vitals error on submit.
     */
    private var vitalsSigns: VitalSigns? = null
    /**
     * An empty string marks subjective and objective as not filled in; onClick compares against ""
     * to gate the next section and to flag errors on submit.
     */
    private var subjective: String? = ""
    private var objective: String? = ""
    /**
     * Advice text from PlanActivity or from the saved record; checkPlan counts a non-empty value
     * as plan content.
     */
    var strAdvice: String = ""

    /**
     * Plain-text assessment lines, shown one per line in tv_a by checkAssessment and posted with
     * the record unchanged.
     */
    private var assessment: MutableList<String> = mutableListOf()
    /**
     * Structured assessment rebuilt from the three parallel lists; whether it is empty decides if
     * the plan card opens and if submit goes ahead.
     */
    private var new_assessment: MutableList<ChatAssessment> = mutableListOf()
    private var dosageList: MutableList<String> = mutableListOf()
    private var frequencyList: MutableList<String> = mutableListOf()
    private var durationList: MutableList<String> = mutableListOf()
    /**
     * Read-only medication list from a saved plan, drawn only when checkPlan gets true;
     * medicationsPrescription below is the editable list that PlanActivity returns and postSoap
     * converts.
     */
    private var medicationsPrescriptionDisplay: MutableList<MedicationsPrescription> = mutableListOf()
    private var medicationsPrescription: MutableList<ChatMedicines> = mutableListOf()


    /**
     * Lab packages and single tests are kept apart so PlanActivity can get each back; checkPlan
     * joins them into mergedLabsList, and that joined list is what postSoap sends.
     */
    private var chosenLabPackagesList: MutableList<String> = mutableListOf()
    private var chosenTestsList: MutableList<String> = mutableListOf()
    /**
     * In create mode checkPlan rebuilds this from the two lists above; in view mode it holds the
     * saved plan's laboratory_request as loaded.
     */
    private var mergedLabsList: MutableList<String> = mutableListOf()
    private var chosenImagingList: MutableList<String> = mutableListOf()
    private var mLastClickTime: Long = 0
    /**
     * Collects the subscriptions of the avatar load and every network call made here.
     */
    private val cd: CompositeDisposable = CompositeDisposable()
    /**
     * commonApi serves the avatar, request and offer status and notification calls, while proApi
     * serves only the SOAP post; the !! throws as soon as the activity is built if AideRxService
     * has not set either one.
     */
    private val apiCommon: AideProApi = AideRxService.commonApi!!
    private val apiMp: AideProApi = AideRxService.proApi!!
    /**
     * Taken from the "mode" extra; "view" picks the read-only path, and initializeViews tests
     * separately for "create".
     */
    private var mode: String = ""

    /**
     * Builds the screen along one of two paths chosen by mode, then shows the patient header,
     * which needs profile and request to be set on both paths.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_soap)

        mContext = this
        // A missing "mode" extra makes the !! throw, so every caller must supply one.
        mode = intent?.getStringExtra("mode")!!
        if (mode == "view") {
            // View mode needs a Request parcel whose profile and soap are both present; either one
            // missing throws here or at the soapResponse line below.
            request = intent?.getParcelableExtra(Constants.REQUEST)!!
            profile = request.profile!!

            // Must run after profile is set, because outside "create" the toolbar title is built
            // from the patient's name.
            initializeViews()

            soapResponse = request.soap!!
            Log.e("viewSoap", "saop: " + soapResponse.id)
            // The submit layout is hidden, and no listeners are attached on this path, so a
            // reviewed record cannot be changed or sent again.
            val layoutBtn: LinearLayout = findViewById(R.id.ll_signUp)
            layoutBtn.visibility = View.GONE

            subjective = soapResponse.subjective
            checkSubjective()

            vitalsSigns = soapResponse.vital_signs
            checkVitalSigns()

            objective = soapResponse.objective
            checkObjective()

            // Each saved section is copied into the same field the create path fills, so the
            // shared check* methods can draw it the same way.
            if(soapResponse.assessment != null && soapResponse.assessment!!.isNotEmpty())
            {
                assessment = soapResponse.assessment as MutableList<String>
                checkAssessment()
            }

            if(soapResponse.new_assessment != null && soapResponse.new_assessment!!.isNotEmpty())
            {
                new_assessment = soapResponse.new_assessment as MutableList<ChatAssessment>
                // Passing "view" keeps the add-more label hidden and hands the adapter the
                // read-only mode.
                checkAssessmentDisplay("view")
            }

            // A saved record must carry a plan; each of its lists is copied only when present, so
            // missing ones stay empty and checkPlan hides their sections.
            plan = soapResponse.plan!!
            if (plan.medications_prescriptions != null) {
                medicationsPrescriptionDisplay = plan.medications_prescriptions as MutableList<MedicationsPrescription>
            }
            if (plan.laboratory_request != null) {
                mergedLabsList = plan.laboratory_request as MutableList<String>
            }
            if (plan.imaging_studies != null) {
                chosenImagingList = plan.imaging_studies as MutableList<String>
            }
            if(soapResponse.advice != null)
            {
                strAdvice = soapResponse.advice!!
            }
            // true makes checkPlan draw medicationsPrescriptionDisplay, the
            // MedicationsPrescription form that comes from the server.
            checkPlan(true)
        }
        else
        {
            // Listeners go on before the profile is read, while the parcel extras below must still
            // be present or the !! calls throw.
            setListeners()
            profile = intent?.getParcelableExtra(Constants.PATIENT_PROFILE)!!
            initializeViews()
            requestOffer = intent?.getParcelableExtra(Constants.REQUEST_OFFER)!!
            // On this path the request comes from the offer rather than its own extra, and the
            // profile comes from a separate extra.
            request = requestOffer.request!!
        }

        displayPatientInfo()
    }

    /**
     * Sets up the toolbar, whose back arrow calls onBackPressed, and gives the medication list its
     * layout manager once, because checkPlan later swaps only the adapter.
     */
    private fun initializeViews() {
        val toolbar = findViewById<Toolbar>(R.id.app_bar)
        // Only "create" uses the fixed title resource; any other mode, including "view", shows
        // "<first> <last>'s Record".
        if(mode == "create")
        {
            toolbar.setTitle(R.string.patient_records)
        }
        else
        {
            toolbar.title = "${profile.first_name} ${profile.last_name}'s Record"
        }
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        toolbar.setNavigationOnClickListener { onBackPressed() }


        val rvMeds = findViewById<RecyclerView>(R.id.rv_chosenMeds)
        // A plain vertical LinearLayoutManager, declared as an empty anonymous subclass.
        rvMeds.layoutManager = object : LinearLayoutManager(mContext) {}

    }

    /**
     * Fills the header with the avatar, name, birth date, gender initial, age and visit reasons.
     */
    private fun displayPatientInfo() {
        val avatarId = profile.avatar_id
        val ivAvatar = findViewById<ImageView>(R.id.iv_avatar)
        PatientProfileAvatarLoader.load(cd, apiCommon, mContext, avatarId, ivAvatar)
        val tvName = findViewById<TextView>(R.id.tv_patientName)
        tvName.text = "${profile.first_name} ${profile.last_name}"

        // The birth date is parsed with the server format and shown with the display format; for
        // example, gender "Male" and a 34-year-old patient give "<formatted date> | M, 34y/o".
        val birthdate = DateFormatter.serverDateFormat.parse(profile.birthdate)
        val genderAndAge = "${DateFormatter.birthDateFormat.format(birthdate)} | ${profile.gender.take(1)}, ${DateFormatter.getAge(profile.birthdate)}y/o"
        val tvGenderAge = findViewById<TextView>(R.id.tv_patientGenderAge)
        tvGenderAge.text = genderAndAge
        val tvReason = findViewById<TextView>(R.id.tv_reason)
        // Each reason is appended on its own line; a request without doctor_visit or reason throws
        // because of the !!, and calling this twice would list the reasons twice because append
        // keeps the old text.
        for (reason in request.doctor_visit?.reason!!) {
            tvReason.append("$reason\n")
        }
    }

    /**
     * Routes the five section cards and the submit layout to onClick; only the create path calls
     * this.
     */
    private fun setListeners() {
        findViewById<CardView>(R.id.cv_s).setOnClickListener(this)
        findViewById<CardView>(R.id.cv_vitals).setOnClickListener(this)
        findViewById<CardView>(R.id.cv_o).setOnClickListener(this)
        findViewById<CardView>(R.id.cv_a).setOnClickListener(this)
        findViewById<CardView>(R.id.cv_p).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_signUp).setOnClickListener(this)
    }

    /**
     * Opens each section's editor only once the one before it is filled in (subjective, then
     * vitals, objective, assessment, plan), and checks every section on submit.
     */
    @SuppressLint("SetTextI18n")
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cv_s -> {
                // Each card is made unclickable before its editor starts, so a fast second tap
                // cannot launch a second copy; onActivityResult makes all five clickable again.
                findViewById<CardView>(R.id.cv_s).isClickable = false

                val intent = Intent(mContext, SubjectiveFindingsActivity::class.java)
                val bundle = Bundle()
                // Each editor gets the current value so it opens pre-filled, and the result code
                // tells onActivityResult which section came back.
                bundle.putString("subjective", subjective)
                intent.putExtras(bundle)
                startActivityForResult(intent, Constants.SOAP_S)
            }
            R.id.cv_vitals -> {
                if (subjective != "") {
                    findViewById<CardView>(R.id.cv_vitals).isClickable = false
                    val intent = Intent(mContext, VitalSignsReportActivity::class.java)
                    val bundle = Bundle()
                    bundle.putParcelable("vital_signs", vitalsSigns)
                    intent.putExtras(bundle)
                    startActivityForResult(intent, Constants.SOAP_VITALS)
                } else {
                    Toast.makeText(mContext, "Please fill the subjective first.", Toast.LENGTH_SHORT)
                        .show()
                }
            }
            R.id.cv_o -> {
                if (vitalsSigns != null) {
                    findViewById<CardView>(R.id.cv_o).isClickable = false
                    val intent = Intent(mContext, ObjectiveFindingsActivity::class.java)
                    val bundle = Bundle()
                    bundle.putString("objective", objective)
                    intent.putExtras(bundle)
                    startActivityForResult(intent, Constants.SOAP_O)
                } else {
                    Toast.makeText(mContext, "Please fill the vital signs first.", Toast.LENGTH_SHORT)
                        .show()
                }
            }
            R.id.cv_a -> {
                if (objective != "") {
                    findViewById<CardView>(R.id.cv_a).isClickable = false
                    val intent = Intent(mContext, ChatSoapAssessmentActivity::class.java)
                    val bundle = Bundle()
                    // The casts hold because these fields only ever hold ArrayList instances, from
                    // mutableListOf or from Bundle.getStringArrayList.
                    bundle.putStringArrayList("type", assessmentType as ArrayList<String>)
                    bundle.putStringArrayList("diagnosis", assessmentDiagnosis as ArrayList<String>)
                    bundle.putStringArrayList("notes", assessmentNotes as ArrayList<String>)
                    intent.putExtras(bundle)
                    // The assessment card launches with CHAT_ASSESSMENT, so its result goes to the
                    // branch that rebuilds new_assessment.
                    startActivityForResult(intent, Constants.CHAT_ASSESSMENT)
                } else {
                    Toast.makeText(mContext, "Please fill the objective first.", Toast.LENGTH_SHORT)
                        .show()
                }
            }
            R.id.cv_p -> {
                if (new_assessment.isNotEmpty()) {
                    findViewById<CardView>(R.id.cv_p).isClickable = false
                    val intent = Intent(mContext, PlanActivity::class.java)
                    val bundle = Bundle()
                    // All current plan state goes along so PlanActivity can edit it; its result is
                    // read by the plan block in onActivityResult.
                    bundle.putParcelableArrayList("prescriptions", medicationsPrescription as ArrayList<ChatMedicines>)
                    bundle.putStringArrayList("chosen_tests", chosenLabPackagesList as ArrayList<String>)
                    bundle.putStringArrayList("individual_test_list", chosenTestsList as ArrayList<String>)
                    bundle.putStringArrayList("chosen_imaging_list", chosenImagingList as ArrayList<String>)
                    bundle.putString("advice", strAdvice)
                    intent.putExtras(bundle)
                    startActivityForResult(intent, Constants.SOAP_P)
                } else {
                    Toast.makeText(
                        mContext,
                        "Please fill the assessment first.",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            // Each error label is set on its own, so every missing section is flagged at once, not
            // only the first one.
            R.id.ll_signUp -> {
                if (subjective == "") {
                    findViewById<TextView>(R.id.tv_sErr).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.tv_sErr).visibility = View.GONE
                }
                if (objective == "") {
                    findViewById<TextView>(R.id.tv_oErr).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.tv_oErr).visibility = View.GONE
                }
                if (vitalsSigns == null) {
                    findViewById<TextView>(R.id.tv_vitalsErr).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.tv_vitalsErr).visibility = View.GONE
                }
                if (new_assessment.isEmpty()) {
                    findViewById<TextView>(R.id.tv_aErr).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.tv_aErr).visibility = View.GONE
                }

                // Submitting needs all four earlier sections plus at least one medication, lab
                // package, test or imaging entry; for example, a plan with only advice filled in
                // gets the "required fields" toast.
                if (subjective != "" && objective != "" && vitalsSigns != null && new_assessment.isNotEmpty()
                    && (medicationsPrescription.isNotEmpty()
                            || chosenTestsList.isNotEmpty() || chosenLabPackagesList.isNotEmpty() || chosenImagingList.isNotEmpty())) {
                    // The dialog asks for confirmation before anything is sent; choosing no just
                    // closes it.
                    val builder = AlertDialog.Builder(this, R.style.DialogTheme)
                    val alertDialog = builder.create()
                    builder.setTitle(title)
                    builder.setMessage(getString(R.string.appointment_done_msg))
                    builder.setPositiveButton(android.R.string.yes,
                        DialogInterface.OnClickListener { d: DialogInterface, w: Int ->

                            alertDialog.dismiss()
                            // Swaps the label for the loader and disables the button so the chain
                            // cannot start twice; finishLoading undoes all three on failure or
                            // when the offer completes.
                            findViewById<TextView>(R.id.tv_markAsComplete).visibility = View.GONE
                            findViewById<LazyLoader>(R.id.loader).visibility = View.VISIBLE
                            findViewById<LinearLayout>(R.id.ll_signUp).isEnabled = false
                            postSoap()
                        })
                    builder.setNegativeButton(android.R.string.no,
                        DialogInterface.OnClickListener { dialog: DialogInterface, _: Int ->
                            dialog.dismiss()
                        })
                    builder.show()

                } else {
                    Toast.makeText(mContext, "Please fill up the required fields.", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Saves each editor's result into the matching field and redraws that card; a branch runs only
     * for its request code with RESULT_OK and a present extra, so a cancelled editor leaves the
     * state as it was.
     */
    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val bundle = data?.extras
        // All five cards are made clickable again whatever the result, undoing the lock set in
        // onClick, including after a cancel.
        findViewById<CardView>(R.id.cv_s).isClickable = true
        findViewById<CardView>(R.id.cv_a).isClickable = true
        findViewById<CardView>(R.id.cv_vitals).isClickable = true
        findViewById<CardView>(R.id.cv_o).isClickable = true
        findViewById<CardView>(R.id.cv_p).isClickable = true
        if (requestCode == Constants.SOAP_S && resultCode == Activity.RESULT_OK) {
            if (bundle?.getString("subjective") != null) {
                subjective = bundle.getString("subjective")!!
                checkSubjective()
            }
        }
        if (requestCode == Constants.SOAP_VITALS && resultCode == Activity.RESULT_OK) {
            if (bundle?.getParcelable<VitalSigns>("vital_signs") != null) {
                vitalsSigns = bundle.getParcelable("vital_signs")
                checkVitalSigns()
            }
        }
        if (requestCode == Constants.SOAP_O && resultCode == Activity.RESULT_OK) {
            if (bundle?.getString("objective") != null) {
                objective = bundle.getString("objective")!!
                checkObjective()
            }
        }
        // A SOAP_A result replaces the plain-text assessment list wholesale.
        if (requestCode == Constants.SOAP_A && resultCode == Activity.RESULT_OK) {
            if (bundle?.getStringArrayList("assessment") != null) {
                assessment = bundle.getStringArrayList("assessment")!!
                checkAssessment()
            }
        }
        if (requestCode == Constants.CHAT_ASSESSMENT && resultCode == Activity.RESULT_OK) {
            // This needs the result to carry a diagnosis list; a null bundle or missing list makes
            // the !! throw, and an empty list leaves the current assessment as it is.
            if (bundle?.getStringArrayList("diagnosis")?.isNotEmpty()!!) {
                assessmentType = bundle?.getStringArrayList("type")!!
                assessmentDiagnosis = bundle?.getStringArrayList("diagnosis")!!
                assessmentNotes = bundle?.getStringArrayList("notes")!!

                // The structured list is cleared and rebuilt by index from the three lists, so
                // type and notes must be at least as long as diagnosis; for example, diagnosis [A,
                // B], type [x, y] and notes [n1, n2] give two entries, (x, A, n1) and (y, B, n2).
                new_assessment.clear()
                for (i in assessmentDiagnosis.indices) {
                    new_assessment.add(ChatAssessment(assessmentType[i], assessmentDiagnosis[i], assessmentNotes[i]))
                }
                Log.e("newSoap", "data: " + Gson().toJson(new_assessment))
                checkAssessmentDisplay("create")
            }
        }

        // Plan extras are applied whenever any of them is returned, not only for SOAP_P results
        if (requestCode == Constants.SOAP_P && resultCode == Activity.RESULT_OK && bundle?.getStringArrayList("generic_name_list") != null
            || bundle?.getStringArrayList("chosen_tests") != null || bundle?.getStringArrayList("individual_test_list") != null
            || bundle?.getStringArrayList("chosen_imaging_list") != null || bundle?.getString("advice") != null
            || bundle?.getParcelableArrayList<Parcelable>("prescriptions") != null) {

            // Each plan list is replaced only when its key is present, and absent keys keep their
            // earlier values; MEDS_PRESCRIPTION results have no branch of their own, so an edited
            // medication list reaches the screen only through this block.
            if (bundle?.getParcelableArrayList<ChatMedicines>("prescriptions") != null) {
                medicationsPrescription = bundle.getParcelableArrayList("prescriptions")!!
            }
            if (bundle?.getStringArrayList("chosen_tests") != null) {
                chosenLabPackagesList = bundle.getStringArrayList("chosen_tests")!!
            }
            if (bundle?.getStringArrayList("individual_test_list") != null) {
                chosenTestsList = bundle.getStringArrayList("individual_test_list")!!
            }
            if (bundle?.getStringArrayList("chosen_imaging_list") != null) {
                chosenImagingList = bundle.getStringArrayList("chosen_imaging_list")!!
            }
            if(bundle?.getString("advice") != null)
            {
                // The default "" only matters if the value disappears between the null check and
                // this read.
                strAdvice = bundle.getString("advice","")
            }

            // false makes checkPlan draw the editable ChatMedicines list and rebuild the merged
            // lab list.
            checkPlan(false)
        }
    }

    /**
     * Marks the subjective card as filled in and shows its text.
     */
    private fun checkSubjective() {
        findViewById<CardView>(R.id.cv_s).setCardBackgroundColor(Color.WHITE)
        findViewById<TextView>(R.id.tv_sLabelUnfilled).visibility = View.GONE
        findViewById<TextView>(R.id.tv_sLabelFilled).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_s).visibility = View.VISIBLE

        findViewById<TextView>(R.id.tv_s).text = subjective

        // In view mode, the line count exists only after layout, so a layout listener waits for it
        // and then collapses text of three or more lines to three, with a "See More" link.
        if(mode == "view") {
            findViewById<TextView>(R.id.tv_s).getViewTreeObserver().addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            if (findViewById<TextView>(R.id.tv_s).getLineCount() >= 3) {
                                makeTextViewResizable(findViewById(R.id.tv_s), 3, "See More", true)
                                findViewById<TextView>(R.id.tv_o).getViewTreeObserver().removeOnGlobalLayoutListener(this)
                            }
                        }
                    })
        }
        findViewById<TextView>(R.id.tv_sErr).visibility = View.GONE
    }

    /**
     * Marks the vitals card as filled in and writes the four readings into their rows; temperature
     * gets a Celsius suffix, so 36.5 becomes "36.5°C".
     */
    @SuppressLint("SetTextI18n")
    private fun checkVitalSigns() {
        findViewById<CardView>(R.id.cv_vitals).setCardBackgroundColor(Color.WHITE)
        findViewById<TextView>(R.id.tv_vitalsLabelUnfilled).visibility = View.GONE
        findViewById<TextView>(R.id.tv_vitalsLabelFilled).visibility = View.VISIBLE

        findViewById<TextView>(R.id.tv_heartRate).text = vitalsSigns?.heart_rate.toString()
        findViewById<TextView>(R.id.tv_respRate).text = vitalsSigns?.respiratory_rate.toString()
        findViewById<TextView>(R.id.tv_bp).text = vitalsSigns?.blood_pressure
        findViewById<TextView>(R.id.tv_temperature).text = vitalsSigns?.temperature.toString() + "°C"

        findViewById<LinearLayout>(R.id.ll_heartRate).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_respRate).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_bp).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_temperature).visibility = View.VISIBLE

        findViewById<TextView>(R.id.tv_vitalsErr).visibility = View.GONE
    }

    /**
     * Marks the objective card as filled in and shows its text, collapsing it like the subjective
     * one in view mode.
     */
    @SuppressLint("SetTextI18n")
    private fun checkObjective() {
        findViewById<CardView>(R.id.cv_o).setCardBackgroundColor(Color.WHITE)
        findViewById<TextView>(R.id.tv_oLabelUnfilled).visibility = View.GONE
        findViewById<TextView>(R.id.tv_oLabelFilled).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_o).visibility = View.VISIBLE

        findViewById<TextView>(R.id.tv_o).text = objective

        if(mode == "view") {
            findViewById<TextView>(R.id.tv_o).getViewTreeObserver().addOnGlobalLayoutListener(
                    object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            Log.e("textline", findViewById<TextView>(R.id.tv_o).getLineCount().toString())
                            if (findViewById<TextView>(R.id.tv_o).getLineCount() >= 3) {
                                makeTextViewResizable(findViewById(R.id.tv_o), 3, "See More", true)
                                // The listener is removed only after collapsing, so text shorter
                                // than three lines keeps it registered and is checked again on
                                // each layout pass.
                                findViewById<TextView>(R.id.tv_o).getViewTreeObserver().removeOnGlobalLayoutListener(this)
                            }
                        }
                    })
        }
        findViewById<TextView>(R.id.tv_oErr).visibility = View.GONE
    }

    /**
     * The mode parameter hides the field of the same name: onCreate passes "view" and the
     * assessment result and delete paths pass "create", which shows the add-more label and lets
     * the adapter edit rows.
     */
    @SuppressLint("SetTextI18n")
    private fun checkAssessmentDisplay(mode : String) {
        if (new_assessment.isNotEmpty()) {
            if (mode == "create") {
                findViewById<TextView>(R.id.tv_addMore).visibility = View.VISIBLE
            }
            findViewById<CardView>(R.id.cv_a).setCardBackgroundColor(Color.WHITE)
            findViewById<TextView>(R.id.tv_aLabelUnfilled).visibility = View.GONE
            findViewById<TextView>(R.id.tv_aLabelFilled).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rl_assessment).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tv_addMore).visibility = View.GONE
            findViewById<CardView>(R.id.cv_a).setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.soap_unfilled))
            findViewById<TextView>(R.id.tv_aLabelUnfilled).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_aLabelFilled).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rl_assessment).visibility = View.GONE
        }

        // tv_a is cleared so the plain-text assessment does not show alongside the structured
        // list.
        findViewById<TextView>(R.id.tv_a).text = ""

        if(new_assessment.isNotEmpty()) {
            // A new adapter is built around the same new_assessment list on each call, so rows
            // always match the list after a rebuild or delete.
            findViewById<RecyclerView>(R.id.rv_assessment).layoutManager = LinearLayoutManager(this)
            findViewById<RecyclerView>(R.id.rv_assessment).adapter = AdapterAssessmentDO(new_assessment, this, mode)
        }

        findViewById<TextView>(R.id.tv_aErr).visibility = View.GONE
    }

    /**
     * Draws the plain-text assessment: the card's filled or unfilled look follows whether the list
     * has entries, and tv_a gets one line per entry.
     */
    private fun checkAssessment() {
        if (assessment.isNotEmpty()) {
            if (mode == "create") {
                findViewById<TextView>(R.id.tv_addMore).visibility = View.VISIBLE
            }
            findViewById<CardView>(R.id.cv_a).setCardBackgroundColor(Color.WHITE)
            findViewById<TextView>(R.id.tv_aLabelUnfilled).visibility = View.GONE
            findViewById<TextView>(R.id.tv_aLabelFilled).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_a).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tv_addMore).visibility = View.GONE
            findViewById<CardView>(R.id.cv_a).setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.soap_unfilled))
            findViewById<TextView>(R.id.tv_aLabelUnfilled).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_aLabelFilled).visibility = View.GONE
            findViewById<TextView>(R.id.tv_a).visibility = View.GONE
        }

        findViewById<TextView>(R.id.tv_a).text = ""
        for (assessment in assessment) {
            findViewById<TextView>(R.id.tv_a).append("$assessment\n")
        }
        findViewById<TextView>(R.id.tv_aErr).visibility = View.GONE
    }

    /**
     * Redraws the plan card from the plan fields: it shows the unfilled look when every plan list
     * and the advice are empty, and otherwise shows each non-empty section. modeDisplay picks
     * which medication list to draw.
     */
    @SuppressLint("SetTextI18n")
    private fun checkPlan(modeDisplay: Boolean) {
        if (medicationsPrescription.isEmpty() && medicationsPrescriptionDisplay.isEmpty()
            && chosenLabPackagesList.isEmpty() && chosenTestsList.isEmpty() && strAdvice.isEmpty()
            && chosenImagingList.isEmpty()) {
            findViewById<CardView>(R.id.cv_p).setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.soap_unfilled))
            findViewById<TextView>(R.id.tv_pLabelUnfilled).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_pLabelFilled).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rl_medication).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rl_labs).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rl_imaging).visibility = View.GONE
        } else {
            findViewById<CardView>(R.id.cv_p).setCardBackgroundColor(Color.WHITE)
            findViewById<TextView>(R.id.tv_pLabelUnfilled).visibility = View.GONE
            findViewById<TextView>(R.id.tv_pLabelFilled).visibility = View.VISIBLE

            // Editing uses AdapterMedicationPrescription over ChatMedicines, while display uses
            // ChosenMedicineItemAdapter over the server's MedicationsPrescription objects.
            if(!modeDisplay) {
                if (medicationsPrescription.isNotEmpty()) {
                    findViewById<RelativeLayout>(R.id.rl_medication).visibility = View.VISIBLE
                    mAdapter = AdapterMedicationPrescription(medicationsPrescription, this)
                    findViewById<RecyclerView>(R.id.rv_chosenMeds).adapter = mAdapter
                } else {
                    findViewById<RelativeLayout>(R.id.rl_medication).visibility = View.GONE
                }
            }
            else
            {
                if (medicationsPrescriptionDisplay.isNotEmpty()) {
                    findViewById<RelativeLayout>(R.id.rl_medication).visibility = View.VISIBLE
                    mAdapterDisplay = ChosenMedicineItemAdapter(medicationsPrescriptionDisplay, this)
                    findViewById<RecyclerView>(R.id.rv_chosenMeds).adapter = mAdapterDisplay
                } else {
                    findViewById<RelativeLayout>(R.id.rl_medication).visibility = View.GONE
                }
            }

            // In create mode the merged list is rebuilt from the two source lists on each call;
            // for example, packages [P1] and tests [T1, T2] give [P1, T1, T2], shown with the
            // "labs_soap" adapter mode.
            if(mode == "create") {
                if (chosenLabPackagesList.isNotEmpty() || chosenTestsList.isNotEmpty()) {
                    findViewById<RelativeLayout>(R.id.rl_labs).visibility = View.VISIBLE
                    mergedLabsList.clear()
                    mergedLabsList.addAll(chosenLabPackagesList)
                    mergedLabsList.addAll(chosenTestsList)

                    if (mergedLabsList.isNotEmpty()) {
                        findViewById<RecyclerView>(R.id.rv_chosenLabs).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_labs).visibility = View.GONE
                        findViewById<RecyclerView>(R.id.rv_chosenLabs).layoutManager = LinearLayoutManager(this)
                        findViewById<RecyclerView>(R.id.rv_chosenLabs).adapter = AdapterSimpleString(mergedLabsList, this, "labs_soap")
                    }
                } else {
                    // With no labs chosen, the merged list is emptied as well, so postSoap sends
                    // no stale entries.
                    mergedLabsList.clear()
                    findViewById<RelativeLayout>(R.id.rl_labs).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_labs).text = ""
                }
            }
            else
            {
                // Outside create mode the merged list is drawn as loaded from the saved plan, with
                // the "view" adapter mode, and is never rebuilt.
                if (mergedLabsList.isNotEmpty()) {
                    findViewById<RelativeLayout>(R.id.rl_labs).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_labs).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_labs).text = ""
                    if (mergedLabsList.isNotEmpty()) {
                        findViewById<TextView>(R.id.tv_labs).visibility = View.GONE
                        findViewById<RecyclerView>(R.id.rv_chosenLabs).visibility = View.VISIBLE
                        findViewById<RecyclerView>(R.id.rv_chosenLabs).layoutManager = LinearLayoutManager(this)
                        findViewById<RecyclerView>(R.id.rv_chosenLabs).adapter = AdapterSimpleString(mergedLabsList, this, "view")
                    }
                } else {
                    findViewById<RelativeLayout>(R.id.rl_labs).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_labs).text = ""
                }
            }

            // In create mode imaging goes into a list with the "imaging_soap" adapter mode;
            // otherwise each study is appended as one line of tv_imaging.
            if(chosenImagingList.isNotEmpty()) {
                findViewById<RelativeLayout>(R.id.rl_imaging).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_imaging).text = ""
                if (mode == "create") {
                    if (chosenImagingList.isNotEmpty()) {
                        findViewById<RecyclerView>(R.id.rv_chosenImaging).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_imaging).visibility = View.GONE

                        findViewById<RecyclerView>(R.id.rv_chosenImaging).layoutManager =
                            LinearLayoutManager(this)
                        if (mode == "create") {
                            findViewById<RecyclerView>(R.id.rv_chosenImaging).adapter = AdapterSimpleString(chosenImagingList, this, "imaging_soap")
                        } else {
                            findViewById<RecyclerView>(R.id.rv_chosenImaging).adapter = AdapterSimpleString(chosenImagingList, this, "view")
                        }
                    }
                } else {
                    for (imaging in chosenImagingList) {
                        findViewById<TextView>(R.id.tv_imaging).append("$imaging\n")
                    }
                    findViewById<TextView>(R.id.tv_imaging).visibility = View.VISIBLE
                }
            }
            else
            {
                findViewById<RelativeLayout>(R.id.rl_imaging).visibility = View.GONE
                findViewById<TextView>(R.id.tv_imaging).text = ""
            }
            // Advice is shown when present; this method has no branch that hides it again.
            if(strAdvice.isNotEmpty())
            {
                findViewById<RelativeLayout>(R.id.rl_adviceDO).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_adviceDO).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_adviceDO).text = strAdvice
            }
        }
        // The plan error label is hidden on every call, even when the card goes back to unfilled.
        findViewById<TextView>(R.id.tv_pErr).visibility = View.GONE
    }

    /**
     * Converts the editable medications to the server format, builds the Soap from the request,
     * profile and all section fields, and posts it; on success the chain moves on to
     * completeRequest.
     */
    private fun postSoap() {

        var medsPrescriptionList: MutableList<MedicationsPrescription> = mutableListOf()
        for (med in medicationsPrescription)
        {
            // The three dose parts are joined with single spaces, so "1", "tab" and "500mg" become
            // "1 tab 500mg"; the other ChatMedicines fields are copied across as they are.
            medsPrescriptionList.add(MedicationsPrescription(med.frequency, med.duration1,
                med.name,med.dose1 +" " + med.dose2 + " " + med.dose3, med.instruction, med.quantity
                ))
        }
            // The logged Soap is built separately from the one posted, but from the same fields,
            // so the two match.
            Log.e("sOAP", "submitting: " + (Gson().toJson(
                Soap(
                    request.user_id,
                    request.mp_id,
                    request.id,
                    profile.id,
                    request.doctor_visit!!.reason,
                    subjective,
                    vitalsSigns,
                    objective,
                    assessment,
                    new_assessment,
                    Plan(medsPrescriptionList, null, mergedLabsList, chosenImagingList),
                    strAdvice
                ))))
        // The call runs on the IO scheduler and its result is handled on the main thread, which
        // the view changes in finishLoading and later steps require.
        cd.add(
            apiMp.postSoap(
                Soap(
                    request.user_id,
                    request.mp_id,
                    request.id,
                    profile.id,
                    request.doctor_visit!!.reason,
                    subjective,
                    vitalsSigns,
                    objective,
                    assessment,
                    new_assessment,
                    Plan(medsPrescriptionList, null, mergedLabsList, chosenImagingList),
                    strAdvice
                )
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ responseBody ->
                    Log.e("W-T", "post soap success")
                    completeRequest()
                }, { error ->
                    Log.e("W-T", "post soap failed", error)
                    // A failed post brings the button back, and pressing it again starts the whole
                    // chain from postSoap.
                    finishLoading()
                })
        )
    }

    /**
     * Second step: sets the request's status to COMPLETE and, on success, moves on to
     * completeOffer; a failure stops the chain and restores the button.
     */
    private fun completeRequest() {
        cd.add(apiCommon.updateRequestStatus(UpdateRequestStatus(request.id!!, RequestStates.COMPLETE.toString()))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Log.e("W-T", "complete request success")
                    completeOffer()
                }, { err ->
                    Log.e("W-T", "complete request failed", err)
                    finishLoading()
                }))
    }

    /**
     * Last step: sets the offer to COMPLETE, then shows the success toast and opens
     * RatePatientActivity with the patient profile and the offer; FLAG_ACTIVITY_CLEAR_TOP is added
     * to that intent.
     */
    private fun completeOffer() {
        cd.add(apiCommon.updateRequestOfferStatus(UpdateRequestOfferStatus(requestOffer.id, requestOffer.mp_id, RequestOfferStates.COMPLETE.toString(), requestOffer.request_id))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Log.e("W-T", "complete offer success")

                    finishLoading()
                    Toast.makeText(mContext, getString(R.string.soap_created), Toast.LENGTH_SHORT).show()
                    val intent = Intent(mContext, RatePatientActivity::class.java)
                    intent.putExtra(Constants.PATIENT_PROFILE, request.profile!! as Parcelable)
                    intent.putExtra(Constants.REQUEST_OFFER, requestOffer as Parcelable)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                }, { err ->
                    Log.e("W-T", "complete offer failed", err)
                    finishLoading()
                }))
    }

    /**
     * Asks the server to notify the patient and, after a 2000 ms delay on the main thread, strips
     * bold tags from the returned message and passes it to triggerPushNotif; for example,
     * "<b>Done</b> today" becomes "Done today".
     */
    private fun triggerPatientNotif() {
        cd.add(apiCommon.triggerPatientNotif(TriggerPatientNotif(request.id!!, request.user_id!!))
                .subscribeOn(Schedulers.io()).delay(2000, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response: GetTriggerNotifResponse ->
                    Log.e("W-T", "patient notif success")
                    // With no payload nothing further happens, so finishLoading is not called on
                    // this path.
                    if (response.payload != null) {
                        val msg = response.payload
                                ?.message!!.replace("<b>", "")
                                .replace("</b>", "")
                        triggerPushNotif(msg)
                    }
                }, { err ->
                    Log.e("W-T", "patient notif failed", err)
                    finishLoading()
                }))
    }

    /**
     * Sends a push to the request's user with Constants.AIDE and the given message; on success it
     * ends the same way completeOffer does, and on error it shows a generic toast and restores the
     * button.
     */
    private fun triggerPushNotif(msg: String) {
        cd.add(apiCommon.triggerPushNotif(TriggerPushNotif(Constants.AIDE, msg, request.user_id!!))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Log.e("W-T", "push notif success")

                    finishLoading()
                    Toast.makeText(
                        mContext,
                        getString(R.string.soap_created),
                        Toast.LENGTH_SHORT
                    ).show()
                    val intent = Intent(mContext, RatePatientActivity::class.java)
                    intent.putExtra(Constants.PATIENT_PROFILE, request.profile!! as Parcelable)
                    intent.putExtra(Constants.REQUEST_OFFER, requestOffer as Parcelable)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                }, { err ->
                    Toast.makeText(
                        mContext,
                        getString(R.string.something_went_wrong),
                        Toast.LENGTH_SHORT
                    ).show()
                    Log.e("W-T", "push notif success")
                    finishLoading()
                }))
    }

    /**
     * Undoes the loading state set by the confirm dialog, so the submit button can be pressed
     * again.
     */
    private fun finishLoading() {
        findViewById<LazyLoader>(R.id.loader).visibility = View.GONE
        findViewById<TextView>(R.id.tv_markAsComplete).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_signUp).isEnabled = true
    }

    /**
     * Cuts a laid-out TextView to maxLine lines and adds a clickable expandText link; maxLine 0
     * keeps one line, a positive maxLine applies only when the text has at least that many lines,
     * and any other case keeps the whole text and just adds the link.
     */
    fun makeTextViewResizable(
        tv: TextView, maxLine: Int, expandText: String, viewMore: Boolean
    ) {
        // The full text is stored in the tag only the first time, so each expand or collapse
        // starts again from the original text, not from an already cut version.
        if (tv.getTag() == null) {
            tv.tag = tv.getText()
        }
        val vto: ViewTreeObserver = tv.getViewTreeObserver()
        vto.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val obs: ViewTreeObserver = tv.getViewTreeObserver()
                // The listener removes itself on its first pass, so each call cuts the text only
                // once.
                obs.removeOnGlobalLayoutListener(this)
                if (maxLine == 0) {
                    val lineEndIndex: Int = tv.getLayout().getLineEnd(0)
                    val text: String = tv.getText()
                        .subSequence(
                            0,
                            lineEndIndex - expandText.length + 1
                        ).toString() + " " + expandText
                    tv.setText(text)
                    // LinkMovementMethod is needed for the clickable span set just after to
                    // receive taps; the text is set plain first, then again as the spannable built
                    // from it.
                    tv.setMovementMethod(LinkMovementMethod.getInstance())
                    tv.setText(
                        addClickablePartTextViewResizable(tv.getText().toString(), tv, maxLine, expandText,
                            viewMore), TextView.BufferType.SPANNABLE
                    )
                } else if (maxLine > 0 && tv.getLineCount() >= maxLine) {
                    // The cut keeps room for the link: if line three ends at index 120 and
                    // expandText is "See More" (8 characters), characters 0 to 112 are kept and "
                    // See More" is added.
                    val lineEndIndex: Int = tv.getLayout().getLineEnd(maxLine - 1)
                    val text: String = tv.getText()
                        .subSequence(
                            0,
                            lineEndIndex - expandText.length + 1
                        ).toString() + " " + expandText
                    tv.setText(text)
                    tv.setMovementMethod(LinkMovementMethod.getInstance())
                    tv.setText(
                        addClickablePartTextViewResizable(tv.getText().toString(), tv, maxLine, expandText,
                            viewMore), TextView.BufferType.SPANNABLE
                    )
                } else {
                    // This branch, reached with -1 after "See More", keeps all the text up to the
                    // end of the last line and adds expandText, which here is "See Less".
                    val lineEndIndex: Int = tv.getLayout().getLineEnd(tv.getLayout().getLineCount() - 1)
                    val text: String = tv.getText()
                        .subSequence(
                            0,
                            lineEndIndex
                        ).toString() + " " + expandText
                    tv.setText(text)
                    tv.setMovementMethod(LinkMovementMethod.getInstance())
                    tv.setText(
                        addClickablePartTextViewResizable(tv.getText().toString(), tv, lineEndIndex, expandText,
                            viewMore), TextView.BufferType.SPANNABLE
                    )
                }
            }
        })
    }

    /**
     * Wraps the first occurrence of spanableText in a clickable MySpannable; text without it comes
     * back with no span.
     */
    private fun addClickablePartTextViewResizable(
        strSpanned: String, tv: TextView, maxLine: Int,
        spanableText: String, viewMore: Boolean
    ): SpannableStringBuilder {
        val str = strSpanned
        val builder = SpannableStringBuilder(strSpanned)
        if (str.contains(spanableText)) {
            builder.setSpan(object : MySpannable(false) {
                override fun onClick(widget: View) {
                    // "See More" puts back the full text from the tag and adds "See Less", while
                    // "See Less" puts it back and cuts it to three lines again with ".. See More",
                    // so the two links swap on each tap.
                    if (viewMore) {
                        tv.layoutParams = tv.layoutParams
                        tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE)
                        tv.invalidate()
                        makeTextViewResizable(tv, -1, "See Less", false)
                    } else {
                        tv.layoutParams = tv.layoutParams
                        tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE)
                        tv.invalidate()
                        makeTextViewResizable(tv, 3, ".. See More", true)
                    }
                }
            }, str.indexOf(spanableText), str.indexOf(spanableText) + spanableText.length, 0)
        }
        return builder
    }

    /**
     * Removes the medication at index, which must lie within medicationsPrescription, and redraws
     * the editable plan, which makes a new adapter over the changed list.
     */
    fun DeleteMedicationsEntry(index: Int) {
        println("ACTIVITY DELETE CALLED : " + index.toString())
        medicationsPrescription.removeAt(index)
        checkPlan(false)
    }

    /**
     * Opens the prescription editor in edit mode at index with the whole medication list; its
     * MEDS_PRESCRIPTION result is read only through the plan block in onActivityResult.
     */
    fun SelectMedicationsEntry(index: Int) {

        println("ACTIVITY SELECT CALLED : " + index.toString())
        val intent = Intent(this, ChatPrescriptionV2Activity::class.java)
        val bundle = Bundle()
        bundle.putInt("index", index)
        bundle.putString("mode", "edit")
        bundle.putString("origin", "PLAN")
        if (medicationsPrescription.isNotEmpty()) {
            bundle.putParcelableArrayList(
                "prescriptions",
                medicationsPrescription as ArrayList<ChatMedicines>
            )
        }
        intent.putExtras(bundle)
        startActivityForResult(intent, Constants.MEDS_PRESCRIPTION)
        overridePendingTransition(R.anim.transition_in, R.anim.transition_out)
    }

    /**
     * Removes the same index from the structured list and all three parallel lists so they stay
     * aligned for later rebuilds and for the next edit launch.
     */
    fun DeleteAssessmentEntry(index: Int) {
        println("ACTIVITY DELETE CALLED : " + index.toString())
        new_assessment.removeAt(index)
        assessmentDiagnosis.removeAt(index)
        assessmentType.removeAt(index)
        assessmentNotes.removeAt(index)
        checkAssessmentDisplay("create")
    }

    /**
     * Reopens the assessment editor at index with mode "Yes" and the parallel lists; with no
     * assessments yet it launches without extras, and the result goes to the CHAT_ASSESSMENT
     * branch.
     */
    fun SelectAssessmentEntry(index: Int) {
        println("ACTIVITY SELECT CALLED")
        val intent = Intent(this, ChatSoapAssessmentActivity::class.java)
        if (new_assessment.isNotEmpty()) {
            val bundle = Bundle()
            bundle.putString("mode", "Yes")
            bundle.putInt("index", index)
            bundle.putStringArrayList("type", assessmentType as ArrayList<String>)
            bundle.putStringArrayList("diagnosis", assessmentDiagnosis as ArrayList<String>)
            bundle.putStringArrayList("notes", assessmentNotes as ArrayList<String>)
            intent.putExtras(bundle)
        }
        startActivityForResult(intent, Constants.CHAT_ASSESSMENT)
        overridePendingTransition(R.anim.transition_in, R.anim.transition_out)
    }

    /**
     * Removes by index from the merged list and the first matching name from each source list; for
     * example, packages [P] and tests [P, T] with name P lose one P each, and in create mode
     * checkPlan then rebuilds the merged list as [T].
     */
    fun deleteLabsEntry(labTestName: String, index: Int) {
        if (mergedLabsList.isNotEmpty()) {
            mergedLabsList.removeAt(index)
            chosenLabPackagesList.remove(labTestName)
            chosenTestsList.remove(labTestName)
        }
        checkPlan(false)
    }

    /**
     * Removes one imaging study by index when the list has any, then redraws the editable plan.
     */
    fun deleteImagingEntry(index: Int) {
        if (chosenImagingList.isNotEmpty()) {
            chosenImagingList.removeAt(index)
        }
        checkPlan(false)
    }
}
