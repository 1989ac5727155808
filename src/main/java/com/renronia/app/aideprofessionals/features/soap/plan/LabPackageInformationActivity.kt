/*
 * Shows the tests in one lab package and lets the user add or remove that package from the chosen
 * list passed in. The package name, its tests and the current chosen names come from the launching
 * intent. The button is labelled by whether the name is already chosen. Pressing it flips
 * membership, returns the updated list as the activity result under "chosen_tests", and closes the
 * screen.
 */
package com.renronia.app.aideprofessionals.features.soap.plan

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager

import com.renronia.app.aideprofessionals.R
import kotlinx.android.synthetic.main.activity_lab_package_information.*

class LabPackageInformationActivity : AppCompatActivity() {
    private lateinit var mContext: Context
    private var mAdapter: LaboratoryInformationAdapter? = null
    // Serves as both the toolbar title and the key stored in the chosen list; a missing name
    // reaches the list as the text "null" through toString().
    private var labsName: String? = ""
    private var packageTests: List<String> = emptyList()
    private var chosenLabPackagesList: MutableList<String> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lab_package_information)

        mContext = this
        if (intent != null) {
            labsName = intent.extras?.getString("package_name")
            // Both lists are required extras: the non-null assertions throw if either key is
            // absent.
            packageTests = intent.extras?.getStringArrayList("package_tests")!!
            chosenLabPackagesList = intent.extras!!.getStringArrayList("chosen_tests")!!
            initializeViews()
        }

        plotLabTests()
        // The button text reflects the current state: chosen ["Basic"] with name "Basic" shows
        // Remove.
        if(chosenLabPackagesList.contains(labsName.toString())){
            btn_select.setText("Remove")
        } else{
            btn_select.setText("Select")
        }

        // Toggle, then return: the list is sent back even when it ends up empty, so the caller can
        // replace its copy wholesale.
        btn_select.setOnClickListener {
            if(chosenLabPackagesList.contains(labsName.toString())){
                chosenLabPackagesList.remove(labsName.toString())
            }
            else {
                chosenLabPackagesList.add(labsName.toString())
            }
            val medicinesList = Intent(mContext, LabRequestActivity::class.java)
            val b = Bundle()
            b.putStringArrayList("chosen_tests", chosenLabPackagesList as java.util.ArrayList<String>?)
            medicinesList.putExtras(b)
            setResult(Activity.RESULT_OK, medicinesList)
            finish()
        }
    }

    private fun initializeViews() {
        val toolBar = findViewById<View>(R.id.app_bar) as Toolbar
        toolBar.title = labsName
        setSupportActionBar(toolBar)?.apply {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setHomeButtonEnabled(true)
            toolBar.setNavigationOnClickListener { onBackPressed() }
        }
        rv_packageList.layoutManager = object : LinearLayoutManager(mContext) {
        }
    }

    private fun plotLabTests(){
        mAdapter = LaboratoryInformationAdapter(packageTests, mContext)
        rv_packageList.adapter = mAdapter
    }


}
