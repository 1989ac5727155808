/*
 * Collects the treatment plan for a chat SOAP note: medication prescriptions, laboratory requests,
 * imaging requests and free-text advice. Starting data comes from the launching intent's extras.
 * Each list is edited in a separate activity started for a result, and onActivityResult routes the
 * returned list by request code. After any list changes, the matching Show method rebuilds that
 * section's RecyclerView and calls CheckRequirements, which decides whether the submit button is
 * visible. The back and submit buttons send the current plan back to the caller as the activity
 * result and finish.
 */
package com.renronia.app.aideprofessionals.features.chatsoap

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.data.Constants
import com.renronia.app.aideprofessionals.data.models.chatsoap.ChatMedicines

/**
 * The mutable fields below are shared by the click handlers, onActivityResult and the delete and
 * select methods. Those callers may replace a list object outright, so an adapter only sees the
 * new list once the matching Show method builds a fresh adapter.
 */
class ChatSoapPlanActivity : AppCompatActivity() {

    var planLabs: MutableList<String> = ArrayList()
    var planImaging: MutableList<String> = ArrayList()
    var medications: MutableList<ChatMedicines> = ArrayList()
    var medsName: MutableList<String> = ArrayList()
    var medsDose1: MutableList<String> = ArrayList()
    var medsDose2: MutableList<String> = ArrayList()
    var medsDose3: MutableList<String> = ArrayList()
    var medsFrequency: MutableList<String> = ArrayList()
    var medsDuration1: MutableList<String> = ArrayList()
    var medsDuration2: MutableList<String> = ArrayList()
    var medsInstruction: MutableList<String> = ArrayList()
    /**
     * Seeded from the "advice" extra and overwritten with the field's untrimmed text on submit.
     */
    var strAdvice: String = ""
    /**
     * Only the exact value "Yes" makes the back button return the current plan as a result.
     */
    var strUpdateOnBack: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_soap_plan)

        val btnSubmitPlan: Button = findViewById(R.id.btnSubmitPlan)
        // The submit button starts hidden. Only CheckRequirements makes it visible later.
        btnSubmitPlan.visibility = View.GONE
        // All three sections start hidden, so only the sections whose keys arrive in the extras
        // are shown below.
        HideMedicationsPrescription()
        HideLaboratoryRequest()
        HideImagingRequest()

        val intent = intent
        val bundle = intent.extras
        if (bundle != null) {
            // Every key is optional. A missing key leaves that field at its empty default.
            if (bundle.containsKey("update_on_back")) {
                strUpdateOnBack = bundle.getString("update_on_back")!!
            }
            if (bundle.containsKey("prescriptions")) {
                // The bundle's list replaces the field, and ShowMedicationsPrescriptions binds its
                // adapter to it, so later deletions act on this list.
                medications = bundle.getParcelableArrayList<ChatMedicines>("prescriptions")!!
                ShowMedicationsPrescriptions()
            }
            if (bundle.containsKey("labs")) {
                planLabs = bundle.getStringArrayList("labs")!!
                ShowLaboratoryRequest()
            }
            if (bundle.containsKey("imaging")) {
                planImaging = bundle.getStringArrayList("imaging")!!
                ShowImagingRequest()
            }
            if (bundle.containsKey("advice")) {
                strAdvice = bundle.getString("advice")!!
                val edtAdditionalAdvice: EditText = findViewById(R.id.edtAdditionalAdvice)
                // The advice is trimmed before display, so CheckRequirements runs only if
                // something other than whitespace arrived. For example, an advice of "  " leaves
                // the field empty and the button hidden.
                edtAdditionalAdvice.setText(strAdvice.trim())
                if (edtAdditionalAdvice.text.length > 0) {
                    CheckRequirements()
                }
            }
        }

        val layoutPrescription: RelativeLayout = findViewById(R.id.layoutMedicationsClick)
        // Tapping the section row does exactly what the add button below does: it opens the
        // prescription editor with the current medications.
        layoutPrescription.setOnClickListener {
            val prescriptionIntent = Intent(this@ChatSoapPlanActivity, ChatPrescriptionV2Activity::class.java)
            val prescriptionBundle = Bundle()
            // The whole current list is passed so the editor can work on it. Its reply comes back
            // through onActivityResult under CHAT_PLAN_MEDICATION.
            prescriptionBundle.putParcelableArrayList("prescriptions", medications as ArrayList<ChatMedicines>)
            prescriptionIntent.putExtras(prescriptionBundle)
            startActivityForResult(prescriptionIntent, Constants.CHAT_PLAN_MEDICATION)
            overridePendingTransition(R.anim.transition_in, R.anim.transition_out)
        }

        val btnAddMedication: Button = findViewById(R.id.btnAddMeds)
        btnAddMedication.setOnClickListener {
            val prescriptionIntent = Intent(this@ChatSoapPlanActivity, ChatPrescriptionV2Activity::class.java)
            val prescriptionBundle = Bundle()
            prescriptionBundle.putParcelableArrayList("prescriptions", medications as ArrayList<ChatMedicines>)
            prescriptionIntent.putExtras(prescriptionBundle)
            startActivityForResult(prescriptionIntent, Constants.CHAT_PLAN_MEDICATION)
            overridePendingTransition(R.anim.transition_in, R.anim.transition_out)
        }

        val layoutLaboratory: RelativeLayout = findViewById(R.id.layoutLaboratoryClick)
        layoutLaboratory.setOnClickListener {
            val laboratoryIntent = Intent(this@ChatSoapPlanActivity, ChatSoapPlanLaboratoryActivity::class.java)
            val laboratoryBundle = Bundle()
            // ChatSoapPlanLaboratoryActivity serves both labs and imaging, and "mode" tells it
            // which. The existing list is added only when it has entries, so a first visit carries
            // no "labs" key.
            laboratoryBundle.putString("mode", "labs")
            if (planLabs.isNotEmpty()) {
                laboratoryBundle.putStringArrayList("labs", planLabs as ArrayList<String>)
            }
            laboratoryIntent.putExtras(laboratoryBundle)
            startActivityForResult(laboratoryIntent, Constants.CHAT_PLAN_LABORATORY)
            overridePendingTransition(R.anim.transition_in, R.anim.transition_out)
        }

        val btnAddLabs: Button = findViewById(R.id.btnAddLabs)
        // Same launch as tapping the laboratory row above.
        btnAddLabs.setOnClickListener {
            val laboratoryIntent = Intent(this@ChatSoapPlanActivity, ChatSoapPlanLaboratoryActivity::class.java)
            val laboratoryBundle = Bundle()
            laboratoryBundle.putString("mode", "labs")
            if (planLabs.isNotEmpty()) {
                laboratoryBundle.putStringArrayList("labs", planLabs as ArrayList<String>)
            }
            laboratoryIntent.putExtras(laboratoryBundle)
            startActivityForResult(laboratoryIntent, Constants.CHAT_PLAN_LABORATORY)
            overridePendingTransition(R.anim.transition_in, R.anim.transition_out)
        }

        val layoutImaging: RelativeLayout = findViewById(R.id.layoutImagingClick)
        // Imaging uses the same activity with mode "imaging" and its own request code, so the
        // reply updates planImaging rather than planLabs.
        layoutImaging.setOnClickListener {
            val imagingIntent = Intent(this@ChatSoapPlanActivity, ChatSoapPlanLaboratoryActivity::class.java)
            val imagingBundle = Bundle()
            imagingBundle.putString("mode", "imaging")
            if (planImaging.isNotEmpty()) {
                imagingBundle.putStringArrayList("imaging", planImaging as ArrayList<String>)
            }
            imagingIntent.putExtras(imagingBundle)
            startActivityForResult(imagingIntent, Constants.CHAT_PLAN_IMAGING)
            overridePendingTransition(R.anim.transition_in, R.anim.transition_out)
        }

        val btnAddImaging: Button = findViewById(R.id.btnAddImaging)
        // Same launch as tapping the imaging row above.
        btnAddImaging.setOnClickListener {
            val imagingIntent = Intent(this@ChatSoapPlanActivity, ChatSoapPlanLaboratoryActivity::class.java)
            val imagingBundle = Bundle()
            imagingBundle.putString("mode", "imaging")
            if (planImaging.isNotEmpty()) {
                imagingBundle.putStringArrayList("imaging", planImaging as ArrayList<String>)
            }
            imagingIntent.putExtras(imagingBundle)
            startActivityForResult(imagingIntent, Constants.CHAT_PLAN_IMAGING)
            overridePendingTransition(R.anim.transition_in, R.anim.transition_out)
        }

        val btnPatientBack: Button = findViewById(R.id.btnBackPatient)
        btnPatientBack.setOnClickListener {
            // For any value other than "Yes", no result is set before finish. The caller then
            // receives Android's default RESULT_CANCELED with no data.
            if (strUpdateOnBack == "Yes") {
                val previousIntent = Intent(this@ChatSoapPlanActivity, ChatSoapActivity::class.java)
                val previousBundle = Bundle()
                // Only parts with content are written, so the caller sees a missing key instead of
                // an empty list or empty advice.
                if (medications.isNotEmpty()) {
                    previousBundle.putParcelableArrayList("prescriptions", medications as ArrayList<ChatMedicines>)
                }
                if (planLabs.isNotEmpty()) {
                    previousBundle.putStringArrayList("labs", planLabs as ArrayList<String>)
                }
                if (planImaging.isNotEmpty()) {
                    previousBundle.putStringArrayList("imaging", planImaging as ArrayList<String>)
                }
                val edtAdditionalAdvice: EditText = findViewById(R.id.edtAdditionalAdvice)
                if (edtAdditionalAdvice.text.toString().length > 0) {
                    previousBundle.putString("advice", edtAdditionalAdvice.text.toString())
                }
                previousIntent.putExtras(previousBundle)
                setResult(RESULT_OK, previousIntent)
            }

            // overridePendingTransition is called right after finish so this exit uses the back
            // animation.
            finish()
            overridePendingTransition(R.anim.no_animation, R.anim.transition_back)
        }

        val btnSubmit: Button = findViewById(R.id.btnSubmitPlan)
        // Unlike back, submit always returns RESULT_OK. It writes every list even when empty, plus
        // the advice exactly as typed.
        btnSubmit.setOnClickListener {
            val intentSubmit = Intent(this@ChatSoapPlanActivity, ChatSoapActivity::class.java)
            val submitBundle = Bundle()
            val edtAdditionalAdvice: EditText = findViewById(R.id.edtAdditionalAdvice)
            strAdvice = edtAdditionalAdvice.text.toString()
            submitBundle.putStringArrayList("imaging", planImaging as ArrayList<String>)
            submitBundle.putParcelableArrayList("prescriptions", medications as ArrayList<ChatMedicines>)
            submitBundle.putStringArrayList("labs", planLabs as ArrayList<String>)
            submitBundle.putStringArrayList("name", medsName as ArrayList<String>)
            submitBundle.putStringArrayList("dose1", medsDose1 as ArrayList<String>)
            submitBundle.putStringArrayList("dose2", medsDose2 as ArrayList<String>)
            submitBundle.putStringArrayList("dose3", medsDose3 as ArrayList<String>)
            submitBundle.putStringArrayList("frequency", medsFrequency as ArrayList<String>)
            submitBundle.putStringArrayList("duration1", medsDuration1 as ArrayList<String>)
            submitBundle.putStringArrayList("duration2", medsDuration2 as ArrayList<String>)
            submitBundle.putStringArrayList("instruction", medsInstruction as ArrayList<String>)
            submitBundle.putString("advice", strAdvice)
            intentSubmit.putExtras(submitBundle)
            setResult(RESULT_OK, intentSubmit)
            finish()
            overridePendingTransition(R.anim.no_animation, R.anim.transition_back)
        }

        val edtAdditionalAdvice: EditText = findViewById(R.id.edtAdditionalAdvice)
        // Only afterTextChanged does any work, re-running CheckRequirements whenever the field
        // holds at least one character.
        edtAdditionalAdvice.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

            override fun afterTextChanged(editable: Editable) {
                val edtAdditionalAdvice: EditText = findViewById(R.id.edtAdditionalAdvice)
                if (edtAdditionalAdvice.text.length > 0) {
                    CheckRequirements()
                }
            }
        })
    }

    /**
     * Hides the submit button only when there are no imaging requests, no labs, no medications and
     * no advice text. For example, zero imaging, zero labs, one medication and empty advice gives
     * a visible button.
     */
    fun CheckRequirements() {
        val edtAdditionalAdvice: EditText = findViewById(R.id.edtAdditionalAdvice)
        // A text length cannot be negative, so "<= 0" here means the field is empty.
        if (planImaging.isEmpty() && planLabs.isEmpty() && medications.isEmpty() && edtAdditionalAdvice.text.length <= 0) {
            val btnSubmitPlan: Button = findViewById(R.id.btnSubmitPlan)
            btnSubmitPlan.visibility = View.GONE
        } else {
            val btnSubmitPlan: Button = findViewById(R.id.btnSubmitPlan)
            btnSubmitPlan.visibility = View.VISIBLE
        }
    }

    fun HideLaboratoryRequest() {
        val layoutLaboratoryDisplay: RelativeLayout = findViewById(R.id.layoutLaboratoryDisplay)
        layoutLaboratoryDisplay.visibility = View.GONE
    }

    /**
     * Sets the section visible first, then hides it again if planLabs is empty, so the section
     * ends up visible only while it has entries. Each call builds a new layout manager and adapter
     * on the current list and finishes with CheckRequirements.
     */
    fun ShowLaboratoryRequest() {
        val layoutLaboratoryDisplay: RelativeLayout = findViewById(R.id.layoutLaboratoryDisplay)
        layoutLaboratoryDisplay.visibility = View.VISIBLE
        if (planLabs.isNotEmpty()) {
            val recyclerLabs: RecyclerView = findViewById(R.id.recyclerLabs)
            recyclerLabs.layoutManager = LinearLayoutManager(this)
            val adapter = AdapterLaboratoryRequest(planLabs, this)
            recyclerLabs.adapter = adapter
        } else {
            HideLaboratoryRequest()
        }
        CheckRequirements()
    }

    fun HideImagingRequest() {
        val layoutImagingDisplay: RelativeLayout = findViewById(R.id.layoutImagingDisplay)
        layoutImagingDisplay.visibility = View.GONE
    }

    /**
     * Same pattern as ShowLaboratoryRequest, applied to planImaging and its own section.
     */
    fun ShowImagingRequest() {
        val layoutImagingDisplay: RelativeLayout = findViewById(R.id.layoutImagingDisplay)
        layoutImagingDisplay.visibility = View.VISIBLE
        if (planImaging.isNotEmpty()) {
            val recyclerImaging: RecyclerView = findViewById(R.id.recyclerImaging)
            recyclerImaging.layoutManager = LinearLayoutManager(this)
            val adapter = AdapterImagingRequest(planImaging, this)
            recyclerImaging.adapter = adapter
        } else {
            HideImagingRequest()
        }
        CheckRequirements()
    }

    fun HideMedicationsPrescription() {
        val layoutMedicationsDisplay: RelativeLayout = findViewById(R.id.layoutMedicationsDisplay)
        layoutMedicationsDisplay.visibility = View.GONE
    }

    /**
     * Same pattern as ShowLaboratoryRequest, applied to medications and its own section.
     */
    fun ShowMedicationsPrescriptions() {
        val layoutMedicationsDisplay: RelativeLayout = findViewById(R.id.layoutMedicationsDisplay)
        layoutMedicationsDisplay.visibility = View.VISIBLE
        if (medications.isNotEmpty()) {
            val recyclerMeds: RecyclerView = findViewById(R.id.recyclerMeds)
            recyclerMeds.layoutManager = LinearLayoutManager(this)
            val adapter = AdapterMedicationPrescription(medications, this)
            recyclerMeds.adapter = adapter
        } else {
            HideMedicationsPrescription()
        }
        CheckRequirements()
    }

    /**
     * Replies are matched by request code and acted on only when the result is RESULT_OK.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        val intent = data?.extras
        if (requestCode == Constants.CHAT_PLAN_LABORATORY && resultCode == RESULT_OK) {
            // The list is replaced only when the returned list has entries. An empty reply keeps
            // the previous planLabs and leaves the section as it was.
            if (intent?.getStringArrayList("labs")?.isNotEmpty()!!) {
                planLabs = intent!!.getStringArrayList("labs")!!
                ShowLaboratoryRequest()
            }
        } else if (requestCode == Constants.CHAT_PLAN_IMAGING && resultCode == RESULT_OK) {
            // Same rule for imaging: only a returned list with entries replaces planImaging.
            if (intent?.getStringArrayList("imaging")?.isNotEmpty()!!) {
                planImaging = intent!!.getStringArrayList("imaging")!!
                ShowImagingRequest()
            }
        } else if (requestCode == Constants.CHAT_PLAN_MEDICATION && resultCode == RESULT_OK) {
            // On a qualifying reply, medications is replaced by the editor's "prescriptions" list
            // and the section is rebuilt.
            if (intent?.getStringArrayList("prescriptions")?.isNotEmpty()!!) {
                medications = intent!!.getParcelableArrayList<ChatMedicines>("prescriptions")!!
                ShowMedicationsPrescriptions()
            }
        }
    }

    /**
     * intEntry must lie in 0 until planLabs.size, or removeAt throws IndexOutOfBoundsException.
     * For example, ["A","B","C"] with 1 becomes ["A","C"]. Removing the last entry makes
     * ShowLaboratoryRequest hide the section and re-check the submit button.
     */
    fun DeleteLabRequest(intEntry: Int) {
        println("ACTIVITY DELETE CALLED : $intEntry")
        planLabs.removeAt(intEntry)
        ShowLaboratoryRequest()
    }

    /**
     * Same index rule and redraw as DeleteLabRequest, applied to planImaging.
     */
    fun DeleteImagingRequest(intEntry: Int) {
        println("ACTIVITY DELETE CALLED : $intEntry")
        planImaging.removeAt(intEntry)
        ShowImagingRequest()
    }

    /**
     * Same index rule and redraw as DeleteLabRequest, applied to medications.
     */
    fun DeleteMedicationsEntry(intEntry: Int) {
        println("ACTIVITY DELETE CALLED : $intEntry")
        medications.removeAt(intEntry)
        ShowMedicationsPrescriptions()
    }

    /**
     * Opens the prescription editor in "edit" mode on the entry at intEntry, passing the full
     * list. Its reply uses the same request code as adding, so onActivityResult replaces the whole
     * medications list, not just that entry.
     */
    fun SelectMedicationsEntry(intEntry: Int) {
        println("ACTIVITY SELECT CALLED : $intEntry")

        val prescriptionIntent = Intent(this@ChatSoapPlanActivity, ChatPrescriptionV2Activity::class.java)
        val prescriptionBundle = Bundle()
        prescriptionBundle.putInt("index", intEntry)
        prescriptionBundle.putString("mode", "edit")
        prescriptionBundle.putParcelableArrayList("prescriptions", medications as ArrayList<ChatMedicines>)
        prescriptionIntent.putExtras(prescriptionBundle)
        startActivityForResult(prescriptionIntent, Constants.CHAT_PLAN_MEDICATION)
        overridePendingTransition(R.anim.transition_in, R.anim.transition_out)
    }
}
