/*
 * Shows a form for adding one medication to a list, or replacing one entry in it, and returns the
 * updated list as the activity result. The list is held as eight parallel string lists passed in
 * through intent extras. onCreate reads the extras, fills the form in edit mode, loads
 * autocomplete names from a JSON asset and wires the listeners. Six wheel pickers report through
 * onItemSelected, which stores each wheel's position as text in the str fields. The submit handler
 * turns those positions back into labels through the matching string-array resources, so each
 * wheel must list its array in the same order.
 */
package com.renronia.app.aideprofessionals.features.chatsoap

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.data.models.chatsoap.ChatPrescriptions
import com.aigestudio.wheelpicker.WheelPicker
import com.google.gson.Gson

@SuppressLint("SetTextI18n")
class ChatSoapPlanMedicationsActivity : AppCompatActivity(), WheelPicker.OnItemSelectedListener {

    /**
     * Position of the entry being replaced. It is read from extras only when "mode" is present, so
     * it stays 0 otherwise, and it is used only in edit mode.
     */
    var intIndex = 0

    /**
     * Autocomplete suggestions, meaning every asset medicine whose text is not already in
     * medsName; it is filled once in onCreate.
     */
    var arrTemp = mutableListOf<String>()

    /**
     * Eight parallel lists in which index i of each list describes the same medication. Every
     * submit path changes all eight at the same index, which keeps their sizes equal.
     */
    var medsName = mutableListOf<String>()
    var medsDose1 = mutableListOf<String>()
    var medsDose2 = mutableListOf<String>()
    var medsDose3 = mutableListOf<String>()
    var medsFrequency = mutableListOf<String>()
    var medsDuration1 = mutableListOf<String>()
    var medsDuration2 = mutableListOf<String>()
    var medsInstruction = mutableListOf<String>()

    /**
     * Each of these holds the position of a wheel picker, as text, not the label shown. On submit
     * it is turned back into an Int and used to index the matching string-array resource. When
     * adding, the default "0" means the first entry of that array is saved when the user never
     * moves the wheel. In edit mode they start at the stored values.
     */
    var strDose1 = "0"
    var strDose2 = "0"
    var strDose3 = "0"
    var strFrequency = "0"
    var strDuration1 = "0"
    var strDuration2 = "0"

    /**
     * When this equals "PLAN", the result intent is built with ChatSoapActivity as its class; any
     * other value, including empty, uses ChatSoapPlanActivity.
     */
    var strOrigin = ""

    /**
     * Only "edit" selects replacement; any other value, including the empty default, makes submit
     * append a new entry.
     */
    var strMode = ""

