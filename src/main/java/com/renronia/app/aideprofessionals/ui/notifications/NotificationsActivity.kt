/*
 * Lists the professional's notifications a page at a time. onCreate binds the toolbar and a
 * NotificationsAdapter, registers the swipe handler, then loads page 1. Pulling down from the top
 * resets the page field to 1 and reloads. Pulling up at the bottom advances the page while it does
 * not exceed totalPage. Each successful response replaces the adapter data for page 1 or appends
 * later pages, and it updates totalPage and the empty-state label. Requests are held in cd, which
 * onDestroy disposes.
 */
package com.renronia.app.aideprofessionals.ui.notifications

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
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
import com.renronia.app.aideprofessionals.data.Constants
import com.renronia.app.aideprofessionals.data.request_bodies.MpId
import com.renronia.app.aideprofessionals.data.response_bodies.GetNotificationsResponse
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class NotificationsActivity : AppCompatActivity() {

    private lateinit var mContext: Context
    private lateinit var toolbar: Toolbar
    private lateinit var apiCommon: AideProApi
    private lateinit var apiPro: AideProApi
    private val cd = CompositeDisposable()
    /**
     * Holds the page last requested. The swipe handler reads and advances it, while
     * getNotifications works from its own parameter.
     */
    private var page = 1
    var totalPage = 0
    lateinit var na: NotificationsAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notifications)

        mContext = this
        apiCommon = AideRxService.commonApi!!
        apiPro = AideRxService.proApi!!

        initializeViews()
        setListeners()
        getNotifications()
    }

    private fun initializeViews() {
        toolbar = findViewById(R.id.app_bar)
        toolbar.setTitle(R.string.notifications)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        toolbar.setNavigationOnClickListener { onBackPressed() }

        findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(mContext)
        na = NotificationsAdapter(mContext, apiPro, apiCommon)
        findViewById<RecyclerView>(R.id.rv).adapter = na
    }

    private fun setListeners() {
        findViewById<SwipyRefreshLayout>(R.id.srl).setOnRefreshListener { direction: SwipyRefreshLayoutDirection ->
            if (direction == SwipyRefreshLayoutDirection.TOP) {
                page = 1
                getNotifications()
            } else {
                // For example, a total of 25 gives totalPage 2. Swipes from pages 1 and 2 load
                // pages 2 and 3, and the next swipe from page 3 only shows the toast and stops the
                // spinner.
                if (page <= totalPage) {
                    page += 1
                    getNotifications(page)
                } else {
                    Toast.makeText(mContext, getString(R.string.no_more_notifs), Toast.LENGTH_SHORT).show()
                    findViewById<SwipyRefreshLayout>(R.id.srl).isRefreshing = false
                }
            }
        }
    }

    /**
     * The page parameter shadows the field. The default of 1 is what the onCreate and top-swipe
     * calls rely on.
     */
    private fun getNotifications(page: Int = 1) {
        findViewById<TextView>(R.id.tv_noNotifs).visibility = View.GONE
        Log.e("W-T", page.toString())
        cd.add(
                apiCommon.getNotifications(page, MpId(AIDE.prefs?.mpId!!)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                        { response: GetNotificationsResponse? ->
                            response?.let {
                                // The message is compared case-insensitively with
                                // Constants.SUCCESS_. Any other message leaves the list and
                                // totalPage unchanged, and only the spinner is stopped below.
                                if (it.message!!.toLowerCase() == Constants.SUCCESS_.toLowerCase()) {
                                    // This is integer division: a total of 25 items gives 2, and 9
                                    // gives 0. A null payload or total throws here.
                                    totalPage = it.payload?.total!! / 10
                                    val list = it.payload.data ?: emptyList()
                                    if (page == 1) {
                                        na.setData(list)
                                        if (list.isNotEmpty()) findViewById<TextView>(R.id.tv_noNotifs).visibility = View.GONE
                                        else findViewById<TextView>(R.id.tv_noNotifs).visibility = View.VISIBLE
                                    } else {
                                        // Later pages are appended on the main looper after 500
                                        // ms. An empty later page changes nothing.
                                        if (list.isNotEmpty()) Handler(Looper.getMainLooper()).postDelayed({
                                            na.addData(list)
                                            // Assuming addData appends, 10 existing rows plus 10
                                            // new ones give a count of 20. Rows 10–19 are then
                                            // announced, and the list scrolls to row 18.
                                            na.notifyItemRangeInserted(na.itemCount - list.size, list.size)
                                            findViewById<RecyclerView>(R.id.rv).scrollToPosition(na.itemCount - 2)
                                        }, 500)
                                    }
                                }
                            }
                            // This runs after every response, whether or not the message matched.
                            findViewById<SwipyRefreshLayout>(R.id.srl).isRefreshing = false
                        },
                        { e: Throwable? ->
                            Log.e("W-T", "notif fail", e)
                            findViewById<SwipyRefreshLayout>(R.id.srl).isRefreshing = false
                            // A failed request shows the empty-state label even when earlier rows
                            // are still listed.
                            findViewById<TextView>(R.id.tv_noNotifs).visibility = View.VISIBLE
                        }
                )
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing cancels any in-flight request, so its callbacks do not touch the views of a
        // destroyed activity.
        cd.clear()
        cd.dispose()
    }
}
