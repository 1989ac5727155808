/*
 * Shows a paged transaction history list from the API, where a pull from the top reloads it and a
 * pull from the bottom loads the next page. onCreate builds the toolbar and list, wires the
 * refresh listener, then loads page 1. Each fetch runs on an io thread, its result is handled on
 * the main thread, and the subscription is held in a CompositeDisposable. The listener and the
 * result handler share page, totalPage and lastUniqueDate. lastUniqueDate carries the last seen
 * updated_at across pages, so the hasImage flag stays continuous at page boundaries.
 */
package com.renronia.app.aideprofessionals.ui.transaction_history

import android.content.Context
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
import com.renronia.app.aideprofessionals.data.Constants
import com.renronia.app.aideprofessionals.data.models.Request
import com.renronia.app.aideprofessionals.data.request_bodies.MpId
import com.renronia.app.aideprofessionals.helper.formatter.DateFormatter
import com.amplitude.api.Amplitude
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_transaction_history.*

class TransactionHistoryActivity : AppCompatActivity() {

    private lateinit var mContext: Context
    private lateinit var rv: RecyclerView
    private lateinit var ra: TransactionHistoryAdapter
    private val cd = CompositeDisposable()
    private lateinit var aideProApi: AideProApi
    // This is the page last requested: the bottom pull increments it before fetching, and the
    // error handler decrements it.
    private var page = 1
    private var totalPage: Int = 0
    // The text "null" marks that no date has been seen yet; it is compared as a string, not as a
    // Kotlin null.
    private var lastUniqueDate: String = "null"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transaction_history)
        mContext = this
        // The shared API must already be set up before this activity starts, or the !! throws.
        aideProApi = AideRxService.commonApi!!

        Amplitude.getInstance().logEvent(getString(R.string.transaction_history))
        initializeViews()
        setListener()
        getHistory()
    }

    private fun initializeViews() {
        // Initializing Toolbar and setting it as the actionbar
        val toolbar = findViewById<View>(R.id.app_bar) as Toolbar
        toolbar.setTitle(R.string.transaction_history)
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setHomeButtonEnabled(true)
        }
        toolbar.setNavigationOnClickListener { onBackPressed() }

        rv = findViewById(R.id.rv)
        val llm = object : LinearLayoutManager(mContext) {}

        rv.layoutManager = llm
        ra = TransactionHistoryAdapter(mContext)
        rv.adapter = ra
    }

    private fun setListener() {
        srl.setOnRefreshListener(object : SwipyRefreshLayout.OnRefreshListener {
            override fun onRefresh(direction: SwipyRefreshLayoutDirection) {
                //Maybe new item are available?

                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    // A top pull reloads page 1 and resets page, so later bottom pulls
                    // continue from page 2.
                    page = 1
                    getHistory()
                } else {
                    // With totalPage 2 and page 1, two bottom pulls fetch pages 2 and 3; on the
                    // third pull page is 3, which is over 2, so only the toast shows.
                    if (page <= totalPage) {
                        page++
                        getHistory(page)
                    } else {
                        Toast.makeText(
                            mContext,
                            getString(R.string.no_more_history),
                            Toast.LENGTH_SHORT
                        ).show()
                        srl.isRefreshing = false
                    }
                }
            }
        })


    }


    // The default is 1, so the top pull's call without arguments reloads the first page, while the
    // bottom pull passes the incremented page.
    private fun getHistory(pageNumber: Int = 1) {

        tv_noRequests.visibility = View.GONE
        cd.add(
            aideProApi.getHistory(pageNumber, MpId(AIDE.prefs?.mpId!!))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The message is compared without regard to case; any other message leaves the
                    // list untouched, but the spinner still stops below.
                    if (it.message.toLowerCase() == Constants.SUCCESS_.toLowerCase()) {

                        val list = it.payload.data as ArrayList<Request>
                        // This is integer division by 10, so a total of 25 gives 2 and a total of
                        // 9 gives 0.
                        totalPage = (it.payload.total / 10).toInt()
                            // Page 1 replaces the adapter data and sets the empty state, while
                            // later pages are appended.
                            if (pageNumber == 1) {
                                for (r in list) {

                                    // hasImage is true for the first item seen and for each item
                                    // whose parsed updated_at differs from the item before it;
                                    // updated_at values A, A, B give true, false, true.
                                    if (lastUniqueDate == "null") {
                                        lastUniqueDate = DateFormatter.serverDateFormat.parse(r.updated_at).toString()
                                        r.hasImage = true
                                    } else {
                                        Log.e( "hasImage",DateFormatter.serverDateFormat.parse(r.updated_at).toString())
                                        // The parsed Dates are compared by their toString text, so
                                        // two items match only when both parse to values that
                                        // print the same.
                                        if (DateFormatter.serverDateFormat.parse(r.updated_at).toString() != lastUniqueDate) {
                                            lastUniqueDate = DateFormatter.serverDateFormat.parse(r.updated_at).toString()
                                            r.hasImage = true
                                        } else {
                                            r.hasImage = false
                                            Log.e("hasImage","here")
                                        }
                                    }
                                    Log.e("hasImage", r.hasImage.toString())
                                    Log.e("hasImage", "${list.size}")

                                }
                                Log.e("hasImage", "${list.size}")
                                ra.setData(list)

                                // An empty first page hides the list and shows the no-requests
                                // text instead.
                                if (list.size > 0) {
                                    tv_noRequests.visibility = View.GONE
                                    rv.visibility = View.VISIBLE

                                } else {
                                    tv_noRequests.visibility = View.VISIBLE
                                    rv.visibility = View.GONE
                                }
                            } else {
                                // An empty later page changes nothing on screen.
                                if (list.size > 0) {
                                    for (r in list) {

                                        // lastUniqueDate keeps its value from earlier pages, so
                                        // the first item of a new page is flagged only if its date
                                        // differs from the last item already shown.
                                        if (lastUniqueDate == "null") {
                                            lastUniqueDate = DateFormatter.serverDateFormat.parse(r.updated_at).toString()
                                            r.hasImage = true
                                        } else {
                                            Log.e("hasImage", DateFormatter.serverDateFormat.parse(r.updated_at).toString())
                                            if (DateFormatter.serverDateFormat.parse(r.updated_at).toString() != lastUniqueDate) {
                                                lastUniqueDate = DateFormatter.serverDateFormat.parse(r.updated_at).toString()
                                                r.hasImage = true
                                            } else {
                                                r.hasImage = false
                                                Log.e("hasImage", "here")
                                            }
                                        }
                                        Log.e("hasImage", r.hasImage.toString())
                                        Log.e("hasImage", "${list.size}")

                                    }
                                    Log.e("hasImage", list[0].hasImage.toString())

                                    ra.addData(list)
                                    // addData has already appended the items, so the range starts
                                    // at the old count; with 10 shown and 5 added, positions 10 to
                                    // 14 are announced.
                                    ra.notifyItemRangeInserted(ra.itemCount - list.size, list.size)
                                    rv.scrollToPosition(ra.itemCount - 1)
                                }
                            }

                    }
                    // This runs after every reply, including one with a non-success message, so
                    // the pull spinner always stops.
                    srl.isRefreshing = false
                }, {
                    // This undoes the increment made before a bottom fetch, so the next bottom
                    // pull asks for the same page again.
                    page--
                    srl.isRefreshing = false
                    // Only a failed first page changes what is shown; a failed later page leaves
                    // the loaded items in place.
                    if (pageNumber == 1) {
                        rv.visibility = View.GONE
                        tv_noRequests.visibility = View.VISIBLE
                        // A failed first page clears the list and shows the empty state.
                        ra.setData(ArrayList())
                    }
                    // The throwable is passed along, so the log carries its stack trace.
                    Log.e("W-T", "history fail", it)
                })


        )
    }
}
