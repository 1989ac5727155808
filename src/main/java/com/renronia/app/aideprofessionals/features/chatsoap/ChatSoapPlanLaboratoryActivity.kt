/*
 * Lets the user pick one laboratory test or one imaging exam and hands it back to the calling
 * screen. onCreate reads the incoming extras: a mode, the tests already chosen, and an origin. It
 * fills an autocomplete field with catalog entries that are not chosen yet. Picking a suggestion,
 * or typing text and pressing submit, appends that text to the chosen list. The whole list is then
 * returned through setResult and the screen closes. The mode decides which of the two catalogs and
 * which of the two lists every later step uses.
 */
package com.renronia.app.aideprofessionals.features.chatsoap

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.renronia.app.aideprofessionals.R

/**
 * A single screen serves both mode "labs" and every other mode value, which is treated as imaging,
 * so each handler branches on strMode.
 */
class ChatSoapPlanLaboratoryActivity : AppCompatActivity() {

    /**
     * Catalog of laboratory tests offered in "labs" mode; entries are matched against planLabs by
     * exact string equality, so spelling and spacing must match what callers send.
     */
    val tempLabs:Array<String> = arrayOf(
        "ABO Blood Typing with RH",
        "Albumin",
        "Alkaline Phosphatase (ALP)",
        "Amylase",
        "ANA Screening",
        "ANA with Titer",
        "Anti-HAV IgG",
        "Anti-HAV IgM",
        "Anti-HBc IgG",
        "Anti-HBc IgM",
        "Anti-Hbe",
        "Anti-HBs",
        "Activated Partial Thromboplastin Time (APTT)",
        "ASO Titer",
        "B-HCG",
        "Bilirubin (TB/DB/IB)",
        "Blood Uric Acid (BUA)",
        "Blood Urea Nitrogen (BUN)",
        "C3",
        "C4",
        "CA-125 (Ovarian Cancer)",
        "CA-153 (Breast Cancer)",
        "CA-199 (Pacreatic Cancer)",
        "Calcium (Ca)",
        "Complete Blood Count (CBC) with platelet",
        "CEA (Colon Cancer)",
        "Cell and Differential Count",
        "Chloride (Cl)",
        "Total Cholesterol",
        "Cortisol",
        "CPK-MB",
        "CPK-MM",
        "Creatinine",
        "Dengue IgM and IgG",
        "Dengue NS1",
        "Erithrocyte Sedimentation Rate (ESR)",
        "Estradiol",
        "Estrogen",
        "Fasting blood sugar (FBS)",
        "Fecal Occult Blood (FIT)",
        "Fecalysis",
        "Ferritin",
        "Follicle-stimulating Hormone (FSH)",
        "FT3",
        "FT4",
        "GGTP",
        "H. pylori",
        "HBA1C",
        "HBeAg",
        "HBsAg Screening",
        "HBsAg with Titer",
        "HDL Cholesterol",
        "Hepatitis A and B Profile",
        "Hepatitis A Profile",
        "Hepatitis A, B and C Profile",
        "Hepatitis B Profile",
        "Inorganic Phosphate",
        "Ionized Calcium (iCa)",
        "Lactic Acid Dehydrogenase (LDH)",
        "Luteinizing Hormone (LH)",
        "Lipase",
        "Lipid Profile",
        "Magnesium (Mg)",
        "Malarial Smear",
        "Peripheral Blood Smear",
        "Potassium (K)",
        "Progesterone",
        "Prolactin",
        "Protime",
        "PSA (Prostate Cancer)",
        "RA/RF Latex",
        "Reticulocyte Count",
        "Rubella IgG",
        "Rubella IgM",
        "SGOT/AST",
        "SGPT/ALT",
        "Sodium (Na)",
        "T3",
        "T4",
        "Testosterone",
        "TIBC + Total Iron",
        "Total CPK",
        "Total Iron",
        "Total Protein",
        "Toxoplasma IgG",
        "Toxoplasma IgM",
        "TPAG",
        "TPHA Screening (Syphilis)",
        "TPHA with Titer (Syphilis)",
        "Triglycerides",
        "Troponin I (Quantitative)",
        "Thyroid Stimulating Hormone (TSH)",
        "Typhidot (Typhoid)",
        "Urinalysis",
        "Urine Bile/Nitrates/Bilirubin",
        "Urine Micro-Albumin Test",
        "Urine Sugar",
        "Varicella IgG",
        "Urine Culture",
        "LDL Cholesterol"
    )

