/*
 * Collects the plan part of a SOAP note: medicine prescriptions, lab packages and single tests,
 * imaging requests and free-text advice. onCreate reads the current lists from the launching
 * intent, and checkMeds, checkLabs and checkImaging switch each section between its filled and
 * unfilled views and bind its adapter. Tapping a section card opens a sub-screen with that list
 * through startActivityForResult. onActivityResult replaces the matching list and redraws only
 * that section. The list adapters call back into the public delete and select methods, which
 * change the shared lists and redraw. Save packs every list and the advice into the result intent
 * and finishes.
 */
package com.renronia.app.aideprofessionals.features.soap.plan

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.data.Constants
import com.renronia.app.aideprofessionals.data.models.chatsoap.ChatMedicines
import com.renronia.app.aideprofessionals.features.chatsoap.AdapterMedicationPrescription
import com.renronia.app.aideprofessionals.features.chatsoap.ChatPrescriptionV2Activity
import com.renronia.app.aideprofessionals.features.soap.AdapterSimpleString
import com.renronia.app.aideprofessionals.features.soap.SoapActivity

/**
 * Implementing View.OnClickListener lets one onClick serve the three section cards and the save
 * button, told apart by view id.
 */
class PlanActivity : AppCompatActivity(), View.OnClickListener {

    private lateinit var mContext: Context
    private var genericName = ""
    private var dosage = ""
    private var frequency = ""
    private var duration = ""

    //medicine vars
    private var medicinePrescriptions: MutableList<ChatMedicines> = mutableListOf()
    private var dosageList: MutableList<String> = mutableListOf()
    private var frequencyList: MutableList<String> = mutableListOf()
    private var durationList: MutableList<String> = mutableListOf()
    /**
     * Replaced with a new adapter each time checkMeds runs with medicines present; the adapter is
     * built on the same medicinePrescriptions instance that DeleteMedicationsEntry removes from.
     */
    private var mAdapter: AdapterMedicationPrescription? = null

    //lab vars
    private var chosenLabPackagesList: MutableList<String> = mutableListOf()
    /**
     * Single tests are kept apart from the packages so each goes back under its own key; the
     * section counts as filled if either list has an item.
     */
    private var chosenTestsList: MutableList<String> = mutableListOf()
    /**
     * The packages followed by the single tests, rebuilt by checkLabs; the lab adapter shows this
     * list, so its row positions index into it rather than into either source list.
     */
    private var mergedLabsList: MutableList<String> = mutableListOf()

    //imaging vars
    private var chosenImagingList: MutableList<String> = mutableListOf()

    //additional advice
    private var strAdvice = ""

    /**
     * Order matters: views and listeners first, then the meds layout manager, then the lists from
     * the extras, then each section drawn from those lists, then the advice.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plan)


        mContext = this
        initializeViews()
        setListeners()

        findViewById<TextView>(R.id.tv_medsPrescription).measure(
            View.MeasureSpec.UNSPECIFIED,
            View.MeasureSpec.UNSPECIFIED
        )
        findViewById<TextView>(R.id.tv_duration).measure(
            View.MeasureSpec.UNSPECIFIED,
            View.MeasureSpec.UNSPECIFIED
        )



        // Vertical scrolling is turned off for the chosen-meds list, so it does not take vertical
        // scroll gestures itself.
        val layoutManager = object : LinearLayoutManager(mContext) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }

        findViewById<RecyclerView>(R.id.rv_chosenMeds).layoutManager = layoutManager


        // The launching intent must carry all four list keys: each cast to a non-null list throws
        // if its key is absent.
        if (intent != null) {

            val mBundle: Bundle? = intent.extras

            medicinePrescriptions =
                mBundle?.getParcelableArrayList<ChatMedicines>("prescriptions") as MutableList<ChatMedicines>

            chosenLabPackagesList =
                mBundle?.getStringArrayList("chosen_tests") as MutableList<String>

            chosenTestsList =
                mBundle.getStringArrayList("individual_test_list") as MutableList<String>

            chosenImagingList =
                mBundle.getStringArrayList("chosen_imaging_list") as MutableList<String>

        }


        // Only sections with content are drawn here; an empty section keeps the layout's default
        // views.
        if (medicinePrescriptions.isNotEmpty()) {
            checkMeds()
        }

        if (chosenLabPackagesList.isNotEmpty() || chosenTestsList.isNotEmpty()) {
            checkLabs()
        }

        if (chosenImagingList.isNotEmpty()) {
            checkImaging()
        }

        // Advice is optional, but the extras themselves must not be null because of the !!; the
        // text is trimmed before it is shown.
        val intent2: Bundle? = intent.extras
        if (intent2!!.containsKey("advice")) {
            strAdvice = intent2.getString("advice") as String
            findViewById<EditText>(R.id.edtAdditionalAdvice).setText(strAdvice.trim())
        }


    }

    private fun setListeners() {
        findViewById<CardView>(R.id.cv_medsPrescription).setOnClickListener(this)
        findViewById<CardView>(R.id.cv_labRequest).setOnClickListener(this)
        findViewById<CardView>(R.id.cv_imaging).setOnClickListener(this)
        findViewById<Button>(R.id.btn_save).setOnClickListener(this)
    }

    /**
     * The toolbar becomes the action bar with an up arrow that acts as back; leaving that way sets
     * no result, so the caller gets RESULT_CANCELED and none of the edits.
     */
    private fun initializeViews() {
        findViewById<Toolbar>(R.id.app_bar).apply {
            setTitle(R.string.plan)
            setSupportActionBar(this)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setHomeButtonEnabled(true)
            setNavigationOnClickListener {
                onBackPressed()
            }
        }
    }

