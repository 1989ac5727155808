/*
 * Lets the user add or edit one assessment, made of a type, a diagnosis and a note, that lives in
 * three parallel string lists passed in and handed back through intent extras. onCreate reads the
 * lists and optional index and mode, builds diagnosis suggestions from a bundled asset minus
 * diagnoses already listed, then preselects "Confirmed" for a new entry or loads the indexed
 * entry. The type tiles share strType through TabClicksListener and WhiteBackground. Submit writes
 * the entry into the lists, returns them with RESULT_OK and finishes.
 */
package com.renronia.app.aideprofessionals.features.chatsoap

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.data.models.chatsoap.ChatAssessment
import kotlinx.android.synthetic.main.activity_chat_soap_assessment.*

class ChatSoapAssessmentActivity : AppCompatActivity() {
    // Position of the edited entry in the three parallel lists; it is read only when strEditMode
    // is non-empty.
    var intIndex = 0
    // Suggestions for the diagnosis field, filled once in onCreate.
    var arrTemp = mutableListOf<String>()
    // Element i of assessmentType, assessmentDiagnosis and assessmentNotes together form one
    // assessment, so submit changes all three at the same position.
    var assessmentType = mutableListOf<String>()
    var assessmentDiagnosis = mutableListOf<String>()
    var assessmentNotes = mutableListOf<String>()
    var assessment = mutableListOf<ChatAssessment>()
    // An empty value means a new entry. Only the exact value "Yes" makes submit replace in place;
    // any other non-empty value loads the entry, but submit then appends.
    var strEditMode = ""
    // The selected type label, one of "Confirmed", "To Consider" or "To Rule Out", which submit
    // stores in assessmentType.
    var strType = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_soap_assessment)

        // Stays hidden until the diagnosis has non-blank text or an existing entry is loaded.
        btnSubmitAssessment.visibility = View.GONE

        if (intent.extras != null) {
            if (intent?.extras?.getStringArrayList("type") as MutableList<String> != null) {
                assessmentType = intent?.extras?.getStringArrayList("type")!!
            }
            assessmentDiagnosis = intent?.extras?.getStringArrayList("diagnosis")!!
            assessmentNotes = intent?.extras?.getStringArrayList("notes")!!
            // "mode" is read only when "index" is present, so edit mode needs both extras.
            if (intent?.extras!!.containsKey("index")) {
                intIndex = intent?.extras!!.getInt("index")
                strEditMode = intent?.extras!!.getString("mode")!!
            }
        }


        // the asset holds quoted diagnoses separated by ", "
        application.assets.open("assessment.txt").bufferedReader().use {
            it.readText()
        }.split("\", \"").forEach {
            // Diagnoses already in the list are left out of the suggestions.
            if (assessmentDiagnosis.contains(it)) {
                println("CONTAINS : $it")
            } else {
                arrTemp.add(it.replace("\"",""))
            }
        }

        if (strEditMode == "") {
            layoutClickConfirmed.setBackgroundResource(R.drawable.view_elevate_rounded_selected)
            strType = "Confirmed"

            edtAssessmentDiagnosis.requestFocus()

        } else {
            // A stored type that matches none of the three labels leaves strType empty and no tile
            // highlighted.
            if (assessmentType[intIndex].equals("Confirmed")) {
                strType = assessmentType[intIndex]
                layoutClickConfirmed.setBackgroundResource(R.drawable.view_elevate_rounded_selected)
            } else if (assessmentType[intIndex].equals("To Consider")) {
                strType = assessmentType[intIndex]
                layoutClickToConsider.setBackgroundResource(R.drawable.view_elevate_rounded_selected)
            } else if (assessmentType[intIndex].equals("To Rule Out")) {
                strType = assessmentType[intIndex]
                layoutClickToRuleOut.setBackgroundResource(R.drawable.view_elevate_rounded_selected)
            }

            // Set here because the text watcher is attached only later, so the setText below does
            // not trigger it.
            btnSubmitAssessment.visibility = View.VISIBLE

            edtAssessmentDiagnosis.setText(assessmentDiagnosis[intIndex])
            edtAssessmentNote.setText(assessmentNotes[intIndex])
        }


        val adapter = ArrayAdapter(
            this@ChatSoapAssessmentActivity,
            android.R.layout.simple_list_item_1,
            arrTemp
        )
        edtAssessmentDiagnosis.run {
            setAdapter(adapter)
        }

        // Picking a suggestion clears focus and hides the soft keyboard, so the suggestion list
        // closes.
        edtAssessmentDiagnosis.setOnItemClickListener { _, _, _, _ ->
            println("CLEAR FORCUS CALLED")
            edtAssessmentDiagnosis.clearFocus()
            if (currentFocus != null) {
                // this method is used to hide keyboard
                val imm = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(this.currentFocus!!.windowToken, 0)
            }
        }

        // Whitespace-only text counts as empty and hides submit.
        edtAssessmentDiagnosis.afterTextChanged {
            if (edtAssessmentDiagnosis.text.toString().trim() != "") {
                btnSubmitAssessment.visibility = View.VISIBLE
            } else {
                btnSubmitAssessment.visibility = View.GONE
            }
            println("TEXT IS : ${edtAssessmentDiagnosis.text.toString()}")
        }

        TabClicksListener()

        // Finishes without setResult, so the caller gets no changed lists.
        btnBackPatient.setOnClickListener {
            finish()
            overridePendingTransition(R.anim.no_animation, R.anim.transition_back)
        }

        btnSubmitAssessment.setOnClickListener {
            // Remove followed by add at the same index replaces the entry while keeping list order
            // and size. With three entries and index 1, the new values stay at position 1 and the
            // size stays 3.
            if (strEditMode.equals("Yes")) {
                assessmentType.removeAt(intIndex)
                assessmentDiagnosis.removeAt(intIndex)
                assessmentNotes.removeAt(intIndex)

                assessmentType.add(intIndex, strType)
                assessmentDiagnosis.add(intIndex, edtAssessmentDiagnosis.text.toString())
                assessmentNotes.add(intIndex, edtAssessmentNote.text.toString())
                val intent = Intent(this@ChatSoapAssessmentActivity, ChatSoapActivity::class.java)
                val bundle = Bundle()
                // Bundles carry only ArrayList string lists, hence the casts.
                bundle.putStringArrayList("type", assessmentType as ArrayList<String>)
                bundle.putStringArrayList("diagnosis", assessmentDiagnosis as ArrayList<String>)
                bundle.putStringArrayList("notes", assessmentNotes as ArrayList<String>)
                intent.putExtras(bundle)
                setResult(Activity.RESULT_OK, intent)
            } else {
                // A new entry is appended at the end of each list.
                assessmentType.add(strType)
                assessmentDiagnosis.add(edtAssessmentDiagnosis.text.toString())
                assessmentNotes.add(edtAssessmentNote.text.toString())
                val intent = Intent(this@ChatSoapAssessmentActivity, ChatSoapActivity::class.java)
                val bundle = Bundle()
                bundle.putStringArrayList("type", assessmentType as ArrayList<String>)
                bundle.putStringArrayList("diagnosis", assessmentDiagnosis as ArrayList<String>)
                bundle.putStringArrayList("notes", assessmentNotes as ArrayList<String>)
                intent.putExtras(bundle)
                setResult(Activity.RESULT_OK, intent)
            }
            // The result was set beforehand, so the caller receives it when this activity closes.
            finish()
            overridePendingTransition(R.anim.no_animation, R.anim.transition_back)

        }

    }

    // Wraps TextWatcher so callers supply only the after-change action, which receives the new
    // text.
    private fun EditText.afterTextChanged(afterTextChanged: (String) -> Unit) {
        this.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                afterTextChanged.invoke(editable.toString())
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
    }

    // Each tile sets strType, clears every highlight and then highlights itself, so exactly one
    // tile shows as selected after any click.
    fun TabClicksListener() {
        layoutClickConfirmed.setOnClickListener {
            strType = "Confirmed"
            WhiteBackground()
            layoutClickConfirmed.setBackgroundResource(R.drawable.view_elevate_rounded_selected)
        }
        layoutClickToConsider.setOnClickListener {
            strType = "To Consider"
            WhiteBackground()
            layoutClickToConsider.setBackgroundResource(R.drawable.view_elevate_rounded_selected)
        }
        layoutClickToRuleOut.setOnClickListener {
            strType = "To Rule Out"
            WhiteBackground()
            layoutClickToRuleOut.setBackgroundResource(R.drawable.view_elevate_rounded_selected)
        }
    }

    // Puts all three tiles back to the unselected drawable before one is highlighted.
    fun WhiteBackground() {
        layoutClickConfirmed.setBackgroundResource(R.drawable.view_elevate_rounded)
        layoutClickToConsider.setBackgroundResource(R.drawable.view_elevate_rounded)
        layoutClickToRuleOut.setBackgroundResource(R.drawable.view_elevate_rounded)
    }

}
