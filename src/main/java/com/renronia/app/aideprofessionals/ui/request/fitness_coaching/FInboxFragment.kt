/*
 * Shows a paged list of fitness coaching conversations fetched from the pro API, and opens a chat
 * screen when one is tapped. onCreate takes the shared API clients, then onCreateView binds the
 * views, wires the scroll and swipe listeners, and loads page 1. The initial load and both
 * listeners all go through getAppointments, which shares the currentPage and totalPage fields with
 * them. A page 1 response replaces the adapter contents, while later pages are appended. Every
 * request subscription is held in one CompositeDisposable, which is cleared when the view is
 * destroyed.
 */
package com.renronia.app.aideprofessionals.ui.request.fitness_coaching

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renronia.app.aideprofessionals.AIDE
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.api.AideProApi
import com.renronia.app.aideprofessionals.api.AideRxService
import com.renronia.app.aideprofessionals.api.Authorizer
import com.renronia.app.aideprofessionals.data.Constants
import com.renronia.app.aideprofessionals.data.RequestStates
import com.renronia.app.aideprofessionals.data.models.fitness_coach.Conversation
import com.renronia.app.aideprofessionals.data.request_bodies.MpId
import com.renronia.app.aideprofessionals.features.consultation.conversation.listener.EndlessRecyclerViewScrollListener
import com.renronia.app.aideprofessionals.features.consultation.medcor.chat_util.MedcorConversationActivity
import com.google.gson.Gson
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import retrofit2.HttpException
import java.util.concurrent.TimeUnit

