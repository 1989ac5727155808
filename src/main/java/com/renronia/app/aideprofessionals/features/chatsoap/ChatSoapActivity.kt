/*
 * Collects a patient record for one chat consultation and submits it. The record's parts are kept
 * in mutable fields: patient name and age, assessment entries, plan items (medications, labs,
 * imaging, advice), a follow-up choice and an optional medical certificate. The fields are seeded
 * from the launching intent and filled from child editor screens started with
 * startActivityForResult; onActivityResult copies each result back and calls a Show or Hide method
 * that redraws the matching card. CheckForSubmission reveals Submit only once the required parts
 * exist, and it runs after several Show methods and on every resume. Submit posts a ChatSoapBody
 * through the Rx API, and endConversation separately sends an AppSync GraphQL mutation for the
 * conversation id.
 */
package com.renronia.app.aideprofessionals.features.chatsoap

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.renronia.app.aideprofessionals.EndConversationMutation
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.api.AideProApi
import com.renronia.app.aideprofessionals.api.AideRxService
import com.renronia.app.aideprofessionals.data.Constants
import com.renronia.app.aideprofessionals.data.models.chatsoap.ChatAssessment
import com.renronia.app.aideprofessionals.data.models.chatsoap.ChatMedicines
import com.renronia.app.aideprofessionals.data.models.chatsoap.ChatSoapBody
import com.renronia.app.aideprofessionals.data.models.chatsoap.MedicalCertificate
import com.renronia.app.aideprofessionals.data.models.chatsoap.PostMedicactions
import com.renronia.app.aideprofessionals.data.models.chatsoap.PostPlan
import com.renronia.app.aideprofessionals.data.response_bodies.GetAvatarResponse
import com.renronia.app.aideprofessionals.helper.GlideApp
import com.renronia.app.aideprofessionals.helper.formatter.DateFormatter
import com.renronia.app.aideprofessionals.ui.reschedule.CurrentDayDecorator
import com.renronia.app.aideprofessionals.ui.reschedule.DisablePastDaysDecorator
import com.amazonaws.mobile.config.AWSConfiguration
import com.amazonaws.mobileconnectors.appsync.AWSAppSyncClient
import com.amazonaws.mobileconnectors.appsync.sigv4.BasicCognitoUserPoolsAuthProvider
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool
import com.apollographql.apollo.GraphQLCall
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.exception.ApolloException
import com.google.gson.Gson
import com.prolificinteractive.materialcalendarview.MaterialCalendarView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import org.threeten.bp.LocalDate

/**
 * Editors exchange data with this screen only through Bundles: each launch packs the current
 * lists, and each result is matched by its Constants request code. The Delete and Select methods
 * take list indexes, and the adapters are given this activity.
 */
class ChatSoapActivity : AppCompatActivity() {
    /**
     * Set in onCreate before any listener can fire. The follow-up dialog and the failure toast use
     * it.
     */
    private lateinit var mContext: Context;

    /**
     * Both values must be non-empty for the patient card to count as done and for Submit to
     * appear. They stay empty until ChatSoapPatientActivity returns a name and an age.
     */
    var strPatientName = ""
    var strPatientAge = ""

    /**
     * Built from the three parallel lists below. Position x in each list describes the same entry,
     * and DeleteAssessmentEntry removes the same index from all four so they stay aligned.
     */
    var assessment: MutableList<ChatAssessment> = mutableListOf()
    var assessmentType: MutableList<String> = mutableListOf()
    var assessmentDiagnosis: MutableList<String> = mutableListOf()
    var assessmentNotes: MutableList<String> = mutableListOf()

    /**
     * Holds the prescriptions as returned by the medication editors and is the only source read at
     * submit time. The meds lists that follow are only cleared here.
     */
    var medications: MutableList<ChatMedicines> = mutableListOf()
    var medsName: MutableList<String> = mutableListOf()
    var medsDose1: MutableList<String> = mutableListOf()
    var medsDose2: MutableList<String> = mutableListOf()
    var medsDose3: MutableList<String> = mutableListOf()
    var medsFrequency: MutableList<String> = mutableListOf()
    var medsDuration1: MutableList<String> = mutableListOf()
    var medsDuration2: MutableList<String> = mutableListOf()
    var medsInstruction: MutableList<String> = mutableListOf()

    /**
     * Lab and imaging requests, as plain strings. Both are sent inside PostPlan when the record is
     * posted.
     */
    var planLabs: MutableList<String> = mutableListOf()
    var planImaging: MutableList<String> = mutableListOf()

    /**
     * With no follow-up, followUp is false and followUpDate holds "0001-01-01". The dialog's
     * Submit sets followUp to true and a yyyy-MM-dd date. That format must hold, because the
     * dialog parses this string again with the same pattern.
     */
    var followUp = false
    var followUpDate: String? = "0001-01-01"
    /**
     * Is "" when the full plan editor is opened and "Single" when a lone medication, lab or
     * imaging editor is opened. In onActivityResult, a key missing from a CHAT_PLAN result clears
     * its list only when this is "". A single-item editor that returns just its own key therefore
     * leaves the other plan lists untouched.
     */
    var strOperation = ""
    var strAdvice = ""
    /**
     * Mirrors strAdvice as a one-item list so the advice card can use a list adapter. Advice is
     * replaced whole, never appended, and DeleteAdditionalRequest clears both.
     */
    var planAdvice: MutableList<String> = mutableListOf()

    /**
     * These ids come from intent extras and are copied into the posted body. strConvoID is read
     * only by endConversation.
     */
    var strUserID = ""
    var strMPID = ""
    var strProfileID = ""
    var strProfileName = ""
    /**
     * Filled from the "reason" extra. Its first item is shown on screen and passed as
     * "init_reason" to the certificate editor.
     */
    var strReason: MutableList<String> = mutableListOf()
    var strRequestID = ""
    var strConvoID = ""