    /**
     * Catalog of imaging exams offered in any mode other than "labs"; like tempLabs, entries are
     * compared to planImaging by exact string equality.
     */
    val tempImaging:Array<String> = arrayOf(
        "Abdomen Ap Supine (Kub) : 1 View",
        "Abdomen Ap Supine And Erect With Decubitus",
        "Hip Ap And Lateral (Unilateral/One Side)",
        "Hip Ap And Lateral (Bilateral/Both Sides)",
        "Pelvis Ap : 1 View",
        "Pelvis Ap + Hip Lateral(Unilateral/One Side)",
        "Pelvis Ap + Hip Lateral(Bilateral/Both Sides)",
        "Clavicle Ap And Ap Axial",
        "Shoulder Ap View : Single View",
        "Shoulder Ap And Lateral : Minimum Of 2 Views",
        "Shoulder Ap And Lateral (Scapular) Y  : Minimum Of 2 Views",
        "Shoulder Ap, Lateral And Grashey",
        "Scapula Supine Ap And Lateral",
        "Ac Joint Ap (Bilateral)",
        "Ac Joint Ap With And Without Weights (Bilateral)",
        "Humerus Ap And Lateral Views :Minimum Of 2 Views",
        "Elbow Ap And Lateral : 2Views",
        "Elbow Ap, Lateral And Oblique : 3Views",
        "Forearm Ap And Lateral",
        "Wrist Pa And Lateral : 2 Views",
        "Wrist Pa, Lateral And Oblique : Minimum Of 3 Views",
        "Wrist Pa, Lateral, Oblique And Carpal Tunnel Views : Minimum Of 3 Views",
        "Wrist Pa, Lateral, Oblique And Scaphoid Views : Minimum Of 3 Views",
        "Hand Ap And Oblique : 2 Views",
        "Hand Ap, Lateral And Oblique : 3 Views",
        "Finger Ap/Pa And Oblique :Minimum Of 2 Views",
        "Finger Ap/Pa And Lateral: Minimum Of 2 Views",
        "Finger Ap/Pa, Lateral And Oblique ",
        "Femur Ap And Lateral:Minimum Of 2 Views",
        "Knee Ap And Lateral : 2 Views",
        "Knee Ap, Lareral And Sunrise :3 Views",
        "Knee Ap, Lateral And Oblique : 3 Views",
        "Knee Ap, Lateral, Oblique And Sunrise : 4Views",
        "Tibia/Fibula Ap And Lateral",
        "Ankle Ap And Lateral : 2 Views",
        "Ankle Ap, Lateral And Mortise : 3 Views",
        "Calcaneous Axial And Lateral : 2 Views",
        "Toes Dp And Lateral : Minimum Of 2 Views",
        "Toes Dp, Lateral And Oblique: Minimum Of 2 Views",
        "Foot Dp, Lateral And Oblique : 3 Views",
        "Cervical Spines Ap And Lateral : 2 Or 3 Views",
        "Cervical Spines Ap, Lateral And Swimmers : 2 Or 3 Views",
        "Cervical Spines Ap, Lateral And Obliques (Left And Right) : 4 Or 5 Views",
        "Cervical Spine Ap, Lateral And Obliques With Flexion And Extension: 6+Views",
        "Thoracic Spine Ap And Lateral : 2 Views",
        "Thoracic Spine Ap, Lateral And Swimmers : 3 Views",
        "Thoracic Spine Ap, Lateral And Obliques : Minimum Of 4 Views",
        "Lumbar Spine Ap And Lateral",
        "Lumbar Spine Bending View (Right And Left)",
        "Lumbar Spine Complete Bend (Right And Left), Ap And Lateral",
        "Entire Spine Ap And Lateral: Scoliosis Evaluation 2 Or 3 Views",
        "Entire Spine Ap, Lateral And Flexion (Right And Left): Scoliosis Evaluation ",
        "Lumbosacral Ap, Lateral And Oblique : Minimum Of 4 Views",
        "Thoracolumbar Ap And Lateral Views",
        "Sacrum And Coccyx Ap And Lateral",
        "Chest Ap : 1 View",
        "Chest Pa: 1 View",
        "Chest Pa And Lateral : 2 Views",
        "Chest Ap And Lateral : 2 Views",
        "Chest Bucky : Special Views",
        "Chest Decubitus : Special Views",
        "Chest Apicolordotic : Special Views",
        "Chest Ap And Lateral With Oblique",
        "Ribs- Pa And Oblique With Chest Pa (Unilateral) : 3 Views",
        "Ribs- Pa And Obliqueviews (Right And Left) With Chest Pa- 4 Views",
        "Sternum Anterior Oblique And Lateral : Minimum 2 Views",
        "Mandible Pa, Lateral And Oblique : 4 Views",
        "Tmj Towne And Lateral Oblique (Open And Closed Mouth View)",
        "Facial Bones Pa, Lateral And Waters : Minimum 3 Views",
        "Nasal Bones Pa, Lateral And Waters : Minimum Of 3 Views",
        "Orbits Pa, Lateral And Bilateral Rheses : Minimum Of 4 Views",
        "Orbits Pa, Lateral, Waters And Rheses",
        "Sinuses Pa, Waters And Lateral : 3 Views",
        "Skull Pa, Lateral And Townes : 4 Views",
        "Skull Ap And Lateral",
        "Neck",
        "Abdomen Complete- Whole Abdomen",
        "Abdomen Limited- Single Organ Of The Abdomen",
        "Abdomen Limited- Single Quadrant",
        "Retroperitoneal Complete- Renal And Bladder / Kub",
        "Retroperitoneal Limited- Aorta Or Renal",
        "Bladder Ultrasound",
        "Prostate Ultrasound",
        "Ultrasound Of The Scrotum And Contents",
        "Fetal Biophysical Profile",
        "Ob >14Wks (After 1St Trimestral) Transabdominal Approach- Single Approach",
        "Ob <14 Weeks (1St Trimestral) Transabdominal Approach- Single Approach",
        "Ob Ultrasound Of The Pregnant Uterus By Transvaginal Approach",
        "Ob Ultrasound Of Pregnant Uterus, Follow-Up (E.G Evaluation Of Fetal Size By Measuring Standard Growth Parameters Etc)",
        "Ob Additional Gestation",
        "Ultrasound Of Pelvis (Non Obstetric)",
        "Pelvis Ultrasound By Transvaginal Approach (Non Ob)",
        "Breast Ultrasound Including Axilla When Performed (Unilateral)- Complete",
        "Breast Ultrasound (Unilateral)- Limited",
        "Ultrasound Of The Soft Tissues Of Head And Neck (Thyroid, Parathyroid, Parotid)",
    )

