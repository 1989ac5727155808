/*
 * Shows a paged list of the professional's past requests in a RecyclerView backed by
 * TransactionHistoryAdapterV2. On creation it loads history page 1 directly when a cancellation
 * policy is already stored in prefs; otherwise it first pulls appointments, stores the policy from
 * that response and then loads history. Pull from the top reloads page 1, while pulling from the
 * bottom or scrolling near the end fetches the next page. Both of those paths share currentPage
 * and totalPage. Every network call is added to one CompositeDisposable, and tapping a row opens
 * RequestFitnessActivity flagged as history.
 */
package com.renronia.app.aideprofessionals.ui.request.fitness_coaching

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renronia.app.aideprofessionals.AIDE
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.api.AideProApi
import com.renronia.app.aideprofessionals.api.AideRxService
import com.renronia.app.aideprofessionals.api.Authorizer
import com.renronia.app.aideprofessionals.api.UrlHelper
import com.renronia.app.aideprofessionals.data.Constants
import com.renronia.app.aideprofessionals.data.models.Request
import com.renronia.app.aideprofessionals.data.request_bodies.MpId
import com.renronia.app.aideprofessionals.data.request_bodies.requests.MpIdDate
import com.renronia.app.aideprofessionals.features.consultation.conversation.listener.EndlessRecyclerViewScrollListener
import com.renronia.app.aideprofessionals.prefs
import com.google.gson.Gson
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_transaction_history_list.*
import retrofit2.HttpException
import java.net.HttpURLConnection
import java.util.concurrent.TimeUnit