    @SuppressLint("ClickableViewAccessibility", "SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before every findViewById below, because the views exist only after the layout
        // is inflated.
        setContentView(R.layout.activity_chat_soap_plan_medications)

        //  Spinner - Method
        var spinMethod: WheelPicker = findViewById(R.id.spinMethod) as WheelPicker
        // The activity is the single listener for all six wheels; onItemSelected tells them apart
        // by view id.
        spinMethod.setOnItemSelectedListener(this)

        //  Spinner - Count
        var spinCount: WheelPicker = findViewById(R.id.spinCount) as WheelPicker
        spinCount.setOnItemSelectedListener(this)

        //  Spinner - Form
        var spinForm: WheelPicker = findViewById(R.id.spinForm) as WheelPicker
        spinForm.setOnItemSelectedListener(this)

        //  Spinner - Frequency
        var spinFrequency: WheelPicker = findViewById(R.id.spinFrequency) as WheelPicker
        spinFrequency.setOnItemSelectedListener(this)

        //  Spinner - Duration
        var spinDuration: WheelPicker = findViewById(R.id.spinDuration) as WheelPicker
        spinDuration.setOnItemSelectedListener(this)

        //  Spinner - Months
        var spinMonths: WheelPicker = findViewById(R.id.spinMonths) as WheelPicker
        spinMonths.setOnItemSelectedListener(this)

        //  Dismissable Panel
        val layoutMedsDismissable: RelativeLayout = findViewById(R.id.layoutMedsDismissable) as RelativeLayout
        // The detail panel and the submit button start hidden. The text watcher below shows them
        // once a non-blank name is typed, and edit mode shows them at once.
        layoutMedsDismissable.visibility = View.GONE

        //  Button - Submit Medication
        val btnSubmitMedication: Button = findViewById(R.id.btnSubmitMedication) as Button
        btnSubmitMedication.visibility = View.GONE

        //  Medications List
        if (intent.extras != null) {
            val extras = intent.extras

            // Precondition: when "name" is present, all eight list keys must be present too,
            // because each missing key's null result fails its cast.
            if (extras!!.containsKey("mode")) {
                strMode = intent.extras!!.getString("mode") as String
                intIndex = intent.extras!!.getInt("index")
            }

            if (intent.extras!!.containsKey("origin")) {
                strOrigin = intent.extras!!.getString("origin") as String
            }

            if (intent.extras!!.containsKey("name")) {
                medsName = intent.extras!!.getStringArrayList("name") as MutableList<String>
                medsDose1 = intent.extras!!.getStringArrayList("dose1") as MutableList<String>
                medsDose2 = intent.extras!!.getStringArrayList("dose2") as MutableList<String>
                medsDose3 = intent.extras!!.getStringArrayList("dose3") as MutableList<String>
                medsFrequency = intent.extras!!.getStringArrayList("frequency") as MutableList<String>
                medsDuration1 = intent.extras!!.getStringArrayList("duration1") as MutableList<String>
                medsDuration2 = intent.extras!!.getStringArrayList("duration2") as MutableList<String>
                medsInstruction = intent.extras!!.getStringArrayList("instruction") as MutableList<String>
            }
        }

        //  Mode:   Edit
        if (strMode == "edit") {
            val layoutMedsDismissable: RelativeLayout = findViewById(R.id.layoutMedsDismissable) as RelativeLayout
            // Shown explicitly because the text watcher is attached only later in onCreate, so the
            // setText calls below do not trigger it.
            layoutMedsDismissable.visibility = View.VISIBLE

            val btnSubmitMedication: Button = findViewById(R.id.btnSubmitMedication) as Button
            btnSubmitMedication.visibility = View.VISIBLE

            btnSubmitMedication.text = "Update"

            println("X0X0 : " + medsName[intIndex])
            println("X0X0 : " + medsDose1[intIndex])
            println("X0X0 : " + medsDose2[intIndex])
            println("X0X0 : " + medsDose3[intIndex])
            println("X0X0 : " + medsFrequency[intIndex])
            println("X0X0 : " + medsDuration1[intIndex])
            println("X0X0 : " + medsDuration2[intIndex])

            // The name being edited is in medsName, so the filter further down leaves it out of
            // the suggestions.
            findViewById<AutoCompleteTextView>(R.id.edtGenericName).setText(medsName[intIndex])
            findViewById<AutoCompleteTextView>(R.id.edtGenericName).clearFocus()

            findViewById<EditText>(R.id.edtInstructions).setText(medsInstruction[intIndex])
            findViewById<EditText>(R.id.edtInstructions).clearFocus()

            var lstArray = mutableListOf<String>()

            for (i in resources.getStringArray(R.array.dosage1))
            {
                lstArray.add(i)
            }

            // The Method wheel is moved to the stored value here. All wheels and their str fields
            // are then set from the stored values below.
            for (x in 0..lstArray.size - 1)
            {
                if (medsDose1[intIndex] == lstArray[x])
                {
                    var spinner: WheelPicker = findViewById(R.id.spinMethod) as WheelPicker
                    spinner.setSelectedItemPosition(x)
                }
            }

            // For each wheel, the stored label is looked up in its array. If it is found, the
            // wheel moves there and the position is kept. If it is missing, the "0" default stays,
            // so submit would save that array's first entry instead of the old text. Example: a
            // stored duration that is the third entry of duration1 gives strDuration1 = "2".
            strDose1 = restoreWheel(R.id.spinMethod, R.array.dosage1, medsDose1[intIndex]) ?: strDose1
            strDose2 = restoreWheel(R.id.spinCount, R.array.dosage2, medsDose2[intIndex]) ?: strDose2
            strDose3 = restoreWheel(R.id.spinForm, R.array.dosage3, medsDose3[intIndex]) ?: strDose3
            strFrequency = restoreWheel(R.id.spinFrequency, R.array.frequency, medsFrequency[intIndex]) ?: strFrequency
            strDuration1 = restoreWheel(R.id.spinDuration, R.array.duration1, medsDuration1[intIndex]) ?: strDuration1
            strDuration2 = restoreWheel(R.id.spinMonths, R.array.duration2, medsDuration2[intIndex]) ?: strDuration2

            val handler = Handler(Looper.getMainLooper())
            // Deferred by 100 ms on the main looper, so it runs after onCreate returns. Hiding the
            // keyboard needs the window token of whatever view holds focus then, hence the null
            // check.
            handler.postDelayed({

                val imm = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                if (currentFocus != null) {
                    imm.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
                }

            }, 100)
        }

        //  Reading Generic Names from "medicines.txt" file
        val jsonString = application.assets.open("medicines.txt").bufferedReader().use { it.readText() }
        val prescriptions = Gson().fromJson(jsonString,Array<ChatPrescriptions>::class.java)

        val listContent = prescriptions.toList()
        Log.e("medicines", "list: $listContent")

        //  Filter
        for (index in 0 ..listContent!!.size - 1)
        {
            // Exact, case-sensitive match against the saved names, so a medication already in the
            // list is not offered again.
            if (medsName.contains(listContent[index].toString()))
            {
                println("CONTAINS : " + listContent[index].toString())
            }
            else
            {
                // Kept in asset order; only entries not already in medsName reach the adapter.
                arrTemp.add(listContent[index].toString())
            }
        }

        //  Register
        val adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, arrTemp)
        findViewById<AutoCompleteTextView>(R.id.edtGenericName).setAdapter(adapter)

