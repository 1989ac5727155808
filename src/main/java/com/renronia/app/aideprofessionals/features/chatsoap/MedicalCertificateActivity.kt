/*
 * Lets the user write a medical certificate's reason, findings and remarks, redrawing a formatted
 * letter preview on every keystroke, then returns the entered values to the caller as a
 * MedicalCertificate result. Intent data is read first, then views and listeners are wired, then
 * any certificate passed in pre-fills the fields, and finally the letter is drawn. Pre-filling
 * uses setText, which fires the text watchers, so reason, findings and remarks are already updated
 * before the final showLetter call.
 */
package com.renronia.app.aideprofessionals.features.chatsoap

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.text.HtmlCompat
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.data.models.chatsoap.MedicalCertificate
import com.renronia.app.aideprofessionals.helper.formatter.DateFormatter
import com.renronia.app.aideprofessionals.helper.formatter.StringArrayFormatter
import kotlinx.android.synthetic.main.activity_medical_certificate.*
import java.util.Date

class MedicalCertificateActivity : AppCompatActivity() {
    private lateinit var mContext: Context

    private lateinit var date: String
    private lateinit var patientName: String
    var diagnosis = listOf<String>()
    private var medCert: MedicalCertificate? = null

    private lateinit var toolbar: Toolbar


    /**
     * Placeholder shown in the letter for an empty field. showLetter compares reason against this
     * exact string, so the two must stay identical.
     */
    private var reason: String = "None indicated yet."
    private var findings: String = "None indicated yet."
    private var remarks: String = "None indicated yet."

    /**
     * Reason supplied by the caller, shown in the letter only while no reason has been typed.
     */
    private var initReason: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_medical_certificate)

        initializeData()
        initializeViews()

        fillUpFields()
        showLetter()
    }

    private fun initializeData() {
        mContext = this

        // patientName and date are lateinit and assigned only here, so showLetter depends on these
        // extras. The diagnosis list is also required, because a missing one throws at the !!.
        if (intent.extras != null) {
            patientName = intent.extras!!.getString("patient_name", "")
            initReason = intent.extras!!.getString("init_reason", "")
            date = intent.extras!!.getString("date_created", "")
            diagnosis = intent.extras!!.getStringArrayList("diagnosis")!!

            // An existing certificate is optional. When it is absent, medCert stays null and
            // fillUpFields does nothing.
            medCert = intent.extras!!.getParcelable<MedicalCertificate>("medical_certificate")
            Log.e("medcertExtra", "patientName $patientName\ndate $date\ndiagnosis $diagnosis")
        }

    }

    private fun initializeViews() {

        toolbar = findViewById(R.id.app_bar)
        toolbar.title = "Medical Certificate"
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)


        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        btnSubmit.setOnClickListener {
            // Only emptiness is checked here. The values are trimmed later, when the result is
            // built.
            if (edtReason.text.isNullOrEmpty() || edtFindings.text.isNullOrEmpty() || edtRemarks.text.isNullOrEmpty()) {
                Toast.makeText(mContext, "Please fill up all the fields", Toast.LENGTH_SHORT)
                    .show()
            } else {
                // Arguments are passed positionally as remarks, reason, findings, so this order
                // must follow the constructor's parameter order.
                val medCert: MedicalCertificate = MedicalCertificate(
                    edtRemarks.text.toString().trim(),
                    edtReason.text.toString().trim(),
                    edtFindings.text.toString().trim()
                )

                val intent = Intent(mContext, ChatSoapActivity::class.java)
                val bundle = Bundle()
                bundle.putParcelable("medical_certificate", medCert)
                intent.putExtras(bundle)
                // The certificate goes back under the same "medical_certificate" key that
                // initializeData reads. The transition override runs after finish to animate the
                // exit.
                setResult(Activity.RESULT_OK, intent)
                finish()
                overridePendingTransition(R.anim.no_animation, R.anim.transition_back)
            }
        }

        edtReason.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Each watcher stores the current text, or the placeholder when the field is
                // cleared, then redraws the whole letter.
                if (s.isNullOrEmpty()) reason = "None indicated yet."
                else reason = s.toString()

                showLetter()
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })

        edtFindings.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.isNullOrEmpty()) findings = "None indicated yet"
                else findings = s.toString()

                showLetter()
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })

        edtRemarks.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.isNullOrEmpty()) remarks = "None indicated yet"
                else remarks = s.toString()

                showLetter()
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })
    }


    private fun fillUpFields() {
        if (medCert != null) {

            // Only non-empty stored values are copied, and the certificate's complaint goes into
            // the reason field.
            if (!medCert!!.complaint.isNullOrEmpty()) edtReason.setText(medCert!!.complaint)
            if (!medCert!!.findings.isNullOrEmpty()) edtFindings.setText(medCert!!.findings)
            if (!medCert!!.remarks.isNullOrEmpty()) edtRemarks.setText(medCert!!.remarks)
        }
    }

    private fun showLetter() {
        // A non-empty diagnosis list is joined for display by StringArrayFormatter; otherwise the
        // placeholder is used.
        val diagnosisString =
            if (diagnosis.isNotEmpty()) StringArrayFormatter(diagnosis).getDisplayForText() else "None indicated yet."

        val dateFormat = DateFormatter.serverDateTimeFormat
        // The stored date is parsed from the server format and shown in birth-date format, and
        // this happens again on every redraw.
        val dateString = DateFormatter.birthDateFormat.format(dateFormat.parse(date) as Date)


        // The string resource is filled positionally with patient name, date, diagnosis, reason,
        // findings and remarks, and its HTML markup is rendered in legacy mode.
        lblLetter.text = HtmlCompat.fromHtml(
            resources.getString(
                R.string.soap_med_cert_letter, patientName, dateString,
                diagnosisString, reason, findings, remarks
            ),
            HtmlCompat.FROM_HTML_MODE_LEGACY
        )

        // Without an entered reason, the initial reason fills the letter
        if (reason == "None indicated yet.") {
            // Example: with nothing typed in the reason field, reason equals the placeholder, so
            // the letter is rebuilt with initReason in that slot. Once the user types, the typed
            // reason is used instead.
            lblLetter.text = HtmlCompat.fromHtml(
                resources.getString(
                    R.string.soap_med_cert_letter,
                    patientName,
                    dateString,
                    diagnosisString,
                    initReason,
                    findings,
                    remarks
                ),
                HtmlCompat.FROM_HTML_MODE_LEGACY
            )
        }
    }
}