    override fun onClick(v: View?) {

        when (v?.id) {
            R.id.cv_medsPrescription -> {
                // The cast to ArrayList holds because the list comes either from
                // getParcelableArrayList or from mutableListOf, and on the JVM both give an
                // ArrayList.
                val intentPrescription = Intent(mContext, PrescriptionV2Activity::class.java)
                val bPres = Bundle()
                bPres.putParcelableArrayList("prescriptions", medicinePrescriptions as ArrayList)
                intentPrescription.putExtras(bPres)
                startActivityForResult(intentPrescription, Constants.MEDS_PRESCRIPTION)
            }

            R.id.cv_labRequest -> {
                val intentLab = Intent(mContext, LabRequestActivity::class.java)
                val lPres = Bundle()
                lPres.putStringArrayList("chosen_tests", chosenLabPackagesList as ArrayList)
                lPres.putStringArrayList("individual_test_list", chosenTestsList as ArrayList)
                intentLab.putExtras(lPres)
                startActivityForResult(intentLab, Constants.LAB_REQUEST)
            }

            R.id.cv_imaging -> {
                val intentImaging = Intent(mContext, ImagingRequestActivity::class.java)
                val imPres = Bundle()
                imPres.putStringArrayList("chosen_imaging_list", chosenImagingList as ArrayList)
                intentImaging.putExtras(imPres)
                startActivityForResult(intentImaging, Constants.IMAGING)
            }

            // The lists go back under the same keys onCreate reads, so the caller can pass the
            // result straight back in next time and see the same state.
            R.id.btn_save -> {
                val newArrayMedPrescription = medicinePrescriptions as ArrayList<ChatMedicines>
                val planIntent = Intent(mContext, SoapActivity::class.java)
                val plBundle = Bundle()

                plBundle.putParcelableArrayList("prescriptions", newArrayMedPrescription)

                val newArraychosenLabPackagesList = chosenLabPackagesList as ArrayList<String>
                plBundle.putStringArrayList("chosen_tests", newArraychosenLabPackagesList)

                val newArraychosenTestsList = chosenTestsList as ArrayList<String>
                plBundle.putStringArrayList("individual_test_list", newArraychosenTestsList)

                val newArraychosenImagingList = chosenImagingList as ArrayList<String>
                plBundle.putStringArrayList("chosen_imaging_list", newArraychosenImagingList)

                // The advice is read from the text field at save time; this local shadows the
                // field, which keeps the value from launch.
                val strAdvice = findViewById<EditText>(R.id.edtAdditionalAdvice).text.toString()
                plBundle.putString("advice", strAdvice)


                planIntent.putExtras(plBundle)
                setResult(RESULT_OK, planIntent)
                finish()
            }
        }
    }