    var strAvatarID = ""
    /**
     * Both clients come from AideRxService.proApi, and the !! throws while the class is being
     * built if that client is still null.
     */
    val apiMp: AideProApi = AideRxService.proApi!!
    val apiPro: AideProApi = AideRxService.proApi!!
    /**
     * Holds the Rx subscriptions for the avatar load and the record post.
     */
    val cd = CompositeDisposable()
    /**
     * Assigned at the start of onCreate, because the avatar request later in onCreate uses it.
     */
    private lateinit var apiCommon: AideProApi
    var dialogbar: AlertDialog? = null

    /**
     * Stays null until MedicalCertificateActivity returns one. When medcertRequest is "Yes",
     * Submit stays hidden while this is null.
     */
    var medicalCertificate: MedicalCertificate? = null
    var medcertRequest: String? = "No"
    /**
     * dateCreated comes from the intent and is passed to the certificate editor. diagnosis is only
     * logged.
     */
    var dateCreated: String? = null
    var diagnosis: String? = null

    /**
     * Runs the Submit check again each time the screen returns to the front. The call is posted
     * 200 ms later on the main looper, so it runs after this callback returns and sees the fields
     * that onActivityResult has just updated.
     */
    override fun onResume() {
        super.onResume()
        println("ON RESUME HAS BEEN CALLED")
        Handler(Looper.getMainLooper()).postDelayed({ CheckForSubmission() }, 200)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_soap)
        // The !! throws here if the common API client is null.
        apiCommon = AideRxService.commonApi!!

        val toolbar = findViewById<Toolbar>(R.id.app_bar)
        val btnSubmit = findViewById<Button>(R.id.btnSubmit)
        // Submit starts hidden, and CheckForSubmission is the only code that shows it.
        btnSubmit.visibility = View.GONE
        toolbar.title = "Patient Record"

