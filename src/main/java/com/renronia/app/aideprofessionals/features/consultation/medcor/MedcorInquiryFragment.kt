/*
 * Shows a paged list of e-consult inquiries in a RecyclerView with swipe-to-refresh at both ends.
 * On view creation it binds the views, attaches the swipe listener, then loads page 1. A top swipe
 * reloads page 1, and a bottom swipe asks for the next page while the page counter has not passed
 * totalPage. Each load refreshes the token and retries after a delay on 401 or 403, then replaces
 * or appends the adapter data with reschedule times applied and entries sorted by start. A failed
 * later page steps the shared page counter back; getMp separately stores the video-chat flag in
 * preferences and warns when it is off.
 */
package com.renronia.app.aideprofessionals.features.consultation.medcor

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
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
import com.renronia.app.aideprofessionals.data.request_bodies.Id
import com.renronia.app.aideprofessionals.data.request_bodies.MpId
import com.renronia.app.aideprofessionals.data.response_bodies.GetMpResponse
import com.renronia.app.aideprofessionals.data.response_bodies.GetRequestsResponse
import com.renronia.app.aideprofessionals.features.consultation.medcor.chat_util.InquiryAdapterV2
import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import retrofit2.HttpException

import java.util.concurrent.TimeUnit

class MedcorInquiryFragment : Fragment() {

    private lateinit var mContext: Context
    /**
     * Holds the subscriptions started by getRequests and getMp.
     */
    private val cd: CompositeDisposable = CompositeDisposable()

