/*
 * Collects a lab order made of whole lab packages and individual tests, then returns both as the
 * activity result. The chosen package names and test names arrive as intent extras and are shown
 * as text summaries by checkLabPackage and checkIndividualTest. Either list is replaced whenever a
 * child screen returns a new one through onActivityResult. The selectable packages are fetched on
 * an IO thread and bound on the main thread, so the adapter may not exist yet when the summaries
 * are first drawn.
 */
package com.renronia.app.aideprofessionals.features.soap.plan

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager

import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.api.AideProApi
import com.renronia.app.aideprofessionals.api.AideRxService
import com.renronia.app.aideprofessionals.data.Constants
import com.renronia.app.aideprofessionals.data.models.diagnostic.LabPackage
import com.renronia.app.aideprofessionals.data.response_bodies.GetAllLabPackageResponse

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_lab_request.*

class LabRequestActivity : AppCompatActivity() {
    private lateinit var mContext: Context
    private lateinit var apiCommon: AideProApi
    private var mAdapter: LaboratoryPackagesAdapter? = null
    // Collects the API subscription made in getLabPackages.
    private val cd = CompositeDisposable()
    private var labPackage: List<LabPackage> = emptyList()
    // The adapter is given this list object, and the field is reassigned rather than mutated when
    // a result comes back.
    private var chosenLabPackagesList: MutableList<String> = mutableListOf()
    private var chosenTestsList: MutableList<String> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lab_request)

        mContext = this
        apiCommon = AideRxService.commonApi!!
        initializeViews()

        if (intent != null) {
            // Both extras are required; the assertions throw if the caller omits either list.
            chosenLabPackagesList = intent.extras?.getStringArrayList("chosen_tests")!!
            chosenTestsList = intent.extras?.getStringArrayList("individual_test_list")!!

        }

        // The fetch only starts here, and the two checks below run before it completes, so their
        // setChosenLabs calls do nothing until the adapter is created.
        getLabPackages()
        checkLabPackage()
        checkIndividualTest()

        // Reopens the package picker after checkLabPackage has collapsed it.
        tv_addMorePackages.setOnClickListener {
            tv_addMorePackages.visibility = View.VISIBLE
            ll_close.visibility = View.VISIBLE
            rv_labPackages.visibility = View.VISIBLE
        }

        ll_close.setOnClickListener {
            rv_labPackages.visibility = View.GONE
            ll_close.visibility = View.GONE
        }

        // Passes the current test names to the child screen; its reply is handled in
        // onActivityResult under INDIVIDUAL_TEST.
        cv_individualTest.setOnClickListener {
            val intent = Intent(mContext, IndividualTestActivity::class.java)
            val b = Bundle()
            b.putStringArrayList("individual_test_list", chosenTestsList as java.util.ArrayList<String>?)
            intent.putExtras(b)
            startActivityForResult(intent, Constants.INDIVIDUAL_TEST)
        }

        // Returns both lists to the caller and closes; the keys match the ones read in onCreate.
        btn_save.setOnClickListener {
            val planList = Intent(mContext, PlanActivity::class.java)
            val b = Bundle()
            b.putStringArrayList("chosen_tests", chosenLabPackagesList as java.util.ArrayList<String>?)
            b.putStringArrayList("individual_test_list", chosenTestsList as java.util.ArrayList<String>?)
            planList.putExtras(b)
            setResult(Activity.RESULT_OK, planList)
            finish()
        }
    }

    private fun initializeViews() {
        val toolBar = findViewById<View>(R.id.app_bar) as Toolbar
        toolBar.setTitle(R.string.lab_request)
        setSupportActionBar(toolBar)?.apply {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setHomeButtonEnabled(true)
            toolBar.setNavigationOnClickListener { onBackPressed() }
        }
        rv_labPackages.layoutManager = object : LinearLayoutManager(mContext) {
        }
    }


    private fun getLabPackages(){
        Log.e("labs", "called")
        cd.add(
            apiCommon.getAllLabPackage()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<GetAllLabPackageResponse> { response ->
                    Log.e("meds", "success")
                    labPackage = response.payload!!
                    // The adapter receives the chosen names that are current when the response
                    // arrives.
                    mAdapter = LaboratoryPackagesAdapter(labPackage, mContext, chosenLabPackagesList)
                    rv_labPackages.adapter = mAdapter
                }, Consumer {e ->
                    Log.e("meds", "unsuccess")
                    // Failures are only logged, and the picker then stays without an adapter.
                    Log.e("meds", "message: " + e.message)
                })
        )
    }

    // A chosen list is replaced only on RESULT_OK with a non-null list under the expected key, and
    // then its summary is redrawn; any other result leaves the current state untouched.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // LAB_PACKAGE results carry the "chosen_tests" list that LabPackageInformationActivity
        // sets when it closes.
        if (requestCode == Constants.LAB_PACKAGE) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    val extras = data?.extras
                    if (extras?.getStringArrayList("chosen_tests") != null) {
                        chosenLabPackagesList = extras?.getStringArrayList("chosen_tests")!!
                        Log.e("pasok", "here")

                        checkLabPackage()
                    }
                }
            }
        }

        if (requestCode == Constants.INDIVIDUAL_TEST) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    val extras = data?.extras
                    if (extras?.getStringArrayList("individual_test_list") != null) {
                        chosenTestsList = extras?.getStringArrayList("individual_test_list")!!

                        checkIndividualTest()
                    }
                }
            }
        }
    }

    // Switches the package section between summary mode and picker mode. With names such as
    // ["CBC", "Lipid"], the picker is hidden and the text shows CBC and Lipid on separate lines,
    // each followed by a line break. With no names, the picker is shown and the placeholder text
    // returns.
    private fun checkLabPackage(){
        if(chosenLabPackagesList.isNotEmpty()) {
            rv_labPackages.visibility = View.GONE
            tv_labPackageLabelFilled.visibility = View.VISIBLE
            rl_labPackageAddClose.visibility = View.VISIBLE
            tv_addMorePackages.visibility = View.VISIBLE
            ll_close.visibility = View.GONE

            // Cleared first because the loop below appends; without this, names would pile up on
            // each redraw.
            tv_labPackages.text = ""

            // Keeps the adapter in step with the replaced list; does nothing while the fetch is
            // still pending.
            mAdapter?.setChosenLabs(chosenLabPackagesList)
            for (medicine in chosenLabPackagesList) {
                tv_labPackages.append(medicine + "\n")
            }
        } else{
            rv_labPackages.visibility = View.VISIBLE
            tv_labPackageLabelFilled.visibility = View.GONE
            rl_labPackageAddClose.visibility = View.GONE
            ll_close.visibility = View.GONE
            tv_labPackages.text = "Lab Packages"

            mAdapter?.setChosenLabs(chosenLabPackagesList)
        }
    }

    // Non-empty shows the filled label, the add-more link and one name per line; empty restores
    // the placeholder and hides both.
    private fun checkIndividualTest(){
        if(chosenTestsList.isNotEmpty()) {
            tv_individualLabelFilled.visibility = View.VISIBLE
            tv_addMoreTests.visibility = View.VISIBLE
            tv_individualTest.text = ""
            for (labs in chosenTestsList) {
                tv_individualTest.append(labs + "\n")
            }
        } else{
            tv_individualTest.text = "Individual Tests"
            tv_individualLabelFilled.visibility = View.GONE
            tv_addMoreTests.visibility = View.GONE
        }
    }
}