        setSupportActionBar(toolbar)

        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
        }
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        this.mContext = this

        // With all fields still empty, each Hide call takes its empty branch: gray check,
        // collapsed body and hidden arrow.
        HidePatientInformation()
        HideAssessment()
        HidePlan()
        hideMedicalCertificate()

        val startIntent: Intent = this.intent
        // Each extra is read only when its key is present. Without any extras, the ids stay "" and
        // no avatar request is made.
        if (startIntent.extras != null) {
            if (startIntent.extras!!.containsKey("user_id")) {
                strUserID = startIntent.extras!!.getString("user_id") as String
                println("XOXO : $strUserID")
            }
            if (startIntent.extras!!.containsKey("profile_id")) {
                strProfileID = startIntent.extras!!.getString("profile_id") as String
                println("XOXO : $strProfileID")
            }
            if (startIntent.extras!!.containsKey("avatar_id")) {
                strAvatarID = startIntent.extras!!.getString("avatar_id") as String
            }
            if (startIntent.extras!!.containsKey("profile_name")) {
                strProfileName = startIntent.extras!!.getString("profile_name") as String
                val showName: TextView = findViewById(R.id.txtPrimaryUser)
                showName.text = strProfileName
            }
            if (startIntent.extras!!.containsKey("mp_id")) {
                strMPID = startIntent.extras!!.getString("mp_id") as String
                println("XOXO : $strMPID")
            }
            if (startIntent.extras!!.containsKey("request_id")) {
                strRequestID = startIntent.extras!!.getString("request_id") as String
                println("XOXO : $strRequestID")
            }
            if (startIntent.extras!!.containsKey("convo_id")) {
                strConvoID = startIntent.extras!!.getString("convo_id") as String
                println("XOXO : $strConvoID")
            }
            if (startIntent.extras!!.containsKey("reason")) {
                strReason = startIntent.extras!!.getStringArrayList("reason") as MutableList<String>
                val showReason: TextView = findViewById(R.id.lblReason)
                // Shows only the first reason in the list.
                showReason.text = strReason[0]
            }

            // Only a "Yes" in any letter case shows the certificate card and makes a certificate
            // required. Any other value, or a missing key, is normalized to "No". For example,
            // "yes" keeps the card, while "maybe" becomes "No".
            if (startIntent.extras!!.containsKey("need_med_cert")) {
                medcertRequest = startIntent.extras!!.getString("need_med_cert", "No") as String
                dateCreated = startIntent.extras!!.getString("date_created", "") as String
                if (medcertRequest.equals("Yes", true)) {
                    findViewById<RelativeLayout>(R.id.layoutMedicalCertificate).visibility =
                        View.VISIBLE
                } else {
                    medcertRequest = "No"
                }
                Log.e("med_cert", "medcertrequest $medcertRequest\n" +
                        "date $dateCreated\ndiagnosis $diagnosis")
            } else {
                medcertRequest = "No"
            }
            // Fetches the avatar URL on the IO scheduler and loads it with Glide on the main
            // thread. A failure is only printed, so the default image stays.
            cd.add(apiCommon.getAvatarUrl(strAvatarID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response: GetAvatarResponse ->
                    GlideApp.with(this)
                        .load(response.payload!!.url)
                        .into(findViewById<ImageView>(R.id.imgProfile))
                }, { error: Throwable ->
                    error.printStackTrace()
                }))
        }

        // The follow-up card is shown in every case.
        findViewById<RelativeLayout>(R.id.layoutFollowUp).visibility = View.VISIBLE

        // Opens the date dialog on every tap, even when a follow-up date is already set, so the
        // date can be changed.
        findViewById<RadioButton>(R.id.rb_followUp).setOnClickListener{
            //showing datepicker
            showDialogFollowUpEConsult()
        }
        // Only "no follow-up" is handled here: it resets the flag, the date and the radio label.
        // Choosing a follow-up is committed by the dialog's Submit instead.
        findViewById<RadioGroup>(R.id.rg_followUp).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_noFollowUp -> {
                    followUp = false
                    followUpDate = "0001-01-01"
                    findViewById<RadioButton>(R.id.rb_followUp).text = mContext.getString(R.string.select_date)
                }
            }
        }

        findViewById<RelativeLayout>(R.id.layoutMedicalCertificate).setOnClickListener {
            // Sends the certificate editor the entered patient name, or the profile name when none
            // was entered. It also sends any certificate to edit, the creation date when
            // non-empty, the current diagnoses and the first reason.
            val intent = Intent(this, MedicalCertificateActivity::class.java)
            val bundle = Bundle()
            if (strPatientName != ""){
                bundle.putString("patient_name", strPatientName)
            }else{
                bundle.putString("patient_name", strProfileName)
            }
            if (medicalCertificate != null){
                bundle.putParcelable("medical_certificate", medicalCertificate)
            }
            if (dateCreated?.isNullOrEmpty() == false){
                bundle.putString("date_created", dateCreated)
            }
            // The cast holds because these lists are ArrayList instances, both from mutableListOf
            // on the JVM and from the bundle results that replace them.
            bundle.putStringArrayList("diagnosis", assessmentDiagnosis as ArrayList<String>)
            bundle.putString("init_reason", strReason[0])
            intent.putExtras(bundle)
            startActivityForResult(intent, Constants.CHAT_MEDICAL_CERTIFICATE)
            overridePendingTransition(R.anim.transition_in, R.anim.transition_out)
        }

        findViewById<RelativeLayout>(R.id.layoutPatientInformation).setOnClickListener {
            // The patient editor is prefilled only when both name and age are already set.
            // Otherwise it opens blank.
            val intent = Intent(this, ChatSoapPatientActivity::class.java)

            if (strPatientName != "" && strPatientAge != "") {
                val bundle = Bundle()
                bundle.putString("patient_name", strPatientName)
                bundle.putString("patient_age", strPatientAge)
                intent.putExtras(bundle)
            }

            startActivityForResult(intent, Constants.CHAT_PATIENT)
            overridePendingTransition(R.anim.transition_in, R.anim.transition_out)
        }

        // HidePatientInformation acts as a toggle once data exists, so this button collapses or
        // expands the card.
        findViewById<Button>(R.id.btnDropPatient).setOnClickListener {
            HidePatientInformation()
        }

        //Assessment
        findViewById<Button>(R.id.btnAddMoreAssessment).setOnClickListener {
            // The add button and the card body open the same editor. When any entry exists, all
            // three parallel lists are passed, and the editor returns the full set that replaces
            // them.
            val intent = Intent(this, ChatSoapAssessmentActivity::class.java)

            if (assessment.isNotEmpty()) {
                val bundle = Bundle()
                bundle.putStringArrayList("type", assessmentType as ArrayList<String>)
                bundle.putStringArrayList("diagnosis", assessmentDiagnosis as ArrayList<String>)
                bundle.putStringArrayList("notes", assessmentNotes as ArrayList<String>)
                intent.putExtras(bundle)
            }

            startActivityForResult(intent, Constants.CHAT_ASSESSMENT)
            overridePendingTransition(R.anim.transition_in, R.anim.transition_out)
        }

        findViewById<RelativeLayout>(R.id.layoutAssessment).setOnClickListener {
            val intent = Intent(this, ChatSoapAssessmentActivity::class.java)

            if (assessment.isNotEmpty()) {
                val bundle = Bundle()
                bundle.putStringArrayList("type", assessmentType as ArrayList<String>)
                bundle.putStringArrayList("diagnosis", assessmentDiagnosis as ArrayList<String>)
                bundle.putStringArrayList("notes", assessmentNotes as ArrayList<String>)
                intent.putExtras(bundle)
            }

            startActivityForResult(intent, Constants.CHAT_ASSESSMENT)
            overridePendingTransition(R.anim.transition_in, R.anim.transition_out)
        }

        // Toggles the assessment card; see HideAssessment.
        findViewById<Button>(R.id.btnDropAssessment).setOnClickListener {
            HideAssessment()
        }

        findViewById<RelativeLayout>(R.id.layoutPlan).setOnClickListener {
            // Full plan editor: resetting strOperation lets keys missing from its result clear the
            // matching lists. "update_on_back" is "Yes" when any medication, lab or imaging item
            // already exists.
            strOperation = ""
            val intent = Intent(this, ChatSoapPlanActivity::class.java)
            val bundle = Bundle()
            if (medications.isNotEmpty() || planLabs.isNotEmpty() || planImaging.isNotEmpty()) {
                bundle.putString("update_on_back", "Yes")
            }
            bundle.putParcelableArrayList("prescriptions", medications as ArrayList<ChatMedicines>)
            bundle.putStringArrayList("labs", planLabs as ArrayList<String>)
            bundle.putStringArrayList("imaging", planImaging as ArrayList<String>)
            bundle.putString("advice", strAdvice)
            intent.putExtras(bundle)
            startActivityForResult(intent, Constants.CHAT_PLAN)
            overridePendingTransition(R.anim.transition_in, R.anim.transition_out)
        }

        findViewById<Button>(R.id.btnDropPlan).setOnClickListener {
            HidePlan()
        }

        findViewById<Button>(R.id.btnAddMoreMedication).setOnClickListener {
            // Opens only the medication editor in "PLAN" origin with the current list. "Single"
            // protects labs and imaging from being cleared when its result arrives.
            strOperation = "Single"
            val intent = Intent(this, ChatPrescriptionV2Activity::class.java)
            val bundle = Bundle()
            bundle.putString("origin", "PLAN")
            bundle.putParcelableArrayList("prescriptions", medications as ArrayList<ChatMedicines>)
            intent.putExtras(bundle)
            startActivityForResult(intent, Constants.CHAT_PLAN)
            overridePendingTransition(R.anim.transition_in, R.anim.transition_out)
        }

        findViewById<Button>(R.id.btnAddMoreLaboratory).setOnClickListener {
            // One editor class serves both labs and imaging, chosen by "mode". The existing list
            // is sent only when it is non-empty.
            strOperation = "Single"
            val intent = Intent(this, ChatSoapPlanLaboratoryActivity::class.java)
            val bundle = Bundle()
            bundle.putString("origin", "PLAN")
            bundle.putString("mode", "labs")
            if (planLabs.isNotEmpty()) {
                bundle.putStringArrayList("labs", planLabs as ArrayList<String>)
            }
            intent.putExtras(bundle)
            startActivityForResult(intent, Constants.CHAT_PLAN)
            overridePendingTransition(R.anim.transition_in, R.anim.transition_out)
        }

        findViewById<Button>(R.id.btnAddMoreImaging).setOnClickListener {
            // Same editor in imaging mode. The result carries the "imaging" key.
            strOperation = "Single"
            val intent = Intent(this, ChatSoapPlanLaboratoryActivity::class.java)
            val bundle = Bundle()
            bundle.putString("origin", "PLAN")
            bundle.putString("mode", "imaging")
            if (planImaging.isNotEmpty()) {
                bundle.putStringArrayList("imaging", planImaging as ArrayList<String>)
            }
            intent.putExtras(bundle)
            startActivityForResult(intent, Constants.CHAT_PLAN)
            overridePendingTransition(R.anim.transition_in, R.anim.transition_out)
        }

        findViewById<Button>(R.id.btnAddMoreAdvice).setOnClickListener {
            // Same launch as tapping the plan card, so advice is edited inside the full plan
            // editor.
            strOperation = ""
            val intent = Intent(this, ChatSoapPlanActivity::class.java)
            val bundle = Bundle()
            if (medications.isNotEmpty() || planLabs.isNotEmpty() || planImaging.isNotEmpty()) {
                bundle.putString("update_on_back", "Yes")
            }
            bundle.putParcelableArrayList("prescriptions", medications as ArrayList<ChatMedicines>)
            bundle.putStringArrayList("labs", planLabs as ArrayList<String>)
            bundle.putStringArrayList("imaging", planImaging as ArrayList<String>)
            bundle.putString("advice", strAdvice)
            intent.putExtras(bundle)
            startActivityForResult(intent, Constants.CHAT_PLAN)
            overridePendingTransition(R.anim.transition_in, R.anim.transition_out)
        }

        findViewById<Button>(R.id.btnAddMorePlans).setOnClickListener {
            // Also the same full plan editor launch as the plan card.
            strOperation = ""
            val intent = Intent(this, ChatSoapPlanActivity::class.java)
            val bundle = Bundle()
            if (medications.isNotEmpty() || planLabs.isNotEmpty() || planImaging.isNotEmpty()) {
                bundle.putString("update_on_back", "Yes")
            }
            bundle.putParcelableArrayList("prescriptions", medications as ArrayList<ChatMedicines>)
            bundle.putStringArrayList("labs", planLabs as ArrayList<String>)
            bundle.putStringArrayList("imaging", planImaging as ArrayList<String>)
            bundle.putString("advice", strAdvice)
            intent.putExtras(bundle)
            startActivityForResult(intent, Constants.CHAT_PLAN)
            overridePendingTransition(R.anim.transition_in, R.anim.transition_out)
        }

        findViewById<Button>(R.id.btnSubmit).setOnClickListener {
            // Builds and posts the whole record; see updateRequestChatStatus.
            updateRequestChatStatus("Completed")
        }
    }

    /**
     * Shows a calendar dialog for the follow-up date. A chosen day takes effect only when Submit
     * is pressed.
     */
    private fun showDialogFollowUpEConsult() {
        val view = LayoutInflater.from(mContext)
            .inflate(R.layout.dialog_follow_up_consult, null)
        val builder = AlertDialog.Builder(mContext, R.style.DialogTheme)
            .setView(view)

        var disabledDaySaturday: String = "0"
        var disabledDaySunday: String = "0"
        var disabledDayHoliday: String = "0"
        var selectedDate: String = ""

        // Both decorators are added to the same calendar before it is shown.
        val decorator = DisablePastDaysDecorator(this)
        val currentDateDecorator = CurrentDayDecorator(this)
        view.findViewById<MaterialCalendarView>(R.id.mcv_followUp).addDecorator(decorator)
        view.findViewById<MaterialCalendarView>(R.id.mcv_followUp).addDecorator(currentDateDecorator)

        // Preselects the stored date. Calendar months are zero-based and LocalDate months are
        // one-based, hence the +1: March is 2 in Calendar and 3 in LocalDate. Because the default
        // "0001-01-01" is non-empty, this also runs when no follow-up has been chosen.
        if (!followUpDate.isNullOrEmpty()) {
            val sdfFollowUpDate = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            val followUp = sdfFollowUpDate.parse(followUpDate)
            val cal = Calendar.getInstance()
            cal.time = followUp
            val date = LocalDate.of(cal[Calendar.YEAR], cal[Calendar.MONTH] + 1, cal[Calendar.DATE])
            view.findViewById<MaterialCalendarView>(R.id.mcv_followUp).setSelectedDate(date)
        }

        // Keeps the picked day as yyyy-MM-dd for the Submit button
        view.findViewById<MaterialCalendarView>(R.id.mcv_followUp).setOnDateChangedListener { _, date, _ ->
            selectedDate = date.date.toString()
        }
        // Commits the picked date and marks follow-up as set. The radio label then shows the date
        // in the app's birth-date format. If no day was tapped, the stored choice is kept.
        builder.setPositiveButton("Submit") { _, _ ->
            if (selectedDate.isEmpty()) return@setPositiveButton
            followUpDate = selectedDate
            followUp = true
            // The stored yyyy-MM-dd text is parsed back into a Date so it can be shown in the
            // birth-date display format.
            val conDate = SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(followUpDate)
            findViewById<RadioButton>(R.id.rb_followUp).text =
                DateFormatter.birthDateFormat.format(conDate)
        }
        // Dismisses without saving. "No follow-up" is re-checked only when followUpDate is null or
        // empty; with the default value the radio selection stays as it was.
        builder.setNeutralButton("Cancel") { dialogInterface, _ ->
            dialogInterface.dismiss()
            if (followUpDate.isNullOrEmpty()) {
                findViewById<RadioButton>(R.id.rb_noFollowUp).apply {
                    isChecked = true
                }
            }
        }
        builder.show()
    }

    /**
     * Gray check: no certificate has been returned yet.
     */
    private fun hideMedicalCertificate() {
        findViewById<ImageView>(R.id.imgMedicalCertificate).setImageResource(R.drawable.icon_check_gray)
    }

    /**
     * Green check, set once a certificate comes back from its editor.
     */
    private fun showMedicalCertificate() {
        findViewById<ImageView>(R.id.imgMedicalCertificate).setImageResource(R.drawable.icon_check_green)
    }

    /**
     * Handles only RESULT_OK results, matched by request code. CHAT_PLAN results may come from the
     * full plan editor, the medication editor or the lab/imaging editor, so each plan key is
     * checked on its own.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        val bundle = data?.extras

        if (requestCode == Constants.CHAT_PATIENT && resultCode == Activity.RESULT_OK) {
            // Both name and age must be present, or the result is ignored.
            if (bundle?.getString("patient_name") != null && bundle.getString("patient_age") != null) {
                strPatientName = bundle.getString("patient_name")!!
                strPatientAge = bundle.getString("patient_age")!!
                ShowPatientInformation()
            }
        }
        else if (requestCode == Constants.CHAT_ASSESSMENT && resultCode == Activity.RESULT_OK) {
            // A result whose diagnosis list is empty leaves the existing assessment unchanged.
            if (bundle?.getStringArrayList("diagnosis")?.isNotEmpty()!!) {
                assessmentType = bundle.getStringArrayList("type")!!
                assessmentDiagnosis = bundle.getStringArrayList("diagnosis")!!
                assessmentNotes = bundle.getStringArrayList("notes")!!

                // Rebuilds the entries from the three lists by index. With two diagnoses, x runs
                // over 0 and 1 and reads type[x] and notes[x], so those lists must be at least as
                // long as the diagnosis list.
                assessment.clear()

                for (x in 0..(assessmentDiagnosis.size - 1)) {
                    assessment.add(ChatAssessment(assessmentType[x], assessmentDiagnosis[x], assessmentNotes[x]))
                }

                ShowAssessment()
            }
        }
        else if (requestCode == Constants.CHAT_PLAN && resultCode == Activity.RESULT_OK) {
            // Three cases for labs: a non-empty list replaces planLabs; an empty list changes
            // nothing; a missing key clears labs only after a full-plan launch. Example: after
            // btnAddMoreLaboratory, strOperation is "Single", so the missing "prescriptions" and
            // "imaging" keys leave those lists as they were.
            if (bundle!!.containsKey("labs")) {
                val labs = bundle.getStringArrayList("labs")
                if (labs!!.isNotEmpty()) {
                    planLabs = labs
                    ShowLaboratoryRequest()
                }
            } else {
                if (strOperation == "") {
                    planLabs.clear()
                    HideLaboratoryRequest()
                }
            }

            // Imaging follows the same three-way rule as labs.
            if (bundle.containsKey("imaging")) {
                val imaging = bundle.getStringArrayList("imaging")
                if (imaging!!.isNotEmpty()) {
                    planImaging = imaging
                    ShowImagingRequest()
                }
            } else {
                if (strOperation == "") {
                    planImaging.clear()
                    HideImagingRequest()
                }
            }

            // Medications follow the same rule. Clearing also empties every meds list and hides
            // the medication section.
            if (bundle.containsKey("prescriptions")) {
                val prescriptions = bundle.getParcelableArrayList<ChatMedicines>("prescriptions")
                if (prescriptions!!.isNotEmpty()) {
                    medications = prescriptions
                    ShowMedicationsPrescriptions()
                }
            } else {
                if (strOperation == "") {
                    medications.clear()
                    medsName.clear()
                    medsDose1.clear()
                    medsDose2.clear()
                    medsDose3.clear()
                    medsFrequency.clear()
                    medsDuration1.clear()
                    medsDuration2.clear()
                    medsInstruction.clear()

                    HideMedicationsPrescription()
                }
            }

            // Only non-empty advice replaces the current text. A missing or empty "advice" keeps
            // what was there.
            if (bundle.containsKey("advice")) {
                val request = bundle.getString("advice")
                if (request!!.isNotEmpty()) {
                    strAdvice = bundle.getString("advice")!!

                    println("ADDITIONAL ADVICE : $strAdvice")

                    planAdvice.clear()
                    planAdvice.add(strAdvice)

                    ShowAdditionalAdvice()
                }
            }
        }
        else if (requestCode == Constants.CHAT_MEDICAL_CERTIFICATE && resultCode == Activity.RESULT_OK) {
            // A returned certificate is stored and its check turns green. Submit visibility is
            // then updated by the delayed check in onResume.
            if (bundle!!.containsKey("medical_certificate")) {
                medicalCertificate = bundle.getParcelable("medical_certificate")
                showMedicalCertificate()
            }
        }
    }

    /**
     * Fills in and expands the patient card. This method does not re-check Submit; the delayed
     * check in onResume does that after the result is handled.
     */
    fun ShowPatientInformation() {
        this.findViewById<TextView>(R.id.txtPatientName).setText(strPatientName)
        this.findViewById<TextView>(R.id.txtAge).setText(strPatientAge)
        this.findViewById<ImageView>(R.id.imgPatientInformation)
            .setImageResource(R.drawable.icon_check_green)
        this.findViewById<RelativeLayout>(R.id.layoutPatientDismissable).visibility = View.VISIBLE
        this.findViewById<ImageView>(R.id.imgDropPatientInformation).visibility = View.VISIBLE
    }

    /**
     * Once name and age exist, this toggles the card. A visible body collapses and the arrow turns
     * to 180°; a hidden body expands and the arrow turns to 360°. Without data, the card is reset
     * to a gray, collapsed and arrowless state.
     */
    fun HidePatientInformation() {
        if (strPatientName != "" && strPatientAge != "") {
            val view = this.findViewById<RelativeLayout>(R.id.layoutPatientDismissable)
            if (view.visibility == View.VISIBLE) {
                this.findViewById<ImageView>(R.id.imgPatientInformation)
                    .setImageResource(R.drawable.icon_check_green)
                view.visibility = View.GONE
                this.findViewById<ImageView>(R.id.imgDropPatientInformation).visibility =
                    View.VISIBLE
                this.findViewById<ImageView>(R.id.imgDropPatientInformation).animate()
                    .rotation(180F)
                    .start()
            } else {
                this.findViewById<ImageView>(R.id.imgPatientInformation)
                    .setImageResource(R.drawable.icon_check_green)
                view.visibility = View.VISIBLE
                this.findViewById<ImageView>(R.id.imgDropPatientInformation).visibility =
                    View.VISIBLE
                this.findViewById<ImageView>(R.id.imgDropPatientInformation).animate()
                    .rotation(360F)
                    .start()
            }
        } else {
            this.findViewById<ImageView>(R.id.imgPatientInformation)
                .setImageResource(R.drawable.icon_check_gray)
            this.findViewById<RelativeLayout>(R.id.layoutPatientDismissable).visibility = View.GONE
            this.findViewById<ImageView>(R.id.imgDropPatientInformation).visibility = View.GONE
        }
    }

    /**
     * Binds a new adapter to the live assessment list on each call. The card state follows whether
     * the list is empty, and Submit is then checked again.
     */
    fun ShowAssessment() {
        val recycler = this.findViewById<RecyclerView>(R.id.recyclerAssessment)
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = AdapterAssessment(assessment, this)
        if (assessment.isNotEmpty()) {
            this.findViewById<ImageView>(R.id.imgAssessment)
                .setImageResource(R.drawable.icon_check_green)
            this.findViewById<RelativeLayout>(R.id.layoutAssessmentDismissable).visibility =
                View.VISIBLE
            this.findViewById<ImageView>(R.id.imgDropAssessment).visibility = View.VISIBLE
        } else {
            this.findViewById<ImageView>(R.id.imgAssessment).setImageResource(R.drawable.icon_check_gray)
            this.findViewById<RelativeLayout>(R.id.layoutAssessmentDismissable).visibility =
                View.GONE
            this.findViewById<ImageView>(R.id.imgDropAssessment).visibility = View.GONE
        }
        CheckForSubmission()
    }

    /**
     * Same toggle as the patient card, keyed on whether any assessment entry exists.
     */
    fun HideAssessment() {
        if (assessment.isNotEmpty()) {
            val view = this.findViewById<RelativeLayout>(R.id.layoutAssessmentDismissable)
            if (view.visibility == View.VISIBLE) {
                this.findViewById<ImageView>(R.id.imgAssessment)
                    .setImageResource(R.drawable.icon_check_green)
                view.visibility = View.GONE
                this.findViewById<ImageView>(R.id.imgDropAssessment).visibility = View.VISIBLE
                this.findViewById<ImageView>(R.id.imgDropAssessment).animate()
                    .rotation(180F)
                    .start()
            } else {
                this.findViewById<ImageView>(R.id.imgAssessment)
                    .setImageResource(R.drawable.icon_check_green)
                view.visibility = View.VISIBLE
                this.findViewById<ImageView>(R.id.imgDropAssessment).visibility = View.VISIBLE
                this.findViewById<ImageView>(R.id.imgDropAssessment).animate()
                    .rotation(360F)
                    .start()
            }
        } else {
            this.findViewById<ImageView>(R.id.imgAssessment).setImageResource(R.drawable.icon_check_gray)
            this.findViewById<RelativeLayout>(R.id.layoutAssessmentDismissable).visibility =
                View.GONE
            this.findViewById<ImageView>(R.id.imgDropAssessment).visibility = View.GONE
        }
    }

    /**
     * When all four plan lists are empty, the plan card and every section inside it are hidden and
     * the check is gray. Otherwise the call only collapses or expands the card.
     */
    fun HidePlan() {
        if (planImaging.isEmpty() && planLabs.isEmpty() && medications.isEmpty() && planAdvice.isEmpty()) {
            this.findViewById<ImageView>(R.id.imgPlans).setImageResource(R.drawable.icon_check_gray)
            this.findViewById<RelativeLayout>(R.id.layoutPlanDismissable).visibility = View.GONE
            this.findViewById<ImageView>(R.id.imgDropPlans).visibility = View.GONE

            HideImagingRequest()
            HideLaboratoryRequest()
            HideMedicationsPrescription()
            HideAdditionalAdvice()
        } else {
            val view = this.findViewById<RelativeLayout>(R.id.layoutPlanDismissable)
            if (view.visibility == View.VISIBLE) {
                this.findViewById<ImageView>(R.id.imgPlans)
                    .setImageResource(R.drawable.icon_check_green)
                view.visibility = View.GONE
                this.findViewById<ImageView>(R.id.imgDropPlans).visibility = View.VISIBLE
                this.findViewById<ImageView>(R.id.imgDropPlans).animate()
                    .rotation(180F)
                    .start()
            } else {
                this.findViewById<ImageView>(R.id.imgPlans)
                    .setImageResource(R.drawable.icon_check_green)
                view.visibility = View.VISIBLE
                this.findViewById<ImageView>(R.id.imgDropPlans).visibility = View.VISIBLE
                this.findViewById<ImageView>(R.id.imgDropPlans).animate()
                    .rotation(360F)
                    .start()
            }
        }
    }

    /**
     * Submit needs a name, an age and at least one assessment entry. It also needs either
     * medcertRequest equal to "No", or "Yes" together with a returned certificate. Example: a
     * name, an age and one assessment with "Yes" and no certificate keeps the button hidden.
     */
    fun CheckForSubmission() {
        if (strPatientName != "" && strPatientAge != "" && assessment.isNotEmpty() &&
            (medcertRequest.equals("No", true) ||
                    (medcertRequest.equals("Yes", true) && medicalCertificate != null))
        ) {
            findViewById<Button>(R.id.btnSubmit).visibility = View.VISIBLE
        } else {
            findViewById<Button>(R.id.btnSubmit).visibility = View.GONE
        }
    }

    /**
     * Collapses the plan card when every plan list is empty. After the last lab is deleted,
     * ShowLaboratoryRequest first opens the card, and this call then hides it again.
     */
    fun CheckRequirements() {
        if (planImaging.isEmpty() && planLabs.isEmpty() && medications.isEmpty() && planAdvice.isEmpty()) {
            HidePlan()
        }
    }

    fun HideLaboratoryRequest() {
        val view = this.findViewById<RelativeLayout>(R.id.layoutLaboratory)
        view.visibility = View.GONE
    }

    /**
     * Expands the plan card and the lab section, then binds the lab list. With an empty list, only
     * the lab section is hidden again. The two checks run afterwards.
     */
    fun ShowLaboratoryRequest() {
        this.findViewById<ImageView>(R.id.imgPlans).setImageResource(R.drawable.icon_check_green)
        this.findViewById<RelativeLayout>(R.id.layoutPlanDismissable).visibility = View.VISIBLE
        this.findViewById<ImageView>(R.id.imgDropPlans).visibility = View.VISIBLE

        val section = this.findViewById<RelativeLayout>(R.id.layoutLaboratory)
        section.visibility = View.VISIBLE

        if (planLabs.isNotEmpty()) {
            val recycler = this.findViewById<RecyclerView>(R.id.recyclerLaboratory)
            recycler.layoutManager = LinearLayoutManager(this)
            recycler.adapter = AdapterPlanLaboratoryRequest(planLabs, this)
        } else {
            HideLaboratoryRequest()
        }
        CheckRequirements()
        CheckForSubmission()
    }

    fun HideImagingRequest() {
        val view = this.findViewById<RelativeLayout>(R.id.layoutImaging)
        view.visibility = View.GONE
    }

    /**
     * Same steps as ShowLaboratoryRequest, for the imaging list and section.
     */
    fun ShowImagingRequest() {
        this.findViewById<ImageView>(R.id.imgPlans).setImageResource(R.drawable.icon_check_green)
        this.findViewById<RelativeLayout>(R.id.layoutPlanDismissable).visibility = View.VISIBLE
        this.findViewById<ImageView>(R.id.imgDropPlans).visibility = View.VISIBLE

        val section = this.findViewById<RelativeLayout>(R.id.layoutImaging)
        section.visibility = View.VISIBLE

        if (planImaging.isNotEmpty()) {
            val recycler = this.findViewById<RecyclerView>(R.id.recyclerImaging)
            recycler.layoutManager = LinearLayoutManager(this)
            recycler.adapter = AdapterPlanImagingRequest(planImaging, this)
        } else {
            HideImagingRequest()
        }
        CheckRequirements()
        CheckForSubmission()
    }

    fun HideMedicationsPrescription() {
        val view = this.findViewById<RelativeLayout>(R.id.layoutMedications)
        view.visibility = View.GONE
    }

    /**
     * Same steps again, for the medication list and section.
     */
    fun ShowMedicationsPrescriptions() {
        this.findViewById<ImageView>(R.id.imgPlans).setImageResource(R.drawable.icon_check_green)
        this.findViewById<RelativeLayout>(R.id.layoutPlanDismissable).visibility = View.VISIBLE
        this.findViewById<ImageView>(R.id.imgDropPlans).visibility = View.VISIBLE

        val section = this.findViewById<RelativeLayout>(R.id.layoutMedications)
        section.visibility = View.VISIBLE

        if (medications.isNotEmpty()) {
            val recycler = this.findViewById<RecyclerView>(R.id.recyclerMedications)
            recycler.layoutManager = LinearLayoutManager(this)
            recycler.adapter = AdapterMedicationPrescription(medications, this)
        } else {
            HideMedicationsPrescription()
        }
        CheckRequirements()
        CheckForSubmission()
    }

    fun HideAdditionalAdvice() {
        val view = this.findViewById<RelativeLayout>(R.id.layoutAdvice)
        view.visibility = View.GONE
    }

    /**
     * Unlike the other plan sections, this does not run CheckRequirements or CheckForSubmission.
     * An empty advice list only hides its own section.
     */
    fun ShowAdditionalAdvice() {
        val view = this.findViewById<RelativeLayout>(R.id.layoutAdvice)
        view.visibility = View.VISIBLE

        this.findViewById<ImageView>(R.id.imgPlans).setImageResource(R.drawable.icon_check_green)
        this.findViewById<RelativeLayout>(R.id.layoutPlanDismissable).visibility = View.VISIBLE
        this.findViewById<ImageView>(R.id.imgDropPlans).visibility = View.VISIBLE

        if (planAdvice.isNotEmpty()) {
            val recycler = this.findViewById<RecyclerView>(R.id.recyclerAdvice)
            recycler.layoutManager = LinearLayoutManager(this)
            recycler.adapter = AdapterPlanAdvice(planAdvice, this)
        } else {
            HideAdditionalAdvice()
        }
    }

    /**
     * Removes the same index from all four lists so the parallel lists stay aligned. The index
     * must be in range for each list, or removeAt throws.
     */
    fun DeleteAssessmentEntry(index: Int) {
        println("ACTIVITY DELETE CALLED : " + index.toString())

        assessment.removeAt(index)
        assessmentDiagnosis.removeAt(index)
        assessmentType.removeAt(index)
        assessmentNotes.removeAt(index)

        ShowAssessment()
    }

    /**
     * Reopens the assessment editor with mode "Yes" and the tapped index, plus all three lists.
     * The editor's result replaces the whole assessment.
     */
    fun SelectAssessmentEntry(index: Int) {
        println("ACTIVITY SELECT CALLED")

        val intent = Intent(this, ChatSoapAssessmentActivity::class.java)

        if (assessment.isNotEmpty()) {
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
     * Empties the medication list and all the meds lists at once.
     */
    fun ClearMedicationsEntry() {
        medications.clear()
        medsName.clear()
        medsDose1.clear()
        medsDose2.clear()
        medsDose3.clear()
        medsFrequency.clear()
        medsDuration1.clear()
        medsDuration2.clear()
        medsInstruction.clear()
    }

    /**
     * Removes only from medications, then redraws the medication section and re-runs the checks.
     */
    fun DeleteMedicationsEntry(index: Int) {
        println("ACTIVITY DELETE CALLED : " + index.toString())

        medications.removeAt(index)

        ShowMedicationsPrescriptions()
    }

    /**
     * Opens the medication editor in "edit" mode at the given index. The list is passed only when
     * non-empty, and the result arrives as a CHAT_PLAN result.
     */
    fun SelectMedicationsEntry(index: Int) {
        println("ACTIVITY SELECT CALLED : " + index.toString())

        val intent = Intent(this, ChatPrescriptionV2Activity::class.java)
        val bundle = Bundle()
        bundle.putInt("index", index)
        bundle.putString("mode", "edit")
        bundle.putString("origin", "PLAN")
        if (medications.isNotEmpty()) {
            bundle.putParcelableArrayList(
                "prescriptions",
                medications as ArrayList<ChatMedicines>
            )
        }
        intent.putExtras(bundle)

        startActivityForResult(intent, Constants.CHAT_PLAN)
        overridePendingTransition(R.anim.transition_in, R.anim.transition_out)
    }

    /**
     * Removes one imaging request and redraws. Removing the last one hides the section.
     */
    fun DeleteImagingRequest(index: Int) {
        println("ACTIVITY DELETE CALLED : " + index.toString())

        planImaging.removeAt(index)

        ShowImagingRequest()
    }

    /**
     * Removes one lab request and redraws, with the same empty-list handling.
     */
    fun DeleteLabRequest(index: Int) {
        println("ACTIVITY DELETE CALLED : " + index.toString())

        planLabs.removeAt(index)

        ShowLaboratoryRequest()
    }

    /**
     * The index is not read: advice is a single entry, so both the text and its list are cleared.
     */
    fun DeleteAdditionalRequest(index: Int) {
        println("ACTIVITY DELETE CALLED : " + index.toString())

        planAdvice.clear()
        strAdvice = ""

        ShowAdditionalAdvice()
    }

    /**
     * Shows a non-cancelable progress dialog, converts the medications to the post format, then
     * posts the record. Success is handled by SoapUpdateConsumer and failure by the lambda below.
     */
    fun updateRequestChatStatus(status: String) {
        val dialog = ProgressDialog(this)
        dialog.setMessage("Saving patient record, completing consultation please wait...")
        dialog.setCancelable(false)
        dialog.show()

        // Each medication becomes one PostMedicactions, with its three dose parts joined by single
        // spaces. For example, "1", "tab" and "500mg" become "1 tab 500mg".
        val prescription = ArrayList<PostMedicactions>()

        for (i in medications) {
            medications.indexOf(i)
            prescription.add(
                PostMedicactions(
                    i.frequency,
                    i.duration1,
                    i.name,
                    "${i.dose1} ${i.dose2} ${i.dose3}",
                    i.instruction,
                    i.quantity
                )
            )
        }

        val postSoap = ChatSoapBody(
            strUserID,
            strMPID,
            strRequestID,
            strProfileID,
            strPatientName,
            strPatientAge,
            strAdvice,
            strReason,
            assessment,
            PostPlan(prescription, planLabs, planImaging),
            "",
            "",
            followUpDate,
            followUp,
            medicalCertificate,
            false,
            false
        )

        Log.e("followUp", "date $followUpDate")

        // Two text fields are sent as "" and the last two flags as false. Without a follow-up,
        // followUpDate goes out as "0001-01-01" with followUp false.
        cd.add(
            apiMp.postChatSoap(
                ChatSoapBody(
                    strUserID,
                    strMPID,
                    strRequestID,
                    strProfileID,
                    strPatientName,
                    strPatientAge,
                    strAdvice,
                    strReason,
                    assessment,
                    PostPlan(prescription, planLabs, planImaging),
                    "",
                    "",
                    followUpDate,
                    followUp,
                    medicalCertificate,
                    false,
                    false
                )
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                // On success SoapUpdateConsumer completes the request, ends the conversation and
                // closes the screen.
                .subscribe(SoapUpdateConsumer(this, dialog), Consumer { t: Throwable? ->
                    dialog.dismiss()
                    // On failure the dialog closes and a toast is shown. All entered data stays in
                    // the fields, so Submit can be pressed again.
                    Log.e("W-T","post soap failed", t)
                    Toast.makeText(mContext, "Failed to submit record.", Toast.LENGTH_SHORT).show()
                })
        )

        println("REQUEST ID : " + strRequestID)

    }

    /**
     * Builds a new AppSync client on each call from the app's AWS configuration, using Cognito
     * user-pool auth. It then sends EndConversationMutation for strConvoID.
     */
    fun endConversation() {
        val context: Context = this
        val awsConfiguration = AWSConfiguration(context)
        val cognitoUserPool = CognitoUserPool(context, awsConfiguration)
        val cognitoCachingCredentialsProvider =
            BasicCognitoUserPoolsAuthProvider(cognitoUserPool)

        val appSyncClient = AWSAppSyncClient.builder()
            .context(context)
            .awsConfiguration(awsConfiguration)
            .cognitoUserPoolsAuthProvider(cognitoCachingCredentialsProvider)
            .subscriptionsAutoReconnect(true)
            .build()

        val mutation = EndConversationMutation.builder().id(strConvoID).build()
        val graphqlCallback = object : GraphQLCall.Callback<EndConversationMutation.Data>() {
            override fun onResponse(response: Response<EndConversationMutation.Data>) {
                Log.i("endConversation", "conversation ended")
            }

            override fun onFailure(e: ApolloException) {
                Log.e("endConversation", "failed to end conversation", e)
            }
        }
        // The mutation is queued without blocking. Success and failure are only logged, so nothing
        // on screen depends on the result.
        appSyncClient.mutate(mutation).enqueue(graphqlCallback)
    }
}
