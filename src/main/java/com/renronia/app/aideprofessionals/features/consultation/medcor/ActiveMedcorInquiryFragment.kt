/*
 * Shows a paged list of consultation inquiries in a RecyclerView through InquiryAdapterV2, fetched
 * with apiPro.getEconsultRequests for the mpId stored in AIDE.prefs. onCreate must run before
 * onCreateView, because onCreateView loads page 1 at once through apiPro. A top swipe resets to
 * page 1 and replaces the list; a bottom swipe raises page and appends the result. A 401 or 403
 * response triggers a token refresh and a delayed retry, and results are handled on the main
 * thread.
 */
package com.renronia.app.aideprofessionals.features.consultation.medcor

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.renronia.app.aideprofessionals.AIDE
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.api.AideProApi
import com.renronia.app.aideprofessionals.api.AideRxService
import com.renronia.app.aideprofessionals.api.Authorizer
import com.renronia.app.aideprofessionals.data.Constants
import com.renronia.app.aideprofessionals.data.models.Request
import com.renronia.app.aideprofessionals.data.request_bodies.MpId
import com.renronia.app.aideprofessionals.features.consultation.medcor.chat_util.InquiryAdapterV2
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import retrofit2.HttpException

class ActiveMedcorInquiryFragment : Fragment() {
    private lateinit var mContext: Context
    /**
     * Holds every request subscription made by getRequests.
     */
    private val cd = CompositeDisposable()

    private lateinit var rv: RecyclerView
    private lateinit var ra: InquiryAdapterV2
    private lateinit var lm: LinearLayoutManager
    private lateinit var srl: SwipyRefreshLayout
    private lateinit var progressBar: ProgressBar
    /**
     * The last page requested, 1-based; only the bottom-swipe path raises it.
     */
    private var page: Int = 1
    /**
     * Derived from the response total in getRequests; stays 0 until a successful non-empty load.
     */
    private var totalPage: Int = 0
    private lateinit var tv_noRequests: TextView
    private lateinit var apiPro: AideProApi
    private lateinit var apiCommon: AideProApi

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = requireContext()
        // The !! makes the fragment throw here if AideRxService has not yet set proApi.
        apiPro = AideRxService.proApi!!
        apiCommon = AideRxService.commonApi!!
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val v = inflater.inflate(R.layout.fragment_video_consult, container, false)
        initializeViews(v)
        setListeners()
        tv_noRequests.text = "No inquiries"
        getRequests()
        return v
    }

    private fun setListeners() {
        srl.setOnRefreshListener(object : SwipyRefreshLayout.OnRefreshListener {
            override fun onRefresh(direction: SwipyRefreshLayoutDirection?) {
                if (direction === SwipyRefreshLayoutDirection.TOP) {
                    page = 1
                    getRequests()
                } else {
                    // Example: with a total of 25, totalPage is 2, so swipes load pages 2 and 3,
                    // and the next swipe shows the no-more toast.
                    if (page <= totalPage) {
                        page++
                        getRequests(page)
                    } else {
                        Toast.makeText(mContext, getString(R.string.no_more_request), Toast.LENGTH_SHORT).show()
                        // Stops the spinner here, because no request runs on this path.
                        srl.isRefreshing = false
                    }
                }
            }

        })
    }

    private fun initializeViews(v: View) {
        rv = v.findViewById(R.id.rv)
        srl = v.findViewById(R.id.srl)
        progressBar = v.findViewById(R.id.progressBar)
        tv_noRequests = v.findViewById(R.id.tv_noRequests)
        // Starts empty; getRequests fills it through setData or addData.
        ra = InquiryAdapterV2(mContext, ArrayList())
        lm = LinearLayoutManager(mContext)
        rv.layoutManager = lm
        rv.adapter = ra
    }

    /**
     * Inside this method, page is the parameter, which shadows the field, so a call with no
     * argument always asks for page 1.
     */
    private fun getRequests(page: Int = 1) {
        // A null prefs or mpId throws at the !! from getRequests itself, before any subscription
        // exists, so the error consumer never sees it.
        val mpId = AIDE.prefs?.mpId
        cd.add(
            apiPro.getEconsultRequests(page, MpId(mpId!!))
                .retryWhen { errors ->
                    errors.take(Constants.MAX_TRIES).flatMap { e ->
                        when (e) {
                            is HttpException -> {
                                // Only auth failures are retried; any other error goes straight to
                                // the error consumer, and take limits the attempts to
                                // Constants.MAX_TRIES.
                                if (e.code() == 401 || e.code() == 403) {
                                    Authorizer.refreshToken()
                                    Flowable.just(Unit).delay(Constants.RETRY_DELAY_MILLISECONDS, TimeUnit.MILLISECONDS)
                                } else
                                    Flowable.error<Unit>(e)
                            }

                            else -> Flowable.error<Unit>(e)
                        }
                    }
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    progressBar.visibility = View.GONE
                    // The check ignores case; on any other message the list stays as it was, and
                    // only the progress bar and refresh spinner are reset.
                    if (response.message.toLowerCase() == Constants.SUCCESS_.toLowerCase()) {
                        if (response.payload.data != null && !response.payload.data.isNullOrEmpty()) {
                            val data = response.payload.data
                            // Integer division by 10, so a total of 25 gives 2 and a total of 9
                            // gives 0.
                            totalPage = response.payload.total / 10
                            if (page == 1) {
                                ra.setData(processRequestDates(data as ArrayList<Request>))
                                if (data.isNotEmpty()) {
                                    tv_noRequests.visibility = View.GONE
                                    rv.visibility = View.VISIBLE
                                } else {
                                    tv_noRequests.visibility = View.VISIBLE
                                    rv.visibility = View.GONE
                                }
                            } else {
                                if (data.isNotEmpty()) {
                                    ra.addData(processRequestDates(data as ArrayList<Request>))
                                    // The range starts at the new count minus the added rows: 10
                                    // old plus 10 new gives an insert at 10 to 19.
                                    ra.notifyItemRangeInserted(ra.itemCount - data.size, data.size)
                                    // Scrolls to five rows before the end, so 20 rows land at
                                    // position 15.
                                    rv.scrollToPosition(ra.itemCount - 5)
                                }
                            }
                        } else if (page == 1) {
                            ra.setData(ArrayList())
                        }
                        // Covers an empty or missing payload on the first load.
                        if (ra.itemCount == 0) {
                            tv_noRequests.visibility = View.VISIBLE
                            rv.visibility = View.GONE
                        }
                    }
                    srl.isRefreshing = false
                }) { t: Throwable? ->
                    progressBar.visibility = View.GONE
                    Log.e("W-T", "request err", t)
                    srl.isRefreshing = false
                    rv.visibility = View.GONE
                    tv_noRequests.visibility = View.VISIBLE
                    // Clears the whole list, even when a later page failed, so earlier pages
                    // vanish too.
                    ra.setData(ArrayList())
                }
        )
    }



    /**
     * Changes the given Request objects in place: when both reschedule fields are non-empty, they
     * replace the schedule fields. The list is then sorted newest-first by schedule_from.
     */
    private fun processRequestDates(requests: ArrayList<Request>): ArrayList<Request> {
        val converted = ArrayList<Request>()
        for (x in requests) {
            if (!x.reschedule_to.isNullOrEmpty() && !x.reschedule_from.isNullOrEmpty()) {
                x.schedule_to = x.reschedule_to
                x.schedule_from = x.reschedule_from
            }
            converted.add(x)
        }
        if (converted.size > 1) {
            converted.sortByDescending { it.schedule_from }
        }
        return converted
    }

}
