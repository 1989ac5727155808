/*
 * Lets the user pick or add individual tests. onCreate takes the tests already chosen from the
 * launching intent, then fetches IndividualTests records on a background thread and flattens them
 * to their test_name strings for GenericItemAdapter. Typing in the search box runs filter, which
 * narrows the adapter to case-insensitive substring matches. When nothing matches, filter shows
 * the typed text as an add entry. Tapping that entry appends the text to the chosen tests and
 * returns them through setResult under "individual_test_list".
 */
package com.renronia.app.aideprofessionals.features.soap.plan

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.api.AideProApi
import com.renronia.app.aideprofessionals.api.AideRxService
import com.renronia.app.aideprofessionals.data.models.soap.IndividualTests
import com.renronia.app.aideprofessionals.data.response_bodies.soap.GetIndividualTestsResponse
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_individual_test.*

class IndividualTestActivity : AppCompatActivity() {
    // Raw response records. Only their test_name values are used for display and search.
    private var individualList: List<IndividualTests> = listOf()
    private lateinit var apiCommon: AideProApi
    private val cd = CompositeDisposable()
    private var mAdapter: GenericItemAdapter? = null
    private lateinit var mContext: Context
    // Tests already chosen. They are read and returned under the same "individual_test_list" key,
    // so earlier choices travel back with any new one.
    private var chosenTestsList: MutableList<String> = arrayListOf()
    // Names built from individualList. The success handler appends to this list rather than
    // replacing it, which relies on getIndividualPackages running once per activity, as onCreate
    // does.
    private var individualListString: MutableList<String> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_individual_test)
        mContext = this
        apiCommon = AideRxService.commonApi!!
        initializeViews()
        if (intent != null) {
            // This has to come before getIndividualPackages, whose success handler gives this list
            // to the adapter.
            chosenTestsList = intent.extras?.getStringArrayList("individual_test_list") as MutableList<String>
        }
        getIndividualPackages()


        // Before the response arrives the name list is empty and mAdapter is null, so filter then
        // only hides the add entry.
        et_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                Log.e("edit", editable.toString())
                filter(editable.toString())
            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

            }

        })


        tv_addMore.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val intent = Intent(mContext, LabRequestActivity::class.java)
                val bndlanimation = Bundle()
                // The typed text is appended as is, without checking whether it is already
                // present.
                chosenTestsList.add(et_search.text.toString())
                bndlanimation.putStringArrayList(
                    "individual_test_list", chosenTestsList as ArrayList<String>?
                )
                intent.putExtras(bndlanimation)
                // The Intent only carries the extras back to the caller and is never started, so
                // its target class has no effect.
                setResult(RESULT_OK, intent)
                finish()

            }

        })
    }

    private fun getIndividualPackages() {
        Log.e("ind", "called")
        cd.add(
            apiCommon.getIndividualTests()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<GetIndividualTestsResponse> {

                    Log.e("ind", "success")
                    individualList = it.payload

                    // This flattens each record to its test_name, keeping server order. For
                    // example, two records yield two names, and duplicates are kept.
                    for (tests in individualList) {
                        individualListString.add(tests.test_name)
                    }
                    Log.e("ind", individualListString.toString())
                    mAdapter = GenericItemAdapter(individualListString, mContext, chosenTestsList)
                    rv_individualTests.adapter = mAdapter
                    progressBar.visibility = View.GONE
                    rv_individualTests.visibility = View.VISIBLE

                    // The new adapter starts unfiltered, so text typed during the request is
                    // applied again here. Hiding the progress bar first does no harm, since both
                    // steps run on the main thread.
                    if (et_search.text.toString().length > 0) {
                        filter(et_search.text.toString())
                    }

                }, Consumer<Throwable> {
                    // Failures are only logged, so the progress bar stays visible and the list
                    // stays hidden.
                    Log.e("ind", "unsuccess")
                    Log.e("ind", "msg" + it.message)
                })
        )
    }

    private fun initializeViews() {

        val toolbar = findViewById<Toolbar>(R.id.app_bar)
        toolbar.setTitle(R.string.individual_test)
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                onBackPressed()
            }

        })

        rv_individualTests.layoutManager = object : LinearLayoutManager(mContext) {
        }

    }

    // Example: with names ["Complete Blood Count", "Lipid Panel"] and text "LIP", both sides are
    // lowercased, so "Lipid Panel" matches. Text "xyz" matches nothing and brings up the add
    // entry. Empty text keeps every name.
    private fun filter(text: String) {
        //new array list that will hold the filtered data
        val filteredNames = ArrayList<String>()
        //looping through existing elements
        for (s in individualListString) {
            //if the existing elements contains the search input
            if (s.toLowerCase().contains(text.toLowerCase())) {
                //adding the element to filtered list
                filteredNames.add(s)
                Log.e("edit1", s)
            }
        }

        // Requiring a non-empty name list keeps the add entry hidden while the data is still
        // loading or after a failed request.
        if (filteredNames.size == 0 && !individualListString.isEmpty()) {
            tv_addMore.text = resources.getString(R.string.soap_add, et_search.text.toString())
            tv_addMore.visibility = View.VISIBLE
        } else {
            tv_addMore.visibility = View.GONE
        }

        //calling a method of the adapter class and passing the filtered list
        mAdapter?.filterList(filteredNames)
    }
}