        //  OnItemClickListener
        findViewById<AutoCompleteTextView>(R.id.edtGenericName).onItemClickListener =
        AdapterView.OnItemClickListener { _, _, _, _ ->

            println("CLEAR FORCUS CALLED")

            findViewById<AutoCompleteTextView>(R.id.edtGenericName).clearFocus()

            if (currentFocus != null) {
                val imm = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
            }
        }

        // The lambda ignores s and reads the field again. Whitespace-only text counts as empty, so
        // typing "   " hides the panel and the submit button.
        findViewById<AutoCompleteTextView>(R.id.edtGenericName).afterTextChanged { s ->

            val edtMedicationName: AutoCompleteTextView = findViewById(R.id.edtGenericName) as AutoCompleteTextView
            val strMedicationName = edtMedicationName.text.toString()

            if (strMedicationName.trim() != "") {
                val btnSubmitMedication: Button = findViewById(R.id.btnSubmitMedication) as Button
                btnSubmitMedication.visibility = View.VISIBLE

                val layoutMedsDismissable: RelativeLayout = findViewById(R.id.layoutMedsDismissable) as RelativeLayout
                layoutMedsDismissable.visibility = View.VISIBLE
            } else {
                val btnSubmitMedication: Button = findViewById(R.id.btnSubmitMedication) as Button
                btnSubmitMedication.visibility = View.GONE

                val layoutMedsDismissable: RelativeLayout = findViewById(R.id.layoutMedsDismissable) as RelativeLayout
                layoutMedsDismissable.visibility = View.GONE
            }
        }

        val spinner: WheelPicker = findViewById(R.id.spinMethod)

        //  Current Selected Position
        var position = spinner.selectedItemPosition

        //  Back Button
        findViewById<Button>(R.id.btnBackPatient).setOnClickListener {
            finish()
            overridePendingTransition(R.anim.no_animation, R.anim.transition_back)
        }

