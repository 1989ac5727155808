/*
 * Shows a paged list of requests that carry SOAP data, filtered by a period chosen in a spinner.
 * Picking a spinner entry or pulling down from the top clears the shared `request` list, resets
 * `page` to 1 and calls getCensus. Pulling up from the bottom increments `page` and appends.
 * getCensus sends SoapParams built from the stored mpId, today's date and the filter. It refreshes
 * the token and retries on 401/403, then on the main thread keeps only entries with a non-null
 * soap and one of three visit types. Page 1 installs a fresh adapter, and later pages notify the
 * existing one.
 */
package com.renronia.app.aideprofessionals.features.soap

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager

import com.renronia.app.aideprofessionals.AIDE
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.api.AideProApi
import com.renronia.app.aideprofessionals.api.AideRxService
import com.renronia.app.aideprofessionals.api.Authorizer
import com.renronia.app.aideprofessionals.data.Constants
import com.renronia.app.aideprofessionals.data.models.Request
import com.renronia.app.aideprofessionals.data.request_bodies.soap.SoapParams
import com.renronia.app.aideprofessionals.helper.formatter.DateFormatter
import com.google.gson.Gson
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_patient_census.*

import retrofit2.HttpException

class PatientCensusActivity : AppCompatActivity(), AdapterView.OnItemSelectedListener {
    private lateinit var mContext: Context
    private var patientCensusAdapter: PatientCensusAdapter? = null

    private var requestSize = 0
    private var totalPage = 0
    /**
     * One-based page number sent to getSoap. It goes back to 1 on a new filter or a top refresh
     * and is incremented by a bottom pull.
     */
    private var page = 1
    private val cd = CompositeDisposable()
    private lateinit var apiPro: AideProApi
    /**
     * The adapter holds this same list, so clearing it and calling notifyDataSetChanged keeps the
     * RecyclerView in step without building a new adapter.
     */
    private var request = mutableListOf<Request>()

