/*
 * Shows a paged list of video consultation requests for the stored mpId, with pull-down refresh
 * and pull-up paging. It also fetches an account record that decides whether the video service is
 * on. onCreateView runs getMp and, if the cached preference flag already allows it, getRequests.
 * When getMp later reads the flag from the server and it is true, it reloads page 1. Both calls
 * retry after refreshing the token on 401 or 403 replies, and all their subscriptions share one
 * CompositeDisposable that is cleared when the view goes away.
 */
package com.renronia.app.aideprofessionals.features.consultation

import android.content.Context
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
import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import retrofit2.HttpException

class VideoConsultFragment : Fragment() {

    private lateinit var apiPro: AideProApi
    private lateinit var apiCommon: AideProApi

    private lateinit var rv: RecyclerView
    private lateinit var srl: SwipyRefreshLayout

    private lateinit var progressBar: ProgressBar
    private lateinit var tv_noRequests: TextView

    private lateinit var ra: VideoConsultRequestAdapter
    private lateinit var lm: LinearLayoutManager
    private val cd = CompositeDisposable()
    /**
     * Last page asked for, starting at 1. Reset to 1 on a top refresh and raised by one for each
     * bottom pull.
     */
    var page = 1
    /**
     * Derived from the server total in getRequests as total / 10, so with 25 requests it is 2.
     */
    private var totalPage: Int = 0
    lateinit var mContext: Context

