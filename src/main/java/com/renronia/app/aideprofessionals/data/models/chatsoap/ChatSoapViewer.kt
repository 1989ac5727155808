/*
 * Shows a read-only patient record for a finished consultation, built from a Request passed in the
 * launching Intent. onCreate reads that Request once and then walks its SOAP data section by
 * section: each section is filled through its own RecyclerView adapter when it has data, and
 * hidden when it does not. Document links (medical certificate, e-prescription, laboratory
 * request) open ChatSoapWebViewActivity with a "mode" label and a "url" extra. A tap on the
 * conversation row reopens the chat in one of two conversation screens, chosen from the request's
 * fields.
 */
package com.renronia.app.aideprofessionals.data.models.chatsoap

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.data.Constants
import com.renronia.app.aideprofessionals.data.models.Request
import com.renronia.app.aideprofessionals.data.models.soap.MedicationsPrescription
import com.renronia.app.aideprofessionals.features.chatsoap.AdapterAssessment
import com.renronia.app.aideprofessionals.features.chatsoap.AdapterPlanAdvice
import com.renronia.app.aideprofessionals.features.chatsoap.AdapterPlanImagingRequest
import com.renronia.app.aideprofessionals.features.chatsoap.AdapterPlanLaboratoryRequest
import com.renronia.app.aideprofessionals.features.chatsoap.ChatSoapWebViewActivity
import com.renronia.app.aideprofessionals.features.consultation.chat_v2.ConversationActivityV2
import com.renronia.app.aideprofessionals.features.consultation.conversation.ConversationActivity
import com.renronia.app.aideprofessionals.features.soap.plan.ChosenMedicineItemAdapter
import com.google.gson.Gson

class ChatSoapViewer : AppCompatActivity() {