    /**
     * Each branch needs RESULT_OK, so a cancelled sub-screen leaves its list and section as they
     * were.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        val extras = data?.extras

        //medications
        if (requestCode == Constants.MEDS_PRESCRIPTION && resultCode == RESULT_OK) {
            if (extras?.getParcelableArrayList<ChatMedicines>("prescriptions") != null) {
                Log.e("pasok", "here")
                medicinePrescriptions =
                    extras.getParcelableArrayList<ChatMedicines>("prescriptions") as MutableList<ChatMedicines>
                checkMeds()
            }
        }

        //lab test request
        if (requestCode == Constants.LAB_REQUEST && resultCode == RESULT_OK) {
            // The branch is entered when either key is present, but both are then cast to non-null
            // lists, so the lab screen must return both keys.
            if (extras?.getStringArrayList("chosen_tests") != null ||
                extras?.getStringArrayList("individual_test_list") != null
            ) {
                chosenLabPackagesList =
                    extras.getStringArrayList("chosen_tests") as MutableList<String>
                chosenTestsList =
                    extras.getStringArrayList("individual_test_list") as MutableList<String>

                checkLabs()
            }
        }

        //imaging request
        if (requestCode == Constants.IMAGING && resultCode == RESULT_OK) {
            if (extras?.getStringArrayList("chosen_imaging_list") != null
            ) {
                chosenImagingList =
                    extras.getStringArrayList("chosen_imaging_list") as MutableList<String>
                checkImaging()
            }
        }

    }


    /**
     * Called after every change to medicinePrescriptions, so the section always matches the list;
     * the empty branch also resets the card background to white.
     */
    private fun checkMeds() {
        if (medicinePrescriptions.isNotEmpty()) {
            findViewById<TextView>(R.id.tv_medsLabelUnfilled).visibility = View.GONE
            findViewById<TextView>(R.id.tv_medsLabelFilled).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_medsFilled).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_addMoreMeds).visibility = View.VISIBLE


            findViewById<RecyclerView>(R.id.rv_chosenMeds).visibility = View.VISIBLE

            mAdapter = AdapterMedicationPrescription(medicinePrescriptions, this)

