/*
 * Screen for editing a patient's name and age. It fills both fields from the launching intent's
 * extras. Submit returns the edited values as a RESULT_OK result under the same keys, and back
 * closes the screen without setting a result.
 */
package com.renronia.app.aideprofessionals.features.chatsoap

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.renronia.app.aideprofessionals.R

class ChatSoapPatientActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_soap_patient)
        // getString gives null for a missing key, and toString() turns that null into the text
        // "null" in the field.
        if(intent.extras != null) {
            findViewById<EditText>(R.id.edtPatientName).setText(
                intent.extras!!.getString(
                    "patient_name"
                ).toString()
            )
            findViewById<EditText>(R.id.edtPatientAge).setText(
                intent.extras!!.getString(
                    "patient_age"
                ).toString()
            )
        }
        findViewById<Button>(R.id.btnSubmitPatient).setOnClickListener {
            val returnIntent = Intent(this, ChatSoapActivity::class.java);
            val bundle = Bundle();
            bundle.putString("patient_name", findViewById<EditText>(R.id.edtPatientName).text.toString())
            bundle.putString("patient_age", findViewById<EditText>(R.id.edtPatientAge).text.toString())
            returnIntent.putExtras(bundle);
            // The caller reads the two strings from the result intent under the keys patient_name
            // and patient_age.
            setResult(Activity.RESULT_OK, returnIntent)
            finish()
            // Called right after finish so the closing screen uses the no_animation and
            // transition_back animations instead of the default exit transition.
            overridePendingTransition(R.anim.no_animation, R.anim.transition_back)
        }
        // Back finishes without calling setResult, so the caller gets RESULT_CANCELED and no data.
        findViewById<Button>(R.id.btnBackPatient).setOnClickListener {
            finish()
            overridePendingTransition(R.anim.no_animation, R.anim.transition_back)
        }
    }
}
