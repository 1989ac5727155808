/*
 * Edits one VitalSigns value. onCreate sets up the toolbar and the submit handler, then pre-fills
 * the four EditTexts from the incoming parcel. Submit parses all four fields. Only when every one
 * parses does it set RESULT_OK with a new VitalSigns and finish; otherwise the screen stays open
 * and shows a toast. The calling screen receives the reading through its own result handling.
 */
package com.renronia.app.aideprofessionals.features.soap.vital_signs_report

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.data.models.soap.VitalSigns
import com.renronia.app.aideprofessionals.features.soap.SoapActivity

/**
 * Records the patient's vital signs for the SOAP note. An earlier reading comes in as the
 * "vital_signs" extra and pre-fills the fields; submit returns the new reading under the same key.
 */
class VitalSignsReportActivity : AppCompatActivity() {
    private lateinit var mContext: Context
    /**
     * Holds only the incoming reading; submit builds a new object rather than updating this one.
     */
    private var vitalSigns: VitalSigns? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vital_signs_report)

        mContext = this

        initializeViews()
        setListeners()

        // The extra may be absent or null before the first reading; the fields then start empty.
        vitalSigns = intent?.extras?.getParcelable("vital_signs")
        vitalSigns?.let { fillFields(it) }
    }

    private fun initializeViews() {
        val toolbar = findViewById<Toolbar>(R.id.app_bar)
        toolbar.setTitle(R.string.vital_signs)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        // Back from the toolbar finishes without a result, so the caller keeps its reading.
        toolbar.setNavigationOnClickListener { onBackPressed() }
    }

    private fun fillFields(vitals: VitalSigns) {
        // Each field is filled only when its value is non-null, so a partial reading leaves the
        // other fields blank.
        vitals.heart_rate?.let { findViewById<EditText>(R.id.et_heartRate).setText(it.toString()) }
        vitals.respiratory_rate?.let { findViewById<EditText>(R.id.et_respRate).setText(it.toString()) }
        vitals.blood_pressure?.let { findViewById<EditText>(R.id.et_bp).setText(it) }
        vitals.temperature?.let { findViewById<EditText>(R.id.et_temperature).setText(it.toString()) }
    }

    private fun setListeners() {
        findViewById<LinearLayout>(R.id.ll_submit).setOnClickListener {
            // toIntOrNull turns blank or non-integer text, such as "72.5", into null, which then
            // fails the check below.
            val heartRate = findViewById<EditText>(R.id.et_heartRate).text.toString().trim().toIntOrNull()
            val respRate = findViewById<EditText>(R.id.et_respRate).text.toString().trim().toIntOrNull()
            val bloodPressure = findViewById<EditText>(R.id.et_bp).text.toString().trim()
            val temperature = findViewById<EditText>(R.id.et_temperature).text.toString().trim().toDoubleOrNull()

            // All four readings are required; rates must be whole numbers and the temperature a
            // number, blood pressure is kept as typed (e.g. "120/80").
            if (heartRate != null && respRate != null && bloodPressure.isNotEmpty() && temperature != null) {
                // The intent only carries the result; SoapActivity is not started here.
                val intent = Intent(mContext, SoapActivity::class.java)
                val bundle = Bundle()
                bundle.putParcelable("vital_signs", VitalSigns(heartRate, respRate, bloodPressure, temperature))
                intent.putExtras(bundle)
                // setResult must come before finish for the caller to receive the reading.
                setResult(Activity.RESULT_OK, intent)
                finish()
            } else {
                Toast.makeText(mContext, "Please fill up all vital signs.", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