class TransactionHistoryListActivity : AppCompatActivity(),
    TransactionHistoryAdapterV2.RequestClickListener {

    /**
     * Reset by every successful history response to payload total divided by 10 with integer
     * division, so a total of 25 gives 2; it stays 0 until the first response arrives.
     */
    private var totalPage: Int = 0
    /**
     * Page most recently requested; a top pull resets it to 1 and each bottom pull or scroll load
     * increments it before fetching.
     */
    private var currentPage: Int = 1
    private lateinit var mContext: Context
    private lateinit var toolbar: Toolbar
    private lateinit var rv: RecyclerView
    private lateinit var srl: SwipyRefreshLayout
    private lateinit var aideProApi: AideProApi
    private lateinit var apiCommon: AideProApi
    private lateinit var adapterV2: TransactionHistoryAdapterV2
    private val cd = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transaction_history_list)
        mContext = this
        // Both services must already exist when this screen opens, because the !! throws
        // otherwise.
        aideProApi = AideRxService.proApi!!
        apiCommon = AideRxService.commonApi!!
        adapterV2 = TransactionHistoryAdapterV2(mContext, apiCommon, this)
        initViews()
        rv.layoutManager = LinearLayoutManager(mContext)
        rv.adapter = adapterV2
        initListeners()

        // An empty stored policy routes through getAppointments, which saves the policy and then
        // calls getHistory itself.
        if (prefs.fitCancellation.isEmpty()){
            getAppointments()
        }else{
            getHistory()
        }
    }

    private fun initListeners() {
        srl.setOnRefreshListener {
            if (it == SwipyRefreshLayoutDirection.TOP) {
                currentPage = 1
                getHistory()
            } else {
                // The next page is requested while currentPage <= totalPage, so with totalPage 2
                // and currentPage 2 the check passes and page 3 is fetched.
                if (currentPage <= totalPage) {
                    currentPage += 1
                    getHistory(currentPage)
                } else {
                    Toast.makeText(mContext, getString(R.string.no_more_history), Toast.LENGTH_SHORT)
                        .show()
                    // No request is made on this branch, so the spinner has to be stopped here.
                    srl.isRefreshing = false
                }
            }
        }

        val layoutManager = rv.layoutManager as LinearLayoutManager
        val scrollListener = object : EndlessRecyclerViewScrollListener(layoutManager) {
            // The page argument from the listener is ignored; paging follows this activity's own
            // currentPage, the same counter the bottom pull uses.
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                if (currentPage <= totalPage) {
                    currentPage += 1
                    getHistory(currentPage)
                } else {
                    srl.isRefreshing = false
                }
            }

            override fun onShow() {}
            override fun onHide() {}
        }
        rv.addOnScrollListener(scrollListener)

    }

    private fun initViews() {
        toolbar = findViewById(R.id.appBar)
        srl = findViewById(R.id.srl)
        rv = findViewById(R.id.rv)

        toolbar.title = ""
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)

        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        // Tints the back arrow white; the !! relies on the home-as-up call above having given the
        // toolbar a navigation icon.
        toolbar.navigationIcon!!.colorFilter = PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
    }

    override fun onRequestClicked(request: Request) {
        super.onRequestClicked(request)

        val intent = Intent(mContext, RequestFitnessActivity::class.java)
        val bundle = Bundle()
        bundle.putParcelable("request", request)
        bundle.putString("history", "yes")
        intent.putExtras(bundle)
        startActivity(intent)

    }

    private fun getHistory(page: Int = 1) {
        tv_noRequests.visibility = View.GONE
        cd.add(
            aideProApi.getHistory(page, MpId(AIDE.prefs?.mpId!!))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        // The message is matched case-insensitively against Constants.SUCCESS_;
                        // any other message leaves the list untouched, but the spinner is still
                        // stopped below.
                        if (it.message!!.toLowerCase() == Constants.SUCCESS_.toLowerCase()) {
                            val list = it.payload.data as ArrayList<Request>
                            totalPage = it.payload.total / 10

                            // Page 1 replaces the adapter contents and switches between the list
                            // and the empty-state text; later pages only append.
                            if (page == 1) {
                                adapterV2.setData(list)
                                if (list.size > 0) {
                                    tv_noRequests.visibility = View.GONE
                                    rv.visibility = View.VISIBLE
                                } else {
                                    tv_noRequests.visibility = View.VISIBLE
                                    rv.visibility = View.GONE
                                }
                            } else {
                                // An empty later page adds nothing and keeps the current rows.
                                if (list.size > 0) {
                                    Log.e("hasImage", list[0].hasImage.toString())
                                    adapterV2.addData(list)
                                    // Every appended row of the page is announced as one range.
                                    adapterV2.notifyItemRangeInserted(adapterV2.itemCount - list.size, list.size)
                                }
                            }
                        }
                        srl.isRefreshing = false
                    },
                    {
                        srl.isRefreshing = false
                        // Only when no rows are shown does a failure roll currentPage back and
                        // show the empty state; with rows already present the error only stops the
                        // spinner and currentPage keeps its increment.
                        if (adapterV2.itemCount == 0) {
                            currentPage -= 1
                            rv.visibility = View.GONE
                            tv_noRequests.visibility = View.VISIBLE
                            adapterV2.setData(ArrayList())
                            Log.e("W-T", "history fail", it)
                        }
                    }
                )
        )
    }

    /**
     * Builds the appointment URL from page and isDaily through UrlHelper and posts the mpId with
     * monthPullDate; the onCreate call uses all defaults.
     */
    private fun getAppointments(page: Int = 1, monthPullDate: String="", isDaily: Boolean = false) {
        Log.e("params","paramns ${Gson().toJson(MpIdDate(AIDE.prefs?.mpId!!, monthPullDate, ""))}")
        var url = UrlHelper.buildPullApptUrl(page, isDaily)

        cd.add(
            aideProApi.getAppointments(url, MpIdDate(AIDE.prefs?.mpId!!, monthPullDate, ""))

                // On 401/403 refresh the token and retry after a delay
                .retryWhen { errors ->

                    errors.take(Constants.MAX_TRIES).flatMap {
                        // Up to Constants.MAX_TRIES errors are inspected. A 401 or 403 refreshes
                        // the token and resubscribes after RETRY_DELAY_MILLISECONDS, and any other
                        // error ends the stream with that error. Once take has passed MAX_TRIES
                        // errors, the handler completes, so the request completes without emitting
                        // a result.
                        if (
                            (it is HttpException && it.code() == HttpURLConnection.HTTP_UNAUTHORIZED) || (it is HttpException && it.code() == HttpURLConnection.HTTP_FORBIDDEN)
                        ) {
                            Authorizer.refreshToken()
                            Flowable.just(Unit).delay(
                                Constants.RETRY_DELAY_MILLISECONDS,
                                TimeUnit.MILLISECONDS
                            )
                        } else
                            Flowable.error(it)
                    }

                }

                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(

                    {
                        // History is loaded only after a successful message. A failed message, or
                        // an error, which the empty handler drops, never reaches getHistory, so
                        // the list stays empty on that launch.
                        if (it!=null) {
                            if (it.message!!.toLowerCase() == Constants.SUCCESS.toLowerCase()) {
                                // A null policy is stored as an empty string, so the next launch
                                // takes the appointment path again.
                                prefs.fitCancellation = it.payload.cancellation_policy ?: ""

                                getHistory()

                            }
                        }
                    },

                    {}
                )
        )
    }
}
