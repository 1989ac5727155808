/*
 * Lets the user pick or add an imaging study. onCreate reads the studies already chosen from the
 * launching intent, then fetches the full list of study names on a background thread and shows it
 * in a RecyclerView through GenericItemAdapter. Each edit to the search box runs filter, which
 * narrows the adapter to case-insensitive substring matches. When nothing matches, filter offers
 * the typed text as a new entry. Tapping that entry appends the text to the chosen list and hands
 * the list back to the caller as the activity result.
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
import com.renronia.app.aideprofessionals.data.response_bodies.soap.GetAssessmentsResponse
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_imaging_request.*

class ImagingRequestActivity : AppCompatActivity() {

    // Full, unfiltered list of study names from the server. filter always searches this list
    // rather than the adapter's current subset, so deleting characters widens the results again.
    private var ImagingListString: MutableList<String> = arrayListOf()
    private lateinit var apiCommon: AideProApi
    private val cd = CompositeDisposable()
    private var mAdapter: GenericItemAdapter? = null
    private lateinit var mContext: Context
    // Studies already chosen, read under "chosen_imaging_list" and returned under the same key, so
    // the caller gets back the earlier choices plus any new one.
    private var chosenImagingList: MutableList<String> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_imaging_request)
        mContext = this
        apiCommon = AideRxService.commonApi!!
        initializeViews()
        if (intent != null) {
            // This must run before getImagingRequest, because the success handler passes this list
            // to the new adapter.
            chosenImagingList = intent.extras?.getStringArrayList("chosen_imaging_list") as MutableList<String>
        }
        getImagingRequest()

        // Typing before the response arrives is harmless: the full list is still empty and
        // mAdapter is null, so filter only hides the add entry.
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


        tv_addMoree.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val intent = Intent(mContext, LabRequestActivity::class.java)
                val bndlanimation = Bundle()
                // The search text is added exactly as typed, with no check against entries already
                // in the list.
                chosenImagingList.add(et_search.text.toString())
                bndlanimation.putStringArrayList(
                    "chosen_imaging_list", chosenImagingList as ArrayList<String>?
                )
                intent.putExtras(bndlanimation)
                // The Intent is only carried back through setResult and is never started, so its
                // target class does not decide where the data goes.
                setResult(RESULT_OK, intent)
                finish()

            }

        })

    }


    private fun initializeViews() {

        val toolbar = findViewById<Toolbar>(R.id.app_bar)
        toolbar.setTitle(R.string.imaging_studies)
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                onBackPressed()
            }

        })

        rv_imaging.layoutManager = object : LinearLayoutManager(mContext) {
        }

    }

    private fun getImagingRequest() {
        cd.add(
            apiCommon.getImagingRequest()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<GetAssessmentsResponse> {

                    // The payload is used directly as the list of study names.
                    ImagingListString = it.payload as MutableList<String>
                    mAdapter = GenericItemAdapter(ImagingListString, mContext, chosenImagingList)
                    rv_imaging.adapter = mAdapter
                    // The new adapter starts with the full list, so any search typed while the
                    // request was in flight is applied again here.
                    if (et_search.text.toString().length > 0) {
                        filter(et_search.text.toString())
                    }
                    progressBar.visibility = View.GONE
                    rv_imaging.visibility = View.VISIBLE

                }, Consumer<Throwable> {

                    // On failure the error is only logged, so the progress bar stays visible and
                    // the list stays hidden.
                    Log.e("W-T", "data-error: ", it)

                })
        )
    }

    // Example: with names ["Chest X-Ray", "MRI Brain"] and text "ray", only "Chest X-Ray" matches.
    // With text "ct", nothing matches, so the add entry shows soap_add filled with "ct". Empty
    // text matches every name.
    private fun filter(text: String) {
        //new array list that will hold the filtered data
        val filteredNames = ArrayList<String>()
        //looping through existing elements
        for (s in ImagingListString) {
            //if the existing elements contains the search input
            if (s.toLowerCase().contains(text.toLowerCase())) {
                //adding the element to filtered list
                filteredNames.add(s)
                Log.e("edit1", s)
            }
        }

        // The non-empty check keeps the add entry hidden until the list has loaded.
        if (filteredNames.size == 0 && !ImagingListString.isEmpty()) {
            tv_addMoree.text = resources.getString(R.string.soap_add, et_search.text.toString())
            tv_addMoree.visibility = View.VISIBLE
        } else {
            tv_addMoree.visibility = View.GONE
        }

        //calling a method of the adapter class and passing the filtered list
        mAdapter?.filterList(filteredNames)
    }

}