    /**
     * Suggestions actually shown: the active catalog minus what is already chosen, rebuilt once in
     * onCreate and then backing the adapter.
     */
    var list: MutableList<String> = mutableListOf()
    /**
     * Lab tests already in the plan, replaced by the caller's "labs" extra when present; the new
     * pick is appended and the whole list is returned.
     */
    var planLabs: MutableList<String> = mutableListOf()
    var planImaging: MutableList<String> = mutableListOf()
    /**
     * Read from the "mode" extra; stays empty when there are no extras, and an empty mode falls
     * into the imaging branches.
     */
    var strMode:String = ""
    /**
     * Only the value "PLAN" is checked; anything else, including the empty default, takes the
     * ChatSoapPlanActivity branch when the result is built.
     */
    var strOrigin:String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_soap_plan_laboratory)

        val btnSubmitTest = findViewById<Button>(R.id.btnSubmitTest)
        // The submit button starts hidden and only appears once the field holds non-blank text, so
        // an empty entry cannot be submitted by button.
        btnSubmitTest.visibility = View.GONE

        val edtLabRequest = findViewById<AutoCompleteTextView>(R.id.edtLabRequest)
        // Runs after every edit; trimming means a field of only spaces, e.g. "   ", still counts
        // as empty and hides the button again.
        edtLabRequest.afterTextChanged {
            val edtLabRequest = findViewById<AutoCompleteTextView>(R.id.edtLabRequest)
            val str = edtLabRequest.text.toString()
            if(str.trim() != "") {
                val btnSubmitTest = findViewById<Button>(R.id.btnSubmitTest)
                btnSubmitTest.visibility = View.VISIBLE
            }
            else {
                val btnSubmitTest = findViewById<Button>(R.id.btnSubmitTest)
                btnSubmitTest.visibility = View.GONE
            }
        }

        var intent = getIntent()
        // Without extras, mode stays empty and the lists stay empty, so the screen shows the full
        // imaging catalog.
        if(intent.extras != null) {
            // When extras exist, a "mode" string is required; the !! throws if the caller left it
            // out.
            strMode = intent.extras!!.getString("mode")!!
            // Only one list is read: if both "labs" and "imaging" are present, "labs" wins and
            // planImaging stays empty.
            if(intent.extras!!.containsKey("labs")) {
                planLabs = intent.extras!!.getStringArrayList("labs")!!
            }
            else if(intent.extras!!.containsKey("imaging")) {
                findViewById<TextView>(R.id.navTitle).text = "Imaging Request"
                findViewById<TextView>(R.id.txtLabelOptional).text = "Imaging Exams"
                planImaging = intent.extras!!.getStringArrayList("imaging")!!
            }

            // Origin is optional; when absent strOrigin keeps its empty default.
            if(intent.extras!!.containsKey("origin")) {
                strOrigin  = intent.extras!!.getString("origin")!!
            }
        }

        // Titles are set here from the mode, after the extras were read, so these texts are the
        // ones shown.
        if(strMode == "labs") {
            findViewById<TextView>(R.id.navTitle).text = "Laboratory Request"
            findViewById<TextView>(R.id.txtLabelOptional).text = "Laboratory Test"
            list.clear()
            // Skips tests already chosen, so the same catalog entry cannot be suggested twice;
            // e.g. with planLabs = ["Albumin"] the list holds every lab except "Albumin".
            for(item in tempLabs) {
                if(!planLabs.contains(item))
                    list.add(item)
            }
        }
        else {
            findViewById<TextView>(R.id.navTitle).text = "Imaging Request"
            findViewById<TextView>(R.id.txtLabelOptional).text = "Imaging Exams"
            list.clear()
            for(item in tempImaging) {
                if(!planImaging.contains(item))
                    list.add(item)
            }
        }

        // The adapter wraps the filtered list, and the autocomplete field filters it further as
        // the user types.
        val adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, list)
        findViewById<AutoCompleteTextView>(R.id.edtLabRequest).setAdapter(adapter)

        // A tap on a suggestion finishes the pick at once, without needing the submit button.
        findViewById<AutoCompleteTextView>(R.id.edtLabRequest).onItemClickListener = object: AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Dropping focus before closing keeps the field from holding input focus while the
                // screen finishes.
                findViewById<AutoCompleteTextView>(R.id.edtLabRequest).clearFocus()
                if(strMode == "labs") {
                    // By the time this listener runs, the field's text has been replaced with the
                    // tapped suggestion, so reading the text yields the chosen entry.
                    planLabs.add(findViewById<AutoCompleteTextView>(R.id.edtLabRequest).text.toString().trim())
                    // Both branches put the same list under the same key; they differ only in the
                    // class set on the Intent, which does not change who receives the result.
                    if(strOrigin == "PLAN") {
                        val intent = Intent(this@ChatSoapPlanLaboratoryActivity, ChatSoapActivity::class.java)
                        val bundle = Bundle()
                        // The cast holds because the list is either the ArrayList from
                        // getStringArrayList or the one created by mutableListOf, which is an
                        // ArrayList on the JVM.
                        bundle.putStringArrayList("labs", planLabs as java.util.ArrayList<String>)
                        intent.putExtras(bundle)
                        // RESULT_OK together with the full list, including earlier picks, lets the
                        // caller replace its stored list instead of merging.
                        setResult(Activity.RESULT_OK, intent)
                    }
                    else {
                        val intent = Intent(this@ChatSoapPlanLaboratoryActivity, ChatSoapPlanActivity::class.java)
                        val bundle = Bundle()
                        bundle.putStringArrayList("labs", planLabs as java.util.ArrayList<String>)
                        intent.putExtras(bundle)
                        setResult(Activity.RESULT_OK, intent)
                    }
                }
                else {
                    // Imaging picks are appended to planImaging and returned under the "imaging"
                    // key, mirroring the lab branch.
                    planImaging.add(findViewById<AutoCompleteTextView>(R.id.edtLabRequest).text.toString().trim())
                    if(strOrigin == "PLAN") {
                        val intent = Intent(this@ChatSoapPlanLaboratoryActivity, ChatSoapActivity::class.java)
                        val bundle = Bundle()
                        bundle.putStringArrayList("imaging", planImaging as java.util.ArrayList<String>)
                        intent.putExtras(bundle)
                        setResult(Activity.RESULT_OK, intent)
                    }
                    else {
                        val intent = Intent(this@ChatSoapPlanLaboratoryActivity, ChatSoapPlanActivity::class.java)
                        val bundle = Bundle()
                        bundle.putStringArrayList("imaging", planImaging as java.util.ArrayList<String>)
                        intent.putExtras(bundle)
                        setResult(Activity.RESULT_OK, intent)
                    }
                }

                // The result must be set before finish so it is delivered to the caller; the
                // transition is overridden right after finishing to play the back animation.
                finish()
                overridePendingTransition(R.anim.no_animation, R.anim.transition_back)
            }
        }

        // Closing here sets no result, so the caller gets the default cancelled result and its
        // list stays as it was.
        findViewById<Button>(R.id.btnBackPatient).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
                overridePendingTransition(R.anim.no_animation, R.anim.transition_back)
            }
        })

        // Submits whatever is typed, not just catalog entries; the visibility check above means
        // the trimmed text is non-empty at this point.
        findViewById<Button>(R.id.btnSubmitTest).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                 if(strMode == "labs") {
                    // Typed text is appended without checking the catalog or planLabs, so
                    // free-form test names reach the caller as entered, trimmed.
                    planLabs.add(findViewById<AutoCompleteTextView>(R.id.edtLabRequest).text.toString().trim())
                    if(strOrigin == "PLAN") {
                        val intent = Intent(this@ChatSoapPlanLaboratoryActivity, ChatSoapActivity::class.java)
                        val bundle = Bundle()
                        bundle.putStringArrayList("labs", planLabs as java.util.ArrayList<String>)
                        intent.putExtras(bundle)
                        setResult(Activity.RESULT_OK, intent)
                    }
                    else {
                        val intent = Intent(this@ChatSoapPlanLaboratoryActivity, ChatSoapPlanActivity::class.java)
                        val bundle = Bundle()
                        bundle.putStringArrayList("labs", planLabs as java.util.ArrayList<String>)
                        intent.putExtras(bundle)
                        setResult(Activity.RESULT_OK, intent)
                    }
                }
                else {
                    // The imaging path appends to planImaging and returns it under "imaging",
                    // built the same way as the lab path.
                    planImaging.add(findViewById<AutoCompleteTextView>(R.id.edtLabRequest).text.toString().trim())
                    if(strOrigin == "PLAN") {
                        val intent = Intent(this@ChatSoapPlanLaboratoryActivity, ChatSoapActivity::class.java)
                        val bundle = Bundle()
                        bundle.putStringArrayList("imaging", planImaging as java.util.ArrayList<String>)
                        intent.putExtras(bundle)
                        setResult(Activity.RESULT_OK, intent)
                    }
                    else {
                        val intent = Intent(this@ChatSoapPlanLaboratoryActivity, ChatSoapPlanActivity::class.java)
                        val bundle = Bundle()
                        bundle.putStringArrayList("imaging", planImaging as java.util.ArrayList<String>)
                        intent.putExtras(bundle)
                        setResult(Activity.RESULT_OK, intent)
                    }
                }

                // As with a tapped suggestion, the result is already set when the screen finishes
                // and the back transition plays.
                finish()
                overridePendingTransition(R.anim.no_animation, R.anim.transition_back)
            }
        })
    }

    /**
     * Small helper that turns the three-callback TextWatcher into one lambda that receives the
     * text after each change; the other two callbacks are left empty.
     */
    fun EditText.afterTextChanged(afterTextChanged: (String) -> Unit) {
        this.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            // Converts the Editable to a String before calling the lambda, so callers never handle
            // the Editable itself.
            override fun afterTextChanged(editable: Editable?) {
                afterTextChanged.invoke(editable.toString())
            }
        })
    }
}