    private lateinit var apiPro: AideProApi
    private lateinit var apiCommon: AideProApi
    /**
     * Field counterpart of getRequests' page parameter; it tracks the last page asked for by a
     * bottom swipe.
     */
    private var page = 1
    /**
     * Starts at 0, so a bottom swipe before any successful load fails the check 1 <= 0 and only
     * shows the toast.
     */
    private var totalPage = 0
    private lateinit var ra: InquiryAdapterV2
    private lateinit var tv_noRequests: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var lm: LinearLayoutManager
    private lateinit var srl: SwipyRefreshLayout
    private lateinit var rv : RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = requireContext()
        // The !! throws NullPointerException if AideRxService has not built its APIs before this
        // fragment is created.
        apiPro = AideRxService.proApi!!
        apiCommon = AideRxService.commonApi!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_video_consult, container, false)
        // Must run before setListeners and getRequests, which read the lateinit views and would
        // otherwise throw UninitializedPropertyAccessException.
        initializeViews(view)
        setListeners()
        tv_noRequests.text = "No inquiries"
        getRequests()
        return view
    }

    private fun setListeners() {
        srl.setOnRefreshListener {
            when (it) {
                SwipyRefreshLayoutDirection.TOP -> {
                    page = 1
                    getRequests()
                }
                else -> if (page <= totalPage) {
                    // The prefix increment updates the field before the call, so the field and the
                    // argument name the same page.
                    getRequests(++page)
                } else {
                    Toast.makeText(mContext, getString(R.string.no_more_request), Toast.LENGTH_SHORT).show()
                    // No request is started here, so the spinner has to be stopped by hand.
                    srl.isRefreshing = false
                }
            }

        }
    }

    private fun initializeViews(v: View) {
        rv = v.findViewById(R.id.rv)
        srl = v.findViewById(R.id.srl)
        progressBar = v.findViewById(R.id.progressBar)
        tv_noRequests = v.findViewById(R.id.tv_noRequests)
        // The adapter starts empty; rows arrive only through setData or addData in getRequests.
        ra = InquiryAdapterV2(mContext, ArrayList())
        lm = LinearLayoutManager(mContext)
        rv.layoutManager  = lm
        rv.adapter = ra
    }

    /**
     * The parameter shadows the page field, and the default 1 serves the first load and top
     * swipes; the field is reached as this.page.
     */
    private fun getRequests(page: Int = 1) {
        // In the retry handler, a 401 or 403 refreshes the token and resubscribes after the delay,
        // any other error goes to the error callback, and at most MAX_TRIES errors pass through
        // take.
        cd.add(apiPro.getEconsultRequests(page, MpId(Constants.MEDCOR_DFAULT))
                .retryWhen { errors ->
                    errors.take(Constants.MAX_TRIES)
                            .flatMap { error ->
                                return@flatMap when (error) {
                                    is HttpException -> {
                                        if (error.code() == 401 || error.code() == 403) {
                                            Authorizer.refreshToken()
                                            Flowable.just(Unit)
                                                    .delay(Constants.RETRY_DELAY_MILLISECONDS, TimeUnit.MILLISECONDS)
                                        } else Flowable.error(error)
                                    }
                                    else -> Flowable.error(error)
                                }
                            }
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ bodyObj: GetRequestsResponse ->
                    progressBar.visibility = View.GONE
                    // The message is compared case-insensitively; any other message leaves the
                    // list and visibility as they were and only stops the spinners.
                    if (bodyObj.message.toLowerCase() == Constants.SUCCESS_.toLowerCase()) {
                        if (bodyObj.payload.data != null && bodyObj.payload.data.isNotEmpty()) {
                            val requests = bodyObj.payload.data as ArrayList<Request>
                            // Integer division by 10: total 25 gives 2 and total 9 gives 0.
                            totalPage = (bodyObj.payload.total / 10)

                            if (page == 1) {
                                // Page 1 replaces all rows, so a top swipe drops any later pages
                                // already appended.
                                ra.setData(processRequestDates(requests))
                                if (requests.size > 0) {
                                    tv_noRequests.visibility = View.GONE
                                    rv.visibility = View.VISIBLE
                                } else {
                                    tv_noRequests.visibility = View.VISIBLE
                                    rv.visibility = View.GONE
                                }
                            } else {
                                if (requests.size > 0) {
                                    ra.addData(processRequestDates(requests))
                                    // The range is computed after addData: 10 rows plus 10 new
                                    // gives itemCount 20 and an insert of 10 rows at position 10.
                                    ra.notifyItemRangeInserted(ra.itemCount - requests.size, requests.size)
                                    // With 20 rows this scrolls to position 15, bringing the
                                    // appended rows into view; only the new page is sorted, not
                                    // the whole list.
                                    rv.scrollToPosition(ra.itemCount - 5)
                                }
                            }
                        } else if (page == 1) {
                            // An empty later page changes nothing, but an empty first page clears
                            // the list.
                            ra.setData(ArrayList())
                        }
                        // Covers both an empty first page and a first page whose data was null.
                        if (ra.itemCount == 0) {
                            tv_noRequests.visibility = View.VISIBLE
                            rv.visibility = View.GONE
                        }
                    }
                    // Reached on every success path, including a non-success message.
                    srl.isRefreshing = false
                }) { t ->
                    progressBar.visibility = View.GONE
                    Log.e("W-T", "request err", t)
                    srl.isRefreshing = false
                    // A failed later page keeps the loaded pages and is asked for again on the next
                    // bottom swipe.
                    if (page > 1) {
                        // Example: page 3 fails, the field becomes 2, and the next bottom swipe
                        // increments it back to 3.
                        this.page = page - 1
                        return@subscribe
                    }
                    rv.visibility = View.GONE
                    tv_noRequests.visibility = View.VISIBLE
                    // A failed first page, including retries running out, clears the list so no
                    // stale inquiries remain visible.
                    ra.setData(ArrayList())
                }
        )
    }

    private fun getMp() {
        // If prefs is null this yields null and the !! below throws before any request is made.
        val mpId = AIDE.prefs?.mpId
        cd.add(apiCommon.getMp(Id(mpId!!))
                .retryWhen { errors ->
                    errors.take(Constants.MAX_TRIES)
                            .flatMap { error ->
                                return@flatMap when (error) {
                                    is HttpException -> {
                                        if (error.code() == 401 || error.code() == 403) {
                                            Authorizer.refreshToken()
                                            Flowable.just(Unit)
                                                    .delay(Constants.RETRY_DELAY_MILLISECONDS, TimeUnit.MILLISECONDS)
                                        } else Flowable.error(error)
                                    }
                                    else -> Flowable.error(error)
                                }
                            }
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response: GetMpResponse ->
                    if (response.payload?.is_video_enabled != null) {
                        // A missing payload or flag goes to the else branch instead and stores
                        // false without showing a dialog.
                        AIDE.prefs?.isVideoChatEnabled = response.payload.is_video_enabled
                        ThreadUtils.runOnUiThread {
                            // The !! throws if prefs is null, because the safe call then yields
                            // null.
                            if (AIDE.prefs?.isVideoChatEnabled!!.not()) {
                                val builder = AlertDialog.Builder(mContext, R.style.AlertDialogStyle)
                                        .setMessage("This chat is for selected medical professionals only. If you wish to be part of this service, contact an AIDE associate.")
                                // The empty listener still lets the positive button dismiss the
                                // dialog, as AlertDialog buttons do by default.
                                builder.setPositiveButton("Ok", DialogInterface.OnClickListener { dialog, which ->

                                })
                                // Back presses and outside taps do not close it, so Ok is the only
                                // way out.
                                builder.setCancelable(false)
                                val dialog = builder.create()
                                dialog.show()
                            }
                        }
                    } else {
                        AIDE.prefs?.isVideoChatEnabled = false
                    }
                }) {  }
        )
    }

    /**
     * Mutates each request in place and returns a new list holding the same objects.
     */
    private fun processRequestDates(requests : ArrayList<Request>) : ArrayList<Request> {
        val list = ArrayList<Request>()
        for (request in requests) {
            // Both reschedule fields must be non-empty; if only reschedule_from is set, the
            // original schedule is kept.
            if (!request.reschedule_to.isNullOrEmpty() && !request.reschedule_from.isNullOrEmpty()) {
                request.schedule_to = request.reschedule_to
                request.schedule_from = request.reschedule_from
            }
            list.add(request)
        }
        if (list.size > 1){
            // Orders by schedule_from, largest first, by that field's natural ordering.
            list.sortByDescending {
                it.schedule_from
            }
        }
        return list
    }

}
