/*
 * Lists follow-up requests for the signed-in professional in a RecyclerView, loading them page by
 * page from the API through RxJava. A SwipyRefreshLayout drives paging: pulling from the top
 * reloads page 1 and replaces the adapter data, while pulling from the bottom fetches the next
 * page and appends it. The page and totalPage fields are shared between the refresh listener and
 * getFollowUps. totalPage is known only after a successful response, and the pending subscriptions
 * are cleared in onDestroy.
 */
package com.renronia.app.aideprofessionals.ui.follow_ups

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.renronia.app.aideprofessionals.AIDE
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.api.AideProApi
import com.renronia.app.aideprofessionals.api.AideRxService
import com.renronia.app.aideprofessionals.api.UrlHelper
import com.renronia.app.aideprofessionals.data.Constants
import com.renronia.app.aideprofessionals.data.models.Request
import com.renronia.app.aideprofessionals.data.request_bodies.MpId
import com.renronia.app.aideprofessionals.features.requests.RequestsAdapter
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class FollowUpsActivity : AppCompatActivity(),
    BottomNavigationView.OnNavigationItemSelectedListener {

    private lateinit var apiCommon: AideProApi
    private lateinit var aideProApi: AideProApi

    private lateinit var toolbar: Toolbar
    private lateinit var mContext: Context
    private val cd = CompositeDisposable()
    /**
     * page is the last page asked for, counting from 1. totalPage is recomputed from every
     * successful response.
     */
    private var page = 1
    private var totalPage = 0

    private lateinit var ra: RequestsAdapter
    /**
     * Only read when the adapter is built, and never changed here, so the adapter always receives
     * false.
     */
    private var IS_APPT_MODE = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_follow_ups)

        mContext = this

        // The !! throws if AideRxService has not created these APIs before this activity starts.
        aideProApi = AideRxService.proApi!!
        apiCommon = AideRxService.commonApi!!

        initializeViews()
        setListeners()
        getFollowUps()
    }

    private fun initializeViews() {
        toolbar = findViewById(R.id.app_bar)
        toolbar.setTitle(R.string.follow_up_reqs)
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        // The adapter must exist before getFollowUps runs, because the response handler calls
        // setData and addData on ra.
        findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(mContext)
        ra = RequestsAdapter(mContext, IS_APPT_MODE, apiCommon)
        findViewById<RecyclerView>(R.id.rv).adapter = ra
    }

    private fun setListeners() {
        findViewById<SwipyRefreshLayout>(R.id.srl)
            .setOnRefreshListener(object : SwipyRefreshLayout.OnRefreshListener {
                override fun onRefresh(direction: SwipyRefreshLayoutDirection?) {
                    // A null direction falls to the else branch and is treated as a bottom pull.
                    if (direction == SwipyRefreshLayoutDirection.TOP) {
                        page = 1
                        getFollowUps()
                    } else {
                        // Example: total 35 gives totalPage 3. Starting on page 1, bottom pulls
                        // fetch pages 2, 3 and then 4, because 3 <= 3 still passes. After that,
                        // page 4 > 3 shows the toast.
                        if (page <= totalPage) {
                            page++
                            getFollowUps(page)
                        } else {
                            Toast.makeText(mContext, getString(R.string.no_more_appts), 0).show()
                            findViewById<SwipyRefreshLayout>(R.id.srl).isRefreshing = false
                        }
                    }
                }
            })
    }

    /**
     * Defaults to 1, so onCreate and top pulls load the first page. This parameter shadows the
     * page field inside the body.
     */
    private fun getFollowUps(page: Int = 1) {
        findViewById<SwipyRefreshLayout>(R.id.srl).isRefreshing = true
        findViewById<TextView>(R.id.tv_noRequests).visibility = View.GONE
        // The request runs on the io scheduler and results return on the main thread, which the
        // view updates below need.
        cd.add(
            aideProApi.getFollowUps(
                UrlHelper.buildPullFollowUrl(AIDE.prefs?.profId!!, page),
                MpId(AIDE.prefs?.mpId!!)
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    if (response.message!!.toLowerCase() == Constants.SUCCESS!!.toLowerCase()) {
                        val reqs: ArrayList<Request> = response.payload.data as ArrayList<Request>
                        // Integer division: total 35 gives 3, and a total of 9 gives 0.
                        totalPage = response.payload.total / 10
                        if (page == 1) { //if first page then clear the adapter and (re)sets the data
                            ra.setData(reqs)
                            if (reqs.size > 0) {
                                findViewById<TextView>(R.id.tv_noRequests).visibility = View.GONE
                                findViewById<RecyclerView>(R.id.rv).visibility = View.VISIBLE
                            } else {
                                findViewById<TextView>(R.id.tv_noRequests).visibility = View.VISIBLE
                                findViewById<RecyclerView>(R.id.rv).visibility = View.GONE
                            }
                        } else {
                            if (reqs.size > 0) {
                                ra.addData(reqs)
                                // The start index is itemCount minus the batch size, which is the
                                // old end once addData has grown the list. Example: 10 items plus
                                // 10 new gives a range starting at 10 for 10 items.
                                ra.notifyItemRangeInserted(ra.itemCount - reqs.size, reqs.size)
                                // Lands five rows before the end, so 20 items scroll to position
                                // 15.
                                val position = ra.itemCount - 5
                                findViewById<RecyclerView>(R.id.rv).scrollToPosition(position)
                            }
                        }
                    }
                    findViewById<SwipyRefreshLayout>(R.id.srl).isRefreshing = false
                }, { error ->
                    Log.e("W-T", "c", error)
                    // On error the empty-state text appears while the list keeps whatever it
                    // already showed.
                    findViewById<TextView>(R.id.tv_noRequests).visibility = View.VISIBLE
                    findViewById<SwipyRefreshLayout>(R.id.srl).isRefreshing = false
                })
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // clear cancels in-flight requests so their callbacks cannot touch this destroyed
        // activity's views. dispose then makes the container reject later additions.
        cd.clear()
        cd.dispose()
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Returning true marks any item as selected without navigating anywhere.
        return true
    }
}