    /**
     * A lowercased spinner label. getCensus checks only for "daily" and "yearly" when choosing the
     * empty-list text, and any other value gets the month text.
     */
    private var filter = "daily"
    /**
     * Android also calls this for the initial selection made by setSelection in initializeViews,
     * which starts the first load, because onCreate never calls getCensus itself.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        request.clear()
        patientCensusAdapter?.notifyDataSetChanged()
        page = 1

        // Locale-lowercased label; for example a label "Yearly" becomes "yearly" and matches the
        // yearly branch in getCensus.
        filter = parent?.getItemAtPosition(position).toString().lowercase(Locale.getDefault())
        getCensus(1, filter)

    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_patient_census)
        mContext = this
        // Throws if AideRxService has not created proApi before this screen opens.
        apiPro = AideRxService.proApi!!
        initializeViews()

        // TOP restarts from page 1. Any other direction is treated as a request for the next page.
        srl.setOnRefreshListener { direction ->
            if (direction == SwipyRefreshLayoutDirection.TOP) {
                request.clear()
                patientCensusAdapter?.notifyDataSetChanged()
                page = 1
                getCensus(page, filter)
            } else {
                Log.e("size", request.size.toString())
                // The page is advanced before the call and is not rolled back on failure, so the
                // next bottom pull asks for the page after the one that failed.
                page++
                getCensus(page, filter)
            }
        }
    }

    private fun initializeViews() {
        val toolbar: Toolbar = findViewById(R.id.app_bar)
        setSupportActionBar(toolbar.apply { setTitle(R.string.census) })
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        // The listener is attached before the adapter and selection are set, so the default
        // selection below reaches onItemSelected.
        s_filter.onItemSelectedListener = this
        ArrayAdapter.createFromResource(
            this,
            R.array.filter_array, android.R.layout.simple_spinner_item
        ).also { adapter ->

            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            s_filter.adapter = adapter
        }
        // Index 1 makes the second entry of filter_array the default filter.
        s_filter.setSelection(1)

        rv_census.apply {
            layoutManager = object : LinearLayoutManager(mContext) {}
        }
    }

    private fun getCensus(
        pageNo: Int,
        filterType: String
    ) {
        Log.e("sizePage", pageNo.toString())
        Log.e(
            "census",
            "soap params: ${Gson().toJson(
                SoapParams(
                    AIDE.prefs?.mpId!!,
                    DateFormatter.serverDateFormat.format(Date()),
                    filterType
                )
            )}"
        )
        // Disposing earlier subscriptions stops a slower response from an older filter or page
        // from appending into the list that was just cleared.
        if (pageNo == 1) cd.clear()
        cd.add(
            apiPro.getSoap(
                pageNo, SoapParams(
                    AIDE.prefs?.mpId!!,
                    DateFormatter.serverDateFormat.format(Date()),
                    filterType
                )
            )
                // refresh expired token automatically and retry original request
                .retryWhen { errors ->
                    errors
                        .take(Constants.MAX_TRIES)  // try max times
                        .flatMap { err ->
                            if (err is HttpException && (err.code() == 401 || err.code() == 403)) {
                                // Each 401 or 403 starts a token refresh. The delay gives the
                                // refresh time to finish before getSoap is resubscribed, up to
                                // MAX_TRIES errors.
                                Authorizer.refreshToken()
                                Flowable.just(Unit).delay(
                                    Constants.RETRY_DELAY_MILLISECONDS,
                                    TimeUnit.MILLISECONDS
                                )
                            } else {
                                // Any other error skips the retry and reaches the error callback
                                // below.
                                Flowable.error(err)
                            }
                        }
                }

                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    progressBar.visibility = View.GONE
                    // The message is compared case-insensitively with SUCCESS_. A non-matching
                    // message leaves the list unchanged but still stops the refresh indicator
                    // further down.
                    if (response.message!!.lowercase(Locale.getDefault()) == Constants.SUCCESS_.lowercase(Locale.getDefault())) {
                        val request_ = response.payload?.data as ArrayList<Request>
                        if (request_.size > 0) {
                            println("PUPSSSSS WAS HERE!" + request_.size)
                        }
                        totalPage = response.payload.total!!
                        Log.e("totalpage", totalPage.toString())
                        // Page 1 builds a new adapter over this.request. Later pages only append
                        // to the list and notify the adapter that is already attached.
                        if (pageNo == 1) {
                            if (request_.isNotEmpty()) {
                                // An entry is kept only if soap is non-null and its type is
                                // DOCTOR_VISIT, CHAT_DOCTOR or VIDEO_CONSULT. If every entry is
                                // filtered out, the list is still shown, with no rows and no
                                // empty-state text.
                                request_.forEach { request ->
                                    if (request.soap != null ) {
                                        if (request.type == "DOCTOR_VISIT" || request.type == "CHAT_DOCTOR" || request.type == "VIDEO_CONSULT") {
                                            this.request.add(request)
                                            println("REQQQQ: ${this.request[0].soap?.patient_name.toString()}")
                                        }
                                    }
                                }
                                patientCensusAdapter = PatientCensusAdapter(
                                    mContext,
                                    this.request
                                )
                                rv_census.adapter = patientCensusAdapter
                                tv_noRequests.visibility = View.GONE
                                rv_census.visibility = View.VISIBLE
                            } else {
                                tv_noRequests.visibility = View.VISIBLE

                                // The empty text follows the filter. "daily" gives the day
                                // message, "yearly" gives the year message, and anything else
                                // gives the month message.
                                if (filterType == "daily") {
                                    tv_noRequests.text = "No request for this day."
                                } else if(filterType == "yearly") {
                                    tv_noRequests.text = "No request for this year."
                                }
                                else {
                                    tv_noRequests.text = "No request for this month."
                                }
                                rv_census.visibility = View.GONE
                            }
                        } else {
                            // A later page with no entries shows the toast instead of changing the
                            // list, which tells the user paging has reached its end.
                            if (request_.size > 0) {
                                Log.e("sizel_request", request_.size.toString())

                                request_.forEach { request ->
                                    if (request.soap != null ) {
                                        if (request.type == "DOCTOR_VISIT" || request.type == "CHAT_DOCTOR" || request.type == "VIDEO_CONSULT") {

                                            this.request.add(request)

                                        }
                                    }
                                }
                                Log.e("size", this.request.size.toString())
                                patientCensusAdapter?.notifyDataSetChanged()
                            } else {
                                Toast.makeText(
                                    mContext,
                                    getString(R.string.no_more_request),
                                    Toast.LENGTH_SHORT
                                ).show()
                                srl.isRefreshing = false
                            }
                        }
                    }

                    // Runs for every success path, including a non-success message, so the pull
                    // indicator never stays spinning.
                    srl.isRefreshing = false
                }, { e ->
                    progressBar.visibility = View.GONE
                    Log.e("W-T", "request err", e)
                    srl.isRefreshing = false

                    // A failed first page looks like an empty result, with the same filter-based
                    // text. A failed later page keeps the rows already loaded and shows the toast.
                    if (pageNo == 1) {
                        rv_census.visibility = View.GONE
                        tv_noRequests.visibility = View.VISIBLE

                        if (filterType == "daily") {
                            tv_noRequests.text = "No request for this day."
                        } else if(filterType == "yearly") {
                            tv_noRequests.text = "No request for this year."
                        }
                        else {
                            tv_noRequests.text = "No request for this month."
                        }
                    } else {
                        Toast.makeText(
                            mContext,
                            getString(R.string.no_more_request),
                            Toast.LENGTH_SHORT
                        )
                            .show()
                        srl.isRefreshing = false
                    }
                })
        )
    }


}