    /**
     * Both APIs are read once here with !!, so AideRxService must have them set before this
     * fragment is created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = requireContext()
        apiPro = AideRxService.proApi!!
        apiCommon = AideRxService.commonApi!!
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_video_consult, container, false)
        initializeViews(view)
        setListeners()
        getMp()
        // This flag is the value cached in prefs. getMp may overwrite it moments later and start
        // the load itself.
        if (AIDE.prefs?.isVideoChatEnabled!!) {
            getRequests()
        } else {
            tv_noRequests.visibility = View.VISIBLE
            rv.visibility = View.GONE
            progressBar.visibility = View.GONE
        }
        return view
    }

    override fun onDestroyView() {
        // clear disposes in-flight calls so their callbacks never touch views from a destroyed
        // layout, yet keeps the container usable for the next onCreateView.
        cd.clear()
        super.onDestroyView()
    }

    private fun setListeners() {
        srl.setOnRefreshListener {
            if (AIDE.prefs?.isVideoChatEnabled!!) {
                // Swiping from the top reloads page 1, and any other direction asks for the next
                // page.
                if (it == SwipyRefreshLayoutDirection.TOP) {
                    page = 1
                    getRequests()
                } else {
                    // With totalPage 2, pulls go from page 1 to 2 and then 3. The next pull, with
                    // page 3, shows the toast.
                    if (page <= totalPage) {
                        page++
                        getRequests(page)
                    } else {
                        Toast.makeText(
                            mContext,
                            getString(R.string.no_more_request),
                            Toast.LENGTH_SHORT
                        )
                            .show()
                        // No request is made on this path, so the spinner must be stopped here.
                        srl.isRefreshing = false
                    }
                }
            }
        }
    }

    private fun initializeViews(view: View) {
        rv = view.findViewById(R.id.rv)
        srl = view.findViewById(R.id.srl)
        progressBar = view.findViewById(R.id.progressBar)
        tv_noRequests = view.findViewById(R.id.tv_noRequests)

        ra = VideoConsultRequestAdapter(mContext)
        lm = LinearLayoutManager(mContext)
        rv.layoutManager = lm
        rv.adapter = ra
    }

    /**
     * Defaults to page 1, the call that replaces the list rather than appending to it.
     */
    private fun getRequests(page: Int = 1) {
        cd.add(apiPro.getVideoRequests(page, MpId(AIDE.prefs?.mpId!!))
            .retryWhen { errors ->
                errors.take(Constants.MAX_TRIES).flatMap { error: Throwable ->
                    if (error is HttpException && (error.code() == 401 || error.code() == 403)) {
                        Authorizer.refreshToken()
                        Flowable.just(Unit).delay(Constants.RETRY_DELAY_MILLISECONDS, TimeUnit.MILLISECONDS)
                    } else Flowable.error<Unit>(error)
                }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                progressBar.visibility = View.GONE
                // The reply counts as successful only when its message matches SUCCESS_ ignoring
                // case. Other messages just stop the spinner.
                if (it.message.toLowerCase() == Constants.SUCCESS_.toLowerCase()) {
                    val requests = it.payload.data

                    if (!requests.isNullOrEmpty()) {
                        val list = requests as ArrayList<Request>
                        // Integer division, so a total of 9 gives 0 and a total of 10 gives 1.
                        totalPage = it.payload.total / 10

                        if (page == 1) {
                            ra.setData(processRequestDates(list))

                            if (list.size > 0) {
                                tv_noRequests.visibility = View.GONE
                                rv.visibility = View.VISIBLE
                            } else {
                                tv_noRequests.visibility = View.VISIBLE
                                rv.visibility = View.GONE
                            }
                        } else {
                            if (list.size > 0) {
                                ra.addData(processRequestDates(list))
                                // The range starts where the new items begin. With 10 shown and 10
                                // added, itemCount is 20, so the range is 10 to 19, and the scroll
                                // goes to position 15.
                                ra.notifyItemRangeInserted(ra.itemCount - list.size, list.size)
                                rv.scrollToPosition(ra.itemCount - 5)
                            }
                        }
                    } else if (page == 1) {
                        ra.setData(ArrayList())
                    }
                    // This also covers a successful reply with an empty or null list, which
                    // clears the list on page 1.
                    if (ra.itemCount == 0) {
                        tv_noRequests.visibility = View.VISIBLE
                        rv.visibility = View.GONE
                    }
                }
                srl.isRefreshing = false
            }, { error ->
                progressBar.visibility = View.GONE
                // Any failure empties the list and shows the empty message, whichever page was
                // asked for.
                Log.e("W-T", "request err", error)
                srl.isRefreshing = false
                rv.visibility = View.GONE
                tv_noRequests.visibility = View.VISIBLE
                ra.setData(arrayListOf())
            })
        )
    }

    /**
     * The payload field is_video_enabled drives the preference flag. A true value triggers a fresh
     * page-1 load, and a false value shows a dialog that can only be closed with its button.
     * Errors are dropped.
     */
    private fun getMp() {
        cd.add(
            apiCommon.getMp(Id(AIDE.prefs?.mpId!!))
                .retryWhen { errors ->
                    errors.take(Constants.MAX_TRIES).flatMap { error: Throwable ->
                        if (error is HttpException && (error.code() == 401 || error.code() == 403)) {
                            Authorizer.refreshToken()
                            Flowable.just(Unit).delay(Constants.RETRY_DELAY_MILLISECONDS, TimeUnit.MILLISECONDS)
                        } else Flowable.error<Unit>(error)
                    }
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // A missing payload or field counts as disabled, with no dialog and no reload.
                    if (it.payload?.is_video_enabled != null) {
                        AIDE.prefs?.isVideoChatEnabled = it.payload.is_video_enabled
                        ThreadUtils.runOnUiThread {
                            if (!AIDE.prefs?.isVideoChatEnabled!!) {
                                val videoDialog =
                                    AlertDialog.Builder(
                                        mContext,
                                        R.style.AlertDialogStyle
                                    )
                                        .setMessage("This chat is for selected medical professionals only. If you wish to be part of this service, contact an AIDE associate.")
                                videoDialog.setPositiveButton(
                                    "Ok"
                                ) { _,
                                    _ -> }
                                videoDialog.setCancelable(false)
                                val alert = videoDialog.create()
                                alert.show()
                            } else {
                                // page is reset so that paging starts over from the freshly loaded
                                // first page.
                                page = 1
                                getRequests()
                            }
                        }
                    } else {
                        AIDE.prefs?.isVideoChatEnabled = false
                    }
                }, { error: Throwable ->
                })
        )
    }

    /**
     * Where both reschedule fields are non-empty, they overwrite schedule_to and schedule_from on
     * the same Request objects, so the change also shows in the caller's list. A request with only
     * one reschedule field set keeps its original schedule.
     */
    private fun processRequestDates(requests: ArrayList<Request>): ArrayList<Request> {
        val returnList = arrayListOf<Request>()
        for (request in requests) {
            if (!request.reschedule_to.isNullOrEmpty() && !request.reschedule_from.isNullOrEmpty()) {
                request.schedule_to = request.reschedule_to
                request.schedule_from = request.reschedule_from
            }
            returnList.add(request)
        }
        // Sorts only this page's items, descending by schedule_from. Items added on later pages
        // are not merged into the order of the ones already shown.
        if (returnList.size > 1) {
            returnList.sortByDescending { it.schedule_from }
        }
        return returnList
    }
}