        //  Submit Medication
        findViewById<Button>(R.id.btnSubmitMedication).setOnClickListener {

            // Replacement removes index intIndex from all eight lists, then inserts the new values
            // at that same index. Example: with three entries and intIndex 1, each list drops to
            // two items and returns to three, and the new entry sits where the old one was.
            if (strMode == "edit")
            {
                medsName.removeAt(intIndex)
                medsInstruction.removeAt(intIndex)
                medsDose1.removeAt(intIndex)
                medsDose2.removeAt(intIndex)
                medsDose3.removeAt(intIndex)
                medsFrequency.removeAt(intIndex)
                medsDuration1.removeAt(intIndex)
                medsDuration2.removeAt(intIndex)

                val edtMedicationName: AutoCompleteTextView = findViewById(R.id.edtGenericName) as AutoCompleteTextView
                val strMedicationName = edtMedicationName.text.toString()
                // Name and instructions are trimmed before saving; an empty instructions field is
                // saved as an empty string.
                medsName.add(intIndex, strMedicationName.trim())

                val edtInstructions: EditText = findViewById(R.id.edtInstructions) as EditText
                val strInstructions = edtInstructions.text.toString()
                medsInstruction.add(intIndex, strInstructions.trim())

                var lstArray = mutableListOf<String>()
                lstArray.clear()

                for (i in resources.getStringArray(R.array.dosage1))
                {
                    lstArray.add(i)
                }

                // The stored position text is parsed back to an Int and mapped to its label.
                // Example: strDose1 "2" saves the third entry of dosage1. A position outside the
                // array would throw here.
                medsDose1.add(intIndex, lstArray[strDose1.toInt()])

                lstArray.clear()

                for (i in resources.getStringArray(R.array.dosage2))
                {
                    lstArray.add(i)
                }

                medsDose2.add(intIndex, lstArray[strDose2.toInt()])

                lstArray.clear()

                for (i in resources.getStringArray(R.array.dosage3))
                {
                    lstArray.add(i)
                }

                medsDose3.add(intIndex, lstArray[strDose3.toInt()])

                lstArray.clear()

                for (i in resources.getStringArray(R.array.frequency))
                {
                    lstArray.add(i)
                }

                medsFrequency.add(intIndex, lstArray[strFrequency.toInt()])

                lstArray.clear()

                for (i in resources.getStringArray(R.array.duration1))
                {
                    lstArray.add(i)
                }

                medsDuration1.add(intIndex, lstArray[strDuration1.toInt()])

                lstArray.clear()

                for (i in resources.getStringArray(R.array.duration2))
                {
                    lstArray.add(i)
                }

                medsDuration2.add(intIndex, lstArray[strDuration2.toInt()])

                // Both branches put the same eight lists under the same keys; only the class named
                // on the result intent differs.
                if (strOrigin == "PLAN") {

                    val intent = Intent(this, ChatSoapActivity::class.java)

                    val bundle = Bundle()
                    // On the JVM, mutableListOf yields an ArrayList, so these casts hold for lists
                    // built here as well as for those read from extras.
                    bundle.putStringArrayList("name", medsName as ArrayList<String>)
                    bundle.putStringArrayList("dose1", medsDose1 as ArrayList<String>)
                    bundle.putStringArrayList("dose2", medsDose2 as ArrayList<String>)
                    bundle.putStringArrayList("dose3", medsDose3 as ArrayList<String>)
                    bundle.putStringArrayList("frequency", medsFrequency as ArrayList<String>)
                    bundle.putStringArrayList("duration1", medsDuration1 as ArrayList<String>)
                    bundle.putStringArrayList("duration2", medsDuration2 as ArrayList<String>)
                    bundle.putStringArrayList("instruction", medsInstruction as ArrayList<String>)

                    intent.putExtras(bundle)
                    // The intent is handed back to the caller as the result and is not started
                    // here.
                    setResult(Activity.RESULT_OK, intent)

                } else {
                    val intent = Intent(this, ChatSoapPlanActivity::class.java)

                    val bundle = Bundle()
                    bundle.putStringArrayList("name", medsName as ArrayList<String>)
                    bundle.putStringArrayList("dose1", medsDose1 as ArrayList<String>)
                    bundle.putStringArrayList("dose2", medsDose2 as ArrayList<String>)
                    bundle.putStringArrayList("dose3", medsDose3 as ArrayList<String>)
                    bundle.putStringArrayList("frequency", medsFrequency as ArrayList<String>)
                    bundle.putStringArrayList("duration1", medsDuration1 as ArrayList<String>)
                    bundle.putStringArrayList("duration2", medsDuration2 as ArrayList<String>)
                    bundle.putStringArrayList("instruction", medsInstruction as ArrayList<String>)

                    intent.putExtras(bundle)
                    setResult(Activity.RESULT_OK, intent)
                }
            }
            else
            {
                // Add mode appends, so the new medication's index equals the old list size, for
                // example index 2 in lists that held two entries.
                val edtMedicationName: AutoCompleteTextView = findViewById(R.id.edtGenericName) as AutoCompleteTextView
                val strMedicationName = edtMedicationName.text.toString()
                medsName.add(strMedicationName.trim())

                val edtInstructions: EditText = findViewById(R.id.edtInstructions) as EditText
                val strInstructions = edtInstructions.text.toString()
                medsInstruction.add(strInstructions.trim())

                var lstArray = mutableListOf<String>()
                lstArray.clear()

                for (i in resources.getStringArray(R.array.dosage1))
                {
                    lstArray.add(i)
                }

                // With an untouched wheel, strDose1 is still "0", so the first entry of dosage1 is
                // saved.
                medsDose1.add(lstArray[strDose1.toInt()])

                lstArray.clear()

                for (i in resources.getStringArray(R.array.dosage2))
                {
                    lstArray.add(i)
                }

                medsDose2.add(lstArray[strDose2.toInt()])

                lstArray.clear()

                for (i in resources.getStringArray(R.array.dosage3))
                {
                    lstArray.add(i)
                }

                medsDose3.add(lstArray[strDose3.toInt()])

                lstArray.clear()

                for (i in resources.getStringArray(R.array.frequency))
                {
                    lstArray.add(i)
                }

                medsFrequency.add(lstArray[strFrequency.toInt()])

                lstArray.clear()

                for (i in resources.getStringArray(R.array.duration1))
                {
                    lstArray.add(i)
                }

                medsDuration1.add(lstArray[strDuration1.toInt()])

                lstArray.clear()

                for (i in resources.getStringArray(R.array.duration2))
                {
                    lstArray.add(i)
                }

                medsDuration2.add(lstArray[strDuration2.toInt()])

                if (strOrigin == "PLAN") {

                    val intent = Intent(this, ChatSoapActivity::class.java)

                    val bundle = Bundle()
                    bundle.putStringArrayList("name", medsName as ArrayList<String>)
                    bundle.putStringArrayList("dose1", medsDose1 as ArrayList<String>)
                    bundle.putStringArrayList("dose2", medsDose2 as ArrayList<String>)
                    bundle.putStringArrayList("dose3", medsDose3 as ArrayList<String>)
                    bundle.putStringArrayList("frequency", medsFrequency as ArrayList<String>)
                    bundle.putStringArrayList("duration1", medsDuration1 as ArrayList<String>)
                    bundle.putStringArrayList("duration2", medsDuration2 as ArrayList<String>)
                    bundle.putStringArrayList("instruction", medsInstruction as ArrayList<String>)

                    intent.putExtras(bundle)
                    setResult(Activity.RESULT_OK, intent)

                } else {

                    val intent = Intent(this, ChatSoapPlanActivity::class.java)

                    val bundle = Bundle()
                    bundle.putStringArrayList("name", medsName as ArrayList<String>)
                    bundle.putStringArrayList("dose1", medsDose1 as ArrayList<String>)
                    bundle.putStringArrayList("dose2", medsDose2 as ArrayList<String>)
                    bundle.putStringArrayList("dose3", medsDose3 as ArrayList<String>)
                    bundle.putStringArrayList("frequency", medsFrequency as ArrayList<String>)
                    bundle.putStringArrayList("duration1", medsDuration1 as ArrayList<String>)
                    bundle.putStringArrayList("duration2", medsDuration2 as ArrayList<String>)
                    bundle.putStringArrayList("instruction", medsInstruction as ArrayList<String>)

                    intent.putExtras(bundle)
                    setResult(Activity.RESULT_OK, intent)

                }
            }

            // finish runs after setResult on both branches, so the caller receives the updated
            // lists with RESULT_OK.
            finish()
            // Replaces the default exit animation with the app's back transition; it must follow
            // finish to apply to this exit.
            overridePendingTransition(R.anim.no_animation, R.anim.transition_back)
        }
    }

    /**
     * Records only the position, not data. A null picker or an unknown id matches no branch, and
     * nothing changes.
     */
    override fun onItemSelected(picker: WheelPicker?, data: Any?, position: Int) {
        when(picker?.id) {
            R.id.spinMethod -> {
                // Position text must stay parseable by toInt, because submit converts it back to
                // index dosage1.
                strDose1 = position.toString()
                Log.e("postion",""+position.toString())
            }

            R.id.spinCount -> {
                strDose2 = position.toString()
                Log.e("postion",""+position.toString())
            }

            R.id.spinForm -> {
                strDose3 = position.toString()
                Log.e("postion",""+position.toString())
            }

            R.id.spinFrequency -> {
                strFrequency = position.toString()
                Log.e("postion",""+position.toString())
            }

            R.id.spinDuration -> {
                strDuration1 = position.toString()
                Log.e("postion",""+position.toString())
            }

            R.id.spinMonths -> {
                strDuration2 = position.toString()
                Log.e("postion",""+position.toString())
            }
        }
    }

    /**
     * Returns the wheel position as text, or null when value is not in the array, which leaves the
     * caller's field unchanged.
     */
    private fun restoreWheel(pickerId: Int, arrayId: Int, value: String): String? {
        // Exact match against the resource array; the first occurrence wins if a label repeats.
        val x = resources.getStringArray(arrayId).indexOf(value)
        if (x < 0) return null
        // The picker must list arrayId's entries in the same order, or the wheel shows a different
        // label than the one matched.
        findViewById<WheelPicker>(pickerId).setSelectedItemPosition(x)
        return x.toString()
    }

    /**
     * Extension function to simplify setting an afterTextChanged action to EditText components.
     */
    private fun EditText.afterTextChanged(afterTextChanged: (String) -> Unit) {
        // Only the after-change callback is forwarded. It fires on every later edit, including
        // programmatic setText calls made after the watcher is attached.
        this.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                afterTextChanged.invoke(editable.toString())
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
    }

}