/**
 * A simple [Fragment] subclass.
 * Use the [FInboxFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class FInboxFragment : Fragment(), FitnessInboxAdapterV2.InboxItemClickListener {
    private lateinit var mContext: Context
    private lateinit var progressBar: ProgressBar
    private var totalPage: Int = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {

        }
        // mContext is set here, before onCreateView runs, so initViews can use it for the layout
        // manager and adapter. The `!!` calls throw if AideRxService has not created its clients
        // yet.
        mContext = requireContext()
        apiPro = AideRxService.proApi!!
        apiCommon = AideRxService.commonApi!!

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view =  inflater.inflate(R.layout.fragment_f_inbox, container, false)
        // Hides the host activity's bottom navigation and app bar; nothing in this fragment shows
        // them again.
        activity?.findViewById<View>(R.id.consult_navigation)?.visibility = View.GONE
        activity?.findViewById<View>(R.id.app_bar_consult)?.visibility = View.GONE
        // The order matters: initListeners casts rv.layoutManager and uses srl, both set in
        // initViews, and getAppointments uses tv_noRequests and the adapter.
        initViews(view)
        initListeners()
        // Resets paging each time the view is created, because currentPage lives on the fragment
        // instance and survives a view rebuild.
        currentPage = 1
        getAppointments(currentPage)
        return view
    }

    override fun onDestroyView() {
        // Drops pending requests so their callbacks never touch the views of a destroyed layout.
        // clear() leaves cd usable for the next view.
        cd.clear()
        super.onDestroyView()
    }

    private lateinit var rv: RecyclerView
    private lateinit var srl: SwipyRefreshLayout
    private lateinit var tv_noRequests: TextView
    private lateinit var apiCommon: AideProApi
    private lateinit var apiPro: AideProApi
    /**
     * Holds every request subscription made by getAppointments.
     */
    private val cd = CompositeDisposable()
    private lateinit var requestAdapter: FitnessInboxAdapterV2
    private var currentPage: Int  = 1


    private fun initListeners() {
        // Loads the next page when the list is scrolled to its end
        rv.addOnScrollListener(object : EndlessRecyclerViewScrollListener(rv.layoutManager as LinearLayoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                // Uses currentPage and totalPage from the last response, not the listener's page
                // argument. For example, a total of 35 gives totalPage 3, so loading goes on while
                // currentPage is at most 3, which reaches page 4.
                if (currentPage <= totalPage) {
                    currentPage += 1
                    getAppointments(currentPage)
                } else
                    srl.isRefreshing = false
            }

            override fun onHide() {
            }

            override fun onShow() {
            }
        })
        srl.setOnRefreshListener(object : SwipyRefreshLayout.OnRefreshListener {
            override fun onRefresh(direction: SwipyRefreshLayoutDirection?) {
                // Pulling from the top restarts at page 1. Pulling from the bottom fetches the
                // next page under the same bound as the scroll listener. When no request is made,
                // isRefreshing is set to false directly to stop the spinner.
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    currentPage = 1
                    getAppointments(currentPage)
                } else {
                    if (currentPage <= totalPage) {
                        currentPage += 1
                        getAppointments(currentPage)
                    } else {
                        srl.isRefreshing = false
                    }
                }
            }
        })
    }


    private fun initViews(v: View) {
        rv = v.findViewById(R.id.rv)
        srl = v.findViewById(R.id.srl)
        tv_noRequests = v.findViewById(R.id.tv_noRequests)
        progressBar = v.findViewById(R.id.progressBar)
        rv.layoutManager = LinearLayoutManager(mContext)
        // Passing this fragment as the click listener routes item taps to onItemClick.
        requestAdapter = FitnessInboxAdapterV2(mContext, apiCommon, this)
        rv.adapter = requestAdapter
    }


    /**
     * Fetches one page for the stored mpId and updates the list from the response. AIDE.prefs and
     * its mpId must be non-null, or `!!` throws before any request is made.
     */
    private fun getAppointments(page: Int = 1) {
        tv_noRequests.visibility = View.GONE
        Log.e("params", "paramns ${Gson().toJson(MpId(AIDE.prefs!!.mpId!!))}")
        cd.add(
                apiPro.getFitnessConversations(page, MpId(AIDE.prefs!!.mpId!!))
                        .retryWhen { errors ->
                            // Retries only on 401/403, after refreshing the token; any other error is passed on
                            errors
                                    .take(Constants.MAX_TRIES)
                                    .flatMap { error ->
                                        if (error is HttpException && (error.code() == 401 || error.code() == 403)) {
                                            // The token refresh is called first, then the delayed
                                            // Unit re-subscribes the request. take(MAX_TRIES) caps
                                            // how many errors are handled. After that the notifier
                                            // completes, which ends the stream with neither
                                            // consumer called.
                                            Authorizer.refreshToken()
                                            Flowable.just(Unit).delay(Constants.RETRY_DELAY_MILLISECONDS, TimeUnit.MILLISECONDS)
                                        } else {
                                            Flowable.error(error)
                                        }

                                    }
                        }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(Consumer { responseData ->
                            Log.e("onaaaat", "data: ${(Gson().toJson(responseData))}")
                            // Runs for every delivered response, whatever its message.
                            progressBar.visibility = View.GONE
                            if (responseData != null) {
                                // The comparison ignores case. A message other than success leaves
                                // the list untouched and only stops the refresh spinner.
                                if (responseData.message.toLowerCase() == Constants.SUCCESS_.toLowerCase()) {
                                    // Integer division by 10: a total of 35 gives 3, and a total
                                    // of 9 gives 0. With totalPage 0, onLoadMore finds currentPage
                                    // 1 greater than 0 and loads nothing more.
                                    totalPage = responseData.payload.total / 10

                                    val res: List<Conversation> = responseData.payload.data ?: emptyList<Conversation>()
                                    if (page == 1) {
                                        // The list is emptied first and then filled with this
                                        // page. An empty page shows the no-requests text in place
                                        // of the list.
                                        requestAdapter.setData(ArrayList())
                                        requestAdapter.setData(res)
                                        if (res.size > 0) {
                                            tv_noRequests.visibility = View.GONE
                                            rv.visibility = View.VISIBLE
                                        } else {
                                            tv_noRequests.visibility = View.VISIBLE
                                            rv.visibility = View.GONE
                                        }
                                    } else {
                                        if (res.size > 0) {
                                            requestAdapter.addData(res)
                                            // Notifies only the appended range, computed after
                                            // addData from the new count. For example, 10 existing
                                            // items plus 10 new ones give start 10 and count 10.
                                            requestAdapter.notifyItemRangeInserted(requestAdapter.itemCount - res.size, res.size)
                                        }
                                    }
                                }
                            } else {
                                // A null response clears the list and shows the empty text.
                                requestAdapter.setData(ArrayList())
                                tv_noRequests.visibility = View.VISIBLE
                                rv.visibility = View.GONE
                            }
                            srl.isRefreshing = false
                        }, Consumer<Throwable> { throwable ->
                            progressBar.visibility = View.GONE
                            Log.e("W-T", "APPOINTMENTS", throwable)
                            srl.isRefreshing = false
                            // Only page 1 failures empty the list, so a failing later page keeps
                            // the items already loaded. The check reads the currentPage field, not
                            // the page parameter.
                            if (currentPage == 1) {
                                rv.visibility = View.GONE
                                tv_noRequests.visibility = View.VISIBLE
                                requestAdapter.setData(ArrayList())
                            }

                        })
        )
    }


    /**
     * newInstance ignores both parameters and attaches an empty arguments bundle.
     */
    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment. The parameters are not used.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment FInboxFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                FInboxFragment().apply {
                    arguments = Bundle().apply {

                    }
                }
    }

    /**
     * Opens the conversation screen with the user's name and id, plus the request and conversation
     * ids. is_done is true only when the request status equals the string form of
     * RequestStates.COMPLETE. `request.request!!` throws if the conversation has no request
     * attached.
     */
    override fun onItemClick(request: Conversation) {
        super.onItemClick(request)
        val intent = Intent(mContext, MedcorConversationActivity::class.java)
        intent.putExtra("mp_accept", true)
        intent.putExtra("username", "${request!!.user.first_name} ${request.user.last_name}, ${request.user_id}")
        intent.putExtra("recipient_id", request.user_id)
        intent.putExtra("status", request.request!!.status)
        intent.putExtra("user_id", "")
        intent.putExtra("request_id", request.request!!.id)
        intent.putExtra("convo_id", request.request!!.conversation_id)
        intent.putExtra("from", "request")
        intent.putExtra("fitness", true)
        if (request.request!!.status == RequestStates.COMPLETE.toString()) {
            intent.putExtra("is_done", true)
        } else {
            intent.putExtra("is_done", false)
        }
        mContext.startActivity(intent)
    }

}