            findViewById<RecyclerView>(R.id.rv_chosenMeds).adapter = mAdapter


        } else {
            findViewById<TextView>(R.id.tv_medsLabelUnfilled).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_medsLabelFilled).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_medsFilled).visibility = View.GONE
            findViewById<TextView>(R.id.tv_addMoreMeds).visibility = View.GONE
            findViewById<RecyclerView>(R.id.rv_chosenMeds).visibility = View.GONE


            val cardViewParams2 = findViewById<CardView>(R.id.cv_medsPrescription)
            cardViewParams2.setCardBackgroundColor(Color.WHITE)
        }

    }

    /**
     * Example: packages ["A"] and tests ["B","C"] give a merged list of ["A","B","C"], so adapter
     * row 2 is "C".
     */
    private fun checkLabs() {
        if (chosenLabPackagesList.isEmpty() && chosenTestsList.isEmpty()) {
            findViewById<TextView>(R.id.tv_labResult).text = "Laboratory Request"
            findViewById<TextView>(R.id.tv_labsUnfilled).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_resultFilled).visibility = View.GONE
            findViewById<TextView>(R.id.tv_addMoreLabs).visibility = View.GONE
            findViewById<TextView>(R.id.tv_labResult).visibility = View.GONE
            findViewById<RecyclerView>(R.id.rv_chosenLabsP).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_resultFilled).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_addMoreLabs).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_labsUnfilled).visibility = View.GONE
            findViewById<TextView>(R.id.tv_labResult).visibility = View.VISIBLE

            // Clearing first stops items from being added again each time checkLabs runs; without
            // it a second call would show ["A","B","C","A","B","C"].
            mergedLabsList.clear()
            mergedLabsList.addAll(chosenLabPackagesList)
            mergedLabsList.addAll(chosenTestsList)

            findViewById<TextView>(R.id.tv_labResult).text = ""
            if (mergedLabsList.isNotEmpty()) {
                findViewById<RecyclerView>(R.id.rv_chosenLabsP).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_labResult).visibility = View.GONE

                findViewById<RecyclerView>(R.id.rv_chosenLabsP).layoutManager = LinearLayoutManager(this)
                findViewById<RecyclerView>(R.id.rv_chosenLabsP).adapter = AdapterSimpleString(
                    mergedLabsList,
                    this,
                    "labs_plan"
                )

            }
        }

    }

    /**
     * Same pattern as checkMeds, but the adapter is bound straight to chosenImagingList, so
     * adapter positions index into that list.
     */
    private fun checkImaging() {
        if (chosenImagingList.isNotEmpty()) {
            findViewById<TextView>(R.id.tv_imagingFilled).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_imagingUnfilled).visibility = View.GONE
            findViewById<TextView>(R.id.tv_imaging).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_addMoreImaging).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_imaging).text = ""

            if (chosenImagingList.isNotEmpty()) {
                findViewById<RecyclerView>(R.id.rv_chosenImagingP).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_imaging).visibility = View.GONE
                findViewById<RecyclerView>(R.id.rv_chosenImagingP).layoutManager = LinearLayoutManager(this)
                findViewById<RecyclerView>(R.id.rv_chosenImagingP).adapter = AdapterSimpleString(
                    chosenImagingList,
                    this,
                    "imaging_plan"
                )

            }
        } else {
            findViewById<TextView>(R.id.tv_imagingFilled).visibility = View.GONE
            findViewById<TextView>(R.id.tv_imagingUnfilled).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_imaging).visibility = View.GONE
            findViewById<TextView>(R.id.tv_addMoreImaging).visibility = View.GONE
            findViewById<RecyclerView>(R.id.rv_chosenImagingP).visibility = View.GONE
        }

    }

    /**
     * Measures the view with no size limits and returns the height it would take at its natural
     * size.
     */
    private fun getHeightOfView(contentview: View): Int {
        contentview.measure(
            View.MeasureSpec.UNSPECIFIED,
            View.MeasureSpec.UNSPECIFIED
        )
        return contentview.measuredHeight
    }

    /**
     * Called from the medication adapter with a row position; that position must be in range, or
     * removeAt throws, and the redraw shows the unfilled state once the last item is gone.
     */
    fun DeleteMedicationsEntry(index: Int) {
        println("ACTIVITY DELETE CALLED : $index")
        medicinePrescriptions.removeAt(index)
        checkMeds()
    }


    /**
     * Opens the editor in edit mode with the row index and the full list; its result comes back
     * under MEDS_PRESCRIPTION, so the same onActivityResult branch replaces the whole list and
     * redraws.
     */
    fun SelectMedicationsEntry(index: Int) {
        println("ACTIVITY SELECT CALLED : $index")

        val myIntent = Intent(this, ChatPrescriptionV2Activity::class.java)

        val bPres = Bundle()
        bPres.putInt("index", index)
        bPres.putString("mode", "edit")
        // With an empty list no prescriptions key is sent, and the editor gets only the index and
        // the mode.
        if (medicinePrescriptions.isNotEmpty()) {
            val newArray = medicinePrescriptions as ArrayList<ChatMedicines>
            bPres.putParcelableArrayList("prescriptions", newArray)
        }
        myIntent.putExtras(bPres)
        startActivityForResult(myIntent, Constants.MEDS_PRESCRIPTION)
        overridePendingTransition(
            R.anim.transition_in,
            R.anim.transition_out
        )
    }

    /**
     * The index is a row in mergedLabsList, but the name is removed from both source lists, taking
     * the first match in each; checkLabs then rebuilds the merged list from them. Example: merged
     * ["A","B"] and deleting ("B", 1) leaves packages ["A"] and tests [].
     */
    fun deleteLabsEntry(labTestName: String, index: Int) {
        if (mergedLabsList.isNotEmpty() ){
            mergedLabsList.removeAt(index)
            chosenLabPackagesList.remove(labTestName)
            chosenTestsList.remove(labTestName)

        }
        checkLabs()
    }

    /**
     * The index is a row of the imaging adapter, which is bound to this same list, so it removes
     * that row's item directly before the section is redrawn.
     */
    fun deleteImagingEntry(index: Int) {
        if (chosenImagingList.isNotEmpty()){
            chosenImagingList.removeAt(index)
        }
        checkImaging()
    }

}