    /**
     * Set once in onCreate before any view is bound; the click listeners below read it later, when
     * the user taps.
     */
    private lateinit var request: Request
    /**
     * This and the next four lists get one entry per prescription in the same loop, so their sizes
     * always match. Only the size of genericNameList is read afterwards, to decide whether the
     * medications section is shown.
     */
    private val genericNameList = mutableListOf<String>()
    private val dosageList = mutableListOf<String>()
    private val frequencyList = mutableListOf<String>()
    private val durationList = mutableListOf<String>()
    private val instructionList = mutableListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_soap_viewer)

        // The !! makes the Request extra a hard precondition: launching without Constants.REQUEST
        // throws a NullPointerException here, before any view is bound.
        request = intent?.getParcelableExtra<Request>(Constants.REQUEST)!!
        Log.d("chatSoap", "request id: " + request.id)


        val toolbar: Toolbar = findViewById(R.id.app_bar)
        toolbar.title = "Patient Record"
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }


        val labelViewConversation = findViewById<TextView>(R.id.labelViewConversation)
        labelViewConversation.visibility = View.VISIBLE

        val layoutConversation = findViewById<RelativeLayout>(R.id.layoutConversation)
        layoutConversation.visibility = View.VISIBLE

        val txtPatientName = findViewById<TextView>(R.id.txtPatientName)
        txtPatientName.text = request.soap?.patient_name

        val txtAge = findViewById<TextView>(R.id.txtAge)
        txtAge.text = request.soap?.patient_age

        // The "plans for patient" label is hidden only when all three of these are null or empty;
        // if any one has data, the label stays.
        if (request.soap?.diagnos_prescription.isNullOrEmpty()
            &&
            request.soap?.plan?.laboratory_request.isNullOrEmpty()
            &&
            request.soap?.plan?.new_prescriptions.isNullOrEmpty()
        ) {
            val labelPlansForPatient = findViewById<TextView>(R.id.labelPlansForPatient)
            labelPlansForPatient.visibility = View.GONE
        }

        val soapAssessment = request.soap?.new_assessment
        // A null or empty list hides both the label and the section.
        if (soapAssessment?.isNotEmpty() == true) {
            val recyclerAssessment = findViewById<RecyclerView>(R.id.recyclerAssessment)
            recyclerAssessment.layoutManager =
                LinearLayoutManager(this@ChatSoapViewer)
            val adapterAssessment =
                AdapterAssessment(
                    request.soap?.new_assessment as MutableList<ChatAssessment>,
                    this@ChatSoapViewer
                )
            recyclerAssessment.adapter = adapterAssessment
        } else {
            val labelAssessment = findViewById<TextView>(R.id.labelAssessment)
            labelAssessment.visibility = View.GONE

            val layoutAssessmentDismissable =
                findViewById<RelativeLayout>(R.id.layoutAssessmentDismissable)
            layoutAssessmentDismissable.visibility = View.GONE
        }

        // Both branches set the visibility explicitly, so the layout's default visibility does not
        // matter. The listener is attached only when a certificate URL exists.
        if (request.med_cert.isNullOrEmpty()) {
            val layoutMedicalCertificate =
                findViewById<RelativeLayout>(R.id.layoutMedicalCertificate)
            layoutMedicalCertificate.visibility = View.GONE
        } else {
            val layoutMedicalCertificate =
                findViewById<RelativeLayout>(R.id.layoutMedicalCertificate)
            layoutMedicalCertificate.visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.layoutMedicalCertificate).setOnClickListener {
                val intent = Intent(this@ChatSoapViewer, ChatSoapWebViewActivity::class.java)
                intent.putExtra("mode", "Medical Certificate")
                intent.putExtra("url", request.med_cert)
                startActivity(intent)
            }
        }

        findViewById<RelativeLayout>(R.id.layoutConversation).setOnClickListener {
            // The legacy screen is used only when chat_revamp is null or empty and the type is not
            // "VIDEO_CONSULT". For example, chat_revamp null with type "CHAT" opens
            // ConversationActivity, while type "VIDEO_CONSULT" always opens
            // ConversationActivityV2.
            val i = if (request.chat_revamp.isNullOrEmpty() &&
                !request.type.equals("VIDEO_CONSULT")
            ) {
                Intent(this@ChatSoapViewer, ConversationActivity::class.java)
            } else {
                Intent(this@ChatSoapViewer, ConversationActivityV2::class.java)
            }
            // Both screens get the same extras; is_done true and status carry the request's state
            // into the chat.
            i.putExtra("convo_id", request.conversation_id)
            i.putExtra("from", "consultation")
            i.putExtra("mp_accept", true)
            i.putExtra("status", request.status)
            i.putExtra("request_id", request.id)
            i.putExtra("is_done", true)
            startActivity(i)
        }

        //  IF E-PRESCRIPTION NOT EMPTY

        if (!request.soap?.e_prescription.isNullOrEmpty()) {
            val txtViewPrescription = findViewById<TextView>(R.id.txtViewPrescription)
            txtViewPrescription.visibility = View.VISIBLE
            findViewById<TextView>(R.id.txtViewPrescription).setOnClickListener {
                val intent = Intent(this@ChatSoapViewer, ChatSoapWebViewActivity::class.java)
                intent.putExtra("mode", "E-Prescription")
                intent.putExtra("url", request.soap?.e_prescription)
                startActivity(intent)
            }
        }

        //  IF LABORATORY REQUEST NOT EMPTY

        if (!request.soap?.diagnos_prescription.isNullOrEmpty()) {
            val txtViewLabPrescription = findViewById<TextView>(R.id.txtViewLabPrescription)
            txtViewLabPrescription.visibility = View.VISIBLE
            findViewById<TextView>(R.id.txtViewLabPrescription).setOnClickListener {
                val intent = Intent(this@ChatSoapViewer, ChatSoapWebViewActivity::class.java)
                intent.putExtra("mode", "Laboratory Request")
                intent.putExtra("url", request.soap?.diagnos_prescription)
                startActivity(intent)
            }
        }

        //  LAB REQUESTS

        val soapPlanLabRequest = request.soap?.plan?.laboratory_request
        // Same as the assessments: a null plan or list hides the section.
        if (soapPlanLabRequest?.isNotEmpty() == true) {
            val recyclerLaboratory = findViewById<RecyclerView>(R.id.recyclerLaboratory)
            recyclerLaboratory.layoutManager =
                LinearLayoutManager(this@ChatSoapViewer)
            val adapterPlanLaboratoryRequest =
                AdapterPlanLaboratoryRequest(
                    request.soap?.plan?.laboratory_request as MutableList<String>,
                    this@ChatSoapViewer
                )
            recyclerLaboratory.adapter = adapterPlanLaboratoryRequest
        } else {
            val layoutLaboratory = findViewById<RelativeLayout>(R.id.layoutLaboratory)
            layoutLaboratory.visibility = View.GONE
        }

        //  IMAGING REQUESTS

        val soapPlanImagingStudies = request.soap?.plan?.imaging_studies
        // Follows the same rule as the lab section: a null SOAP, plan or list, or an empty list,
        // hides the whole imaging layout.
        if (soapPlanImagingStudies?.isNotEmpty() == true) {
            val recyclerImaging = findViewById<RecyclerView>(R.id.recyclerImaging)
            recyclerImaging.layoutManager = LinearLayoutManager(this@ChatSoapViewer)
            val adapterPlanImagingRequest =
                AdapterPlanImagingRequest(
                    request.soap?.plan?.imaging_studies as MutableList<String>,
                    this@ChatSoapViewer
                )
            recyclerImaging.adapter = adapterPlanImagingRequest
        } else {
            val layoutImaging = findViewById<RelativeLayout>(R.id.layoutImaging)
            layoutImaging.visibility = View.GONE
        }

        //  PRESCRIPTIONS

        request.soap?.plan?.new_prescriptions?.let {
            for (i in it) {
                // A null field becomes "" rather than being skipped, so each prescription still
                // adds exactly one entry to each list.
                genericNameList.add(i.generic_name ?: "")
                dosageList.add(i.dosage ?: "")
                frequencyList.add(i.frequency ?: "")
                when {
                    // When there is an instruction, it is appended to the duration on a new line.
                    // For example, duration "7 days" and instruction "after meals" give "7
                    // days\nafter meals"; with no instruction, the entry is just "7 days".
                    i.instruction.isNullOrEmpty() -> {
                        durationList.add(i.duration ?: "")
                    }
                    else -> {
                        durationList.add(i.duration + "\n" + i.instruction)
                    }
                }
            }
        }

        // The list is non-empty only if new_prescriptions had at least one item, so the !!
        // assertions below hold in this branch. The adapter receives the original prescription
        // list, not the parallel string lists.
        if (genericNameList.isNotEmpty()) {
            val recyclerMedications = findViewById<RecyclerView>(R.id.recyclerMedications)
            recyclerMedications.layoutManager =
                LinearLayoutManager(this@ChatSoapViewer)
            mAdapter =
                ChosenMedicineItemAdapter(
                    request.soap!!.plan?.new_prescriptions!! as ArrayList<MedicationsPrescription>,
                    this@ChatSoapViewer
                )
            recyclerMedications.adapter = mAdapter
        } else {
            val layoutMedications = findViewById<RelativeLayout>(R.id.layoutMedications)
            layoutMedications.visibility = View.GONE
        }

        //  ADVICE
        val mDummyDoctorAdvice = mutableListOf<String>()
        // An empty string is skipped here and a null is skipped by let. In both cases the list
        // stays empty and the advice section is hidden.
        if (request.soap?.advice != "") {
            request.soap?.advice?.let { mDummyDoctorAdvice.add(it) }
        }


        if (mDummyDoctorAdvice.isNotEmpty()) {
            val recyclerAdvice = findViewById<RecyclerView>(R.id.recyclerAdvice)
            recyclerAdvice.layoutManager = LinearLayoutManager((this@ChatSoapViewer))
            val adapterPlanAdvice = AdapterPlanAdvice(mDummyDoctorAdvice, this@ChatSoapViewer)
            recyclerAdvice.adapter = adapterPlanAdvice
        } else {
            val layoutAdvice = findViewById<RelativeLayout>(R.id.layoutAdvice)
            layoutAdvice.visibility = View.GONE
        }


    }

    /**
     * Holds the medications adapter. It is assigned only when prescriptions exist and stays null
     * otherwise.
     */
    private var mAdapter: ChosenMedicineItemAdapter? = null

}
